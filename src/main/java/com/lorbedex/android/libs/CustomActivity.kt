/*
 * Base activity providing helpers that show or hide a shared loading view, empty the fragment back
 * stack, and pass activity results on to child fragments.
 */
package com.lorbedex.android.libs

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.lorbedex.android.R

open class CustomActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Affiche la rotation de chargement
     */
    fun showLoading() {
        val loading = this.findViewById<View>(R.id.loading)
        // The safe call does nothing if the current layout has no view with the loading id.
        loading?.visibility = View.VISIBLE
    }

    /**
     * Cache la rotation de chargement
     */
    fun hideLoading() {
        val loading = this.findViewById<View>(R.id.loading)
        loading?.visibility = View.INVISIBLE
    }

    /**
     * Supprime tous les fragments de la pile
     */
    fun clearBackStack() {
        try {
            // Passing a null name together with the inclusive flag pops every back stack entry; an
            // IllegalStateException, such as one thrown after state has been saved, is caught and
            // ignored.
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: IllegalStateException) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each fragment currently in the manager receives the same result.
        for (k in supportFragmentManager.fragments) {
            k.onActivityResult(requestCode, resultCode, data)
        }
    }
}
