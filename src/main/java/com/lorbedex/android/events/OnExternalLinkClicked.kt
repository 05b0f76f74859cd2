/*
 * Holds a single non-null URL string, set at construction.
 */
package com.lorbedex.android.events

class OnExternalLinkClicked(val url: String)
