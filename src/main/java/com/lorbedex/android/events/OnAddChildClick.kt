/*
 * Empty class: no fields, and equality is by reference.
 */
package com.lorbedex.android.events

class OnAddChildClick
