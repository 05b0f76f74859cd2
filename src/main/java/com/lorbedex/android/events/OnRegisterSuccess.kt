/*
 * No fields, so instances differ only by object identity.
 */
package com.lorbedex.android.events

class OnRegisterSuccess
