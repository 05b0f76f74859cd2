/*
 * Declares no members beyond those every Kotlin class has.
 */
package com.lorbedex.android.events

class OnEditAccount
