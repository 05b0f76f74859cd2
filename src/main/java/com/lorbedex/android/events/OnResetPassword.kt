/*
 * Empty class with no parameters, properties or overridden methods.
 */
package com.lorbedex.android.events

class OnResetPassword
