/*
 * Holds no data, and two instances compare unequal by reference.
 */
package com.lorbedex.android.events

class OnResendPassword
