/*
 * Carries no data, and two separate instances are never equal.
 */
package com.lorbedex.android.events

class OnAdviceSearchClick
