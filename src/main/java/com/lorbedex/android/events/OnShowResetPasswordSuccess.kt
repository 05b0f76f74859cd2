/*
 * Empty class: instances hold nothing and compare by reference.
 */
package com.lorbedex.android.events

class OnShowResetPasswordSuccess
