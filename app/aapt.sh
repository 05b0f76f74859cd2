#!/usr/bin/env bash
# Merges the app's res with each library's res (Debian's aapt v1, framework API 29): R.java for the app
# and every library package with resources, the compiled resources for Robolectric and its test config.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
out=$app/target
res=(-S "$root/src/main/res")
pkgs=()
for d in "$root"/libs/target/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$out/generated-sources/r" "$out/assets" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=com.lorbedex.android
EOT
