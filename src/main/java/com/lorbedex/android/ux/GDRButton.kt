/*
 * Builds a button-like view by inflating gdr_button into itself, then sets its text and starting
 * enabled look from the XML attributes. setEnable changes only appearance: the container's
 * background drawable and the text colour. It does not touch the view's own enabled or clickable
 * state, so click handling is unaffected.
 */
package com.lorbedex.android.ux

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorbedex.android.R

class GDRButton: LinearLayout {
    /**
     * This constructor has no attributes, so initAttrs is skipped and the text keeps the layout's
     * default.
     */
    constructor(context: Context?): super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_button, this, true)
    }
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_button, this, true)
        initAttrs(attrs)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_button, this, true)
        initAttrs(attrs)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_button, this, true)
        initAttrs(attrs)
    }

    fun initAttrs(attrs: AttributeSet?) {
        // defStyleAttr and defStyleRes are passed as 0 here, so default styles handed to the
        // constructors do not affect these attributes.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GDRButton, 0, 0)

        // styleable indices: 3 = button text, 0 = enabled flag
        findViewById<TextView>(R.id.text).text = obtainStyledAttributes.getString(R.styleable.GDRButton_android_text)
        // Only an explicit android:enabled="false" changes anything. It uses the default
        // overrideTextClickable=true, which gives main_red text on the disabled background.
        if (!obtainStyledAttributes.getBoolean(R.styleable.GDRButton_android_enabled, true)) {
            setEnable(false)
        }

        obtainStyledAttributes.recycle()
    }

    /**
     * The four cases are: disabled with override gives main_red text; disabled without override
     * gives text_white; enabled with override gives text_white; enabled without override leaves
     * the current text colour as it is.
     */
    fun setEnable(enabled: Boolean, overrideTextClickable: Boolean = true) {
        if (!enabled) {
            findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(context, R.drawable.grd_button_bg_disabled)
            if (!overrideTextClickable) {
                findViewById<TextView>(R.id.text).setTextColor(ContextCompat.getColor(context, R.color.text_white))
            } else {
                findViewById<TextView>(R.id.text).setTextColor(ContextCompat.getColor(context, R.color.main_red))
            }
        } else {
            findViewById<LinearLayout>(R.id.container).background = ContextCompat.getDrawable(context, R.drawable.grd_button_bg)
            if (overrideTextClickable) {
                findViewById<TextView>(R.id.text).setTextColor(ContextCompat.getColor(context, R.color.text_white))
            }
        }
    }

}
