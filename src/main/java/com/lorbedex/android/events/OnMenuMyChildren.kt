/*
 * No properties, so only the class and identity distinguish instances.
 */
package com.lorbedex.android.events

class OnMenuMyChildren
