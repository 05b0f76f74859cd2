/*
 * Carries no data, and equality falls back to reference identity.
 */
package com.lorbedex.android.events

class OnShowResendPasswordSuccess
