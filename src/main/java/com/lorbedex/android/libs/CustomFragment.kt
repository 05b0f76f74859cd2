package com.lorbedex.android.libs

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

abstract class CustomFragment : Fragment() {

    /**
     * Lie les vues, une fois la vue du fragment créée
     */
    abstract fun initUi(fragmentView: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi(view)
    }

    /**
     * Affiche la rotation de chargement
     */
    fun showLoading() {
        (activity as? CustomActivity)?.showLoading()
    }

    /**
     * Cache la rotation de chargement
     */
    fun hideLoading() {
        (activity as? CustomActivity)?.hideLoading()
    }

    /**
     * Ferme le clavier
     */
    fun forceHideKeyboard(view: View?) {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
