/*
 * Wraps an EditText inflated from gdr_input, taking its starting text and hint from the XML
 * attributes. initUi forwards taps and after-text-change events from the inner field to one
 * GDRInputClickListener and one TextChangedListener. Each listener slot is null until set, and
 * events that come earlier are ignored. The two setEnable overloads control whether the field can
 * take focus and which hint colour it uses, and both record the flag in mIsEnabled.
 */
package com.lorbedex.android.ux

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.view.View
import androidx.core.content.ContextCompat
import com.lorbedex.android.R
import java.util.concurrent.atomic.AtomicBoolean

class GDRInput: LinearLayout {

    interface GDRInputClickListener {
        fun onGDRInputClick(view: View?)
    }
    interface TextChangedListener {
        fun afterTextChanged(s: Editable?)
    }

    /**
     * Each slot holds one listener, so setting a new one replaces the previous one.
     */
    private var clickListener: GDRInputClickListener? = null
    private var textChangedListener: TextChangedListener? = null
    /**
     * Holds the flag last passed to either setEnable overload. It starts as false whatever state
     * the field is in.
     */
    private val mIsEnabled: AtomicBoolean = AtomicBoolean(false)

    constructor(context: Context?): super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_input, this, true)
        initUi()
    }
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_input, this, true)
        initAttrs(attrs)
        initUi()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_input, this, true)
        initAttrs(attrs)
        initUi()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(this.context).inflate(R.layout.gdr_input, this, true)
        initAttrs(attrs)
        initUi()
    }

    fun initAttrs(attrs: AttributeSet?) {
        // The result is used with safe calls, so each read below is skipped if it is null.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GDRInput, 0, 0)

        // styleable indices: 3 = initial text, 4 = hint
        findViewById<EditText>(R.id.edittext).setText(obtainStyledAttributes?.getString(R.styleable.GDRInput_android_text))
        findViewById<EditText>(R.id.edittext).hint = obtainStyledAttributes?.getString(R.styleable.GDRInput_android_hint)

        obtainStyledAttributes?.recycle()
    }

    /**
     * This runs after initAttrs, so the watcher is added only after the attribute text is set, and
     * that initial text never reaches textChangedListener.
     */
    private fun initUi() {
        findViewById<EditText>(R.id.edittext).setOnClickListener {
            // The listener receives this GDRInput, not the inner EditText.
            clickListener?.onGDRInputClick(this)
        }
        findViewById<EditText>(R.id.edittext).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textChangedListener?.afterTextChanged(s)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOnInputClickListener(listener: GDRInputClickListener) {
        clickListener = listener
    }

    /**
     * Despite its name, this replaces any listener set earlier rather than adding another one.
     */
    fun addTextChangedListener(listener: TextChangedListener) {
        textChangedListener = listener
    }

    /**
     * Returns an empty string when the field is empty.
     */
    fun getInputText(): String {
        return findViewById<EditText>(R.id.edittext).text.toString()
    }

    fun setInputText(text: String?) {
        findViewById<EditText>(R.id.edittext).setText(text)
    }

    /**
     * Replaces the whole inputType, so any flags set earlier, such as multiline, are dropped.
     */
    fun setAsPassword() {
        findViewById<EditText>(R.id.edittext).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Enabling does not reset the hint colour, so a hint set to text_medium by an earlier disable
     * keeps that colour.
     */
    fun setEnable(enable: Boolean) {
        mIsEnabled.set(enable)
        findViewById<EditText>(R.id.edittext).isFocusableInTouchMode = enable
        findViewById<EditText>(R.id.edittext).isFocusable = enable
        if (!enable) findViewById<EditText>(R.id.edittext).setHintTextColor(ContextCompat.getColor(context, R.color.text_medium))
    }
    /**
     * Splits focus from the enable flag. For example, enable=false with textStillEditable=true
     * keeps the field focusable and sets the hint to text_medium.
     */
    fun setEnable(enable: Boolean, textStillEditable: Boolean) {
        mIsEnabled.set(enable)
        findViewById<EditText>(R.id.edittext).isFocusableInTouchMode = textStillEditable
        findViewById<EditText>(R.id.edittext).isFocusable = textStillEditable
        findViewById<EditText>(R.id.edittext).setHintTextColor(ContextCompat.getColor(context, if (enable) R.color.text_black else R.color.text_medium))
    }
}
