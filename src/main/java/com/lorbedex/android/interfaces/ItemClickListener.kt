/*
 * Callback interface for reporting which view was clicked and its position.
 */
package com.lorbedex.android.interfaces

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
