/*
 * Carries no state, so separate instances are never equal.
 */
package com.lorbedex.android.events

class OnRegister
