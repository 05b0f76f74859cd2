/*
 * Pairs a share text with a URL, both non-null strings.
 */
package com.lorbedex.android.events

class OnAdviceShare(val text: String, val url: String)
