/*
 * Holds a uid string that may be null, read-only.
 */
package com.lorbedex.android.events

class OnLoginSuccess(val uid: String?)
