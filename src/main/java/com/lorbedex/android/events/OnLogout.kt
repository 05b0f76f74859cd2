/*
 * Has no fields, so every instance is equal only to itself.
 */
package com.lorbedex.android.events

class OnLogout
