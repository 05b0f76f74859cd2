/*
 * Subclasses Glide's AppGlideModule without overriding anything, so Glide's default configuration
 * applies.
 */
package com.lorbedex.android.glide

class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
