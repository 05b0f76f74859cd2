/*
 * Settings screen that routes taps either to KBus events or to external actions. The edit account,
 * preferences and back taps post events for a host to handle. Contact opens an email chooser, and
 * the three legal links open web pages through openExternalUrl. initUi registers every listener,
 * and onClick picks the action by view id. An app bar offset listener shows the toolbar title only
 * once the header has collapsed past a threshold.
 */
package com.lorbedex.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cafe.adriel.kbus.KBus
import com.google.android.material.appbar.AppBarLayout
import com.lorbedex.android.R
import com.lorbedex.android.events.OnBackPressed
import com.lorbedex.android.events.OnEditAccount
import com.lorbedex.android.events.OnPreferences
import com.lorbedex.android.extensions.openExternalUrl
import com.lorbedex.android.libs.CustomFragment
import kotlin.math.abs

class SettingsFragment : CustomFragment(), View.OnClickListener {

    companion object {

        /**
         * Factory with no arguments; the fragment reads no bundle arguments.
         */
        fun newInstance() = SettingsFragment()
    }

    /**
     * Inflates fragment_settings without attaching it to the container; !! throws if inflate
     * returns null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_settings, container, false)!!

    /**
     * Registers this fragment as the click listener for three rows, three legal text links and the
     * back icon, all handled in onClick.
     */
    override fun initUi(fragmentView:View) {
        requireView().findViewById<LinearLayout>(R.id.info_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.contact_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.pref_layout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.general_condition).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rgpd_condition).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.legal_condition).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toolbar_ic_left).setOnClickListener(this)
        // Show the toolbar title only once the app bar has been scrolled far enough
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            when {
                // verticalOffset is 0 when the app bar is fully expanded and grows more negative
                // as it collapses, so abs gives the collapsed distance; for example, -200 shows
                // the title while -100 hides it.
                abs(verticalOffset) > 150 -> {
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.settings_text)
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
                }
                else -> {
                    // INVISIBLE rather than GONE keeps the title's layout space, so the toolbar
                    // does not shift as the title toggles.
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.text = ""
                    requireView().findViewById<TextView>(R.id.toolbar_title)?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Ids are checked in order; a view matching none of them does nothing.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.info_layout) {
            KBus.post(OnEditAccount())
        } else if (view?.id == R.id.contact_layout) {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links,
            // and send_email_text supplies the chooser title.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@company.example", null)), getString(R.string.send_email_text)))
        } else if (view?.id == R.id.pref_layout) {
            KBus.post(OnPreferences())
        } else if (view?.id == R.id.general_condition) {
            // The let runs only while a context exists, and that same context is passed again as
            // the first argument.
            context?.let { it.openExternalUrl(context!!, "https://company.example/conditions/") }
        } else if (view?.id == R.id.rgpd_condition) {
            context?.let { it.openExternalUrl(context!!, "https://company.example/politique-de-confidentialite/") }
        } else if (view?.id == R.id.legal_condition) {
            context?.let { it.openExternalUrl(context!!, "https://company.example/mentions-legales/") }
        } else if (view?.id == R.id.toolbar_ic_left) {
            KBus.post(OnBackPressed())
        }
    }

    /**
     * Only calls through to the superclass; no extra cleanup happens here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
