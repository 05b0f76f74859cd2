/*
 * Turns taps on the bottom navigation bar into bus events: each of the three known menu ids posts
 * its own event object through KBus, for subscribers elsewhere to handle.
 */
package com.lorbedex.android.activities

import android.view.MenuItem

import cafe.adriel.kbus.KBus

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorbedex.android.R
import com.lorbedex.android.events.OnMenuAdvices
import com.lorbedex.android.events.OnMenuMyChildren
import com.lorbedex.android.events.OnMenuWhereToGo

internal object MainActivityInitBottomNavigationViewClosure : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_bottom_where_to_go) {
            KBus.post(OnMenuWhereToGo())
        } else if (item.itemId == R.id.menu_bottom_my_children) {
            KBus.post(OnMenuMyChildren())
        } else if (item.itemId == R.id.menu_bottom_advises) {
            KBus.post(OnMenuAdvices())
        }

        // Returning true for every item, including ids not matched above, lets the bar show the
        // tapped item as selected.
        return true
    }
}
