/*
 * Has no properties, so instances differ only by identity.
 */
package com.lorbedex.android.events

class OnAccountEdited
