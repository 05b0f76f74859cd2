/*
 * Holds one child id, which may be null, read-only.
 */
package com.lorbedex.android.events

class OnChildEdited(val childId: String?)
