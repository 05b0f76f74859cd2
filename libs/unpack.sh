#!/usr/bin/env bash
# Unzips each aar of target/aars into target/aar/<name>/ and its classes (classes.jar, libs/*.jar)
# into target/classes, so that the module's jar holds every library class.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aar classes
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "aar/$name"
  unzip -q -o "$f" -d "aar/$name"
  for j in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d classes; fi
  done
  # aapt v1 rejects a format on framework attributes inside a declare-styleable
  for v in aar/"$name"/res/values*/*.xml; do
    if [ -f "$v" ]; then perl -pi -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g' "$v"; fi
  done
done
