/*
 * No state, so separate instances are distinct by reference.
 */
package com.lorbedex.android.events

class OnHomePressed
