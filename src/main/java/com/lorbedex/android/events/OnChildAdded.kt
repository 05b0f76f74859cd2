/*
 * Holds nothing, and equals falls back to reference identity.
 */
package com.lorbedex.android.events

class OnChildAdded
