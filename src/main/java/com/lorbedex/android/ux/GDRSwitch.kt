/*
 * Shows a labelled switch inflated from gdr_switch. The label comes from android:text and is
 * parsed as HTML, so markup in the string is rendered as styled text. initUi forwards the inner
 * Switch's check changes to one GDRSwitchListener, and getCheckedValue reads the current state
 * directly from the Switch.
 */
package com.lorbedex.android.ux

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.lorbedex.android.R

class GDRSwitch: LinearLayout {
    interface GDRSwitchListener {
        fun onGDRSwitchStateChanged(button: View, isChecked: Boolean)
    }

    private var switchListener: GDRSwitchListener? = null

    /**
     * The RequiresApi annotations only affect lint checks. The SDK check in initAttrs chooses the
     * HTML parser at run time.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    constructor(context: Context?): super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_switch, this, true)
        initUi()
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_switch, this, true)
        initAttrs(attrs)
        initUi()
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_switch, this, true)
        initAttrs(attrs)
        initUi()
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_switch, this, true)
        initAttrs(attrs)
        initUi()
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun initAttrs(attrs: AttributeSet?) {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GDRSwitch, 0, 0)

        // styleable index 2 = label text (may contain HTML)
        val readableText = obtainStyledAttributes?.getString(R.styleable.GDRSwitch_android_text) ?: ""
        // The flag-taking fromHtml overload exists only from Android N, so older versions use the
        // deprecated one. A missing attribute becomes "" and leaves the label empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.text).text = Html.fromHtml(readableText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.text).text = Html.fromHtml(readableText)
        }

        obtainStyledAttributes?.recycle()
    }

    private fun initUi() {
        // The listener receives the inner Switch as the button, not this GDRSwitch.
        findViewById<Switch>(R.id.switch_compat).setOnCheckedChangeListener { button, isChecked ->
            switchListener?.onGDRSwitchStateChanged(button, isChecked)
        }
    }

    /**
     * Replaces any earlier listener. The listener is called only for changes made after it is set.
     */
    fun setOnCheckedChangeListener(listener: GDRSwitchListener) {
        switchListener = listener
    }

    fun getCheckedValue(): Boolean {
        return findViewById<Switch>(R.id.switch_compat).isChecked
    }

    /**
     * Exposes the label so callers can restyle it or replace its text. Setting plain text here
     * replaces the HTML-parsed label.
     */
    fun getTextView(): TextView {
        return findViewById(R.id.text)
    }
}
