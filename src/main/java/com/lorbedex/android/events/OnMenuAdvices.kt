/*
 * Empty class: instances hold no data and compare by identity.
 */
package com.lorbedex.android.events

class OnMenuAdvices
