/*
 * Empty class with no constructor parameters, fields or methods.
 */
package com.lorbedex.android.events

class OnConnect
