/*
 * Declares nothing, so its instances carry no values at all.
 */
package com.lorbedex.android.events

class OnMenuWhereToGo
