/*
 * Shows an onboarding pager whose slides come from SplashScreenAdapter. Once the user reaches the
 * page at index 3, it stores "showsplash" as false in the activity's private preferences and then
 * posts OnLogin on the bus. initUi looks up the pager through requireView(), so it must run after
 * onCreateView has returned the layout.
 */
package com.lorbedex.android.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import cafe.adriel.kbus.KBus
import com.lorbedex.android.R
import com.lorbedex.android.adapters.SplashScreenAdapter
import com.lorbedex.android.events.OnLogin
import com.lorbedex.android.libs.CustomFragment

class SplashScreenFragment : CustomFragment() {

    companion object {

        fun newInstance() = SplashScreenFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_splash_screen, container, false)!!

    override fun initUi(fragmentView:View) {
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = SplashScreenAdapter(context)
        requireView().findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only index 3 acts, and selecting it again saves the flag and posts OnLogin
                // again; other pages do nothing.
                when (position) {
                    3 -> {
                        savePref()
                        KBus.post(OnLogin())
                    }
                }
            }
        })
    }

    private fun savePref() {
        // With no attached activity the flag is not saved; apply() writes it asynchronously.
        activity?.let { mContext ->
            mContext.getPreferences(Context.MODE_PRIVATE)?.let { pref ->
                with (pref.edit()) {
                    putBoolean("showsplash", false)
                    apply()
                }
            }
        }
    }
}
