/*
 * An empty class, so instances carry no data at all.
 */
package com.lorbedex.android.events

class OnLogin
