/*
 * Stand-in for Firebase's Kotlin entry point.
 */
package com.google.firebase.ktx

object Firebase
