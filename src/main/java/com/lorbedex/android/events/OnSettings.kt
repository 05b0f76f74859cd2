/*
 * Declares no members, so instances differ only by identity.
 */
package com.lorbedex.android.events

class OnSettings
