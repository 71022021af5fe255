/*
 * Shows a numeric code as a row of six boxes, while the real input goes to an EditText stretched
 * invisibly over them. Every text change runs afterTextChanged, which copies the text into the
 * boxes through showCode. It then tells the one registered listener that the code is complete or
 * that a digit was removed. The boxes hold no state of their own and mirror the EditText, so
 * changing its text is how to change what they show.
 */
package com.quanedex.xiaozhuo.utils.edittext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanedex.framework.util.DensityUtil

/**
 * A row of 6 boxes for a numeric verification code. Typing goes to a transparent EditText laid
 * over the boxes and each digit shows in its box; the listener hears when all 6 are entered and
 * when a digit is deleted.
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Both callbacks come from afterTextChanged; a change that brings the text to six characters
     * reports only inputComplete.
     */
    interface InputCompleteListener {
        fun inputComplete()

        fun deleteContent()
    }

    val editText: EditText
    private val textViews: Array<TextView>
    /**
     * Null until setInputCompleteListener is called, so earlier changes go unreported; a later
     * call replaces the listener.
     */
    private var inputCompleteListener: InputCompleteListener? = null

    /** The digits entered so far. */
    val inputContent: String
        get() = editText.text.toString()

    init {
        val boxSize = DensityUtil.dip2px(context, 40)
        val boxes = LinearLayout(context)
        boxes.orientation = LinearLayout.HORIZONTAL
        textViews = Array(CODE_LENGTH) {
            val tv = TextView(context)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.BLACK)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tv.background = GradientDrawable().apply {
                setStroke(DensityUtil.dip2px(context, 1), Color.LTGRAY)
                cornerRadius = DensityUtil.dip2px(context, 4).toFloat()
            }
            // Width 0 with weight 1 gives the six boxes equal shares of the row's width, less
            // their side margins.
            val params = LinearLayout.LayoutParams(0, boxSize, 1f)
            params.leftMargin = DensityUtil.dip2px(context, 5)
            params.rightMargin = DensityUtil.dip2px(context, 5)
            boxes.addView(tv, params)
            tv
        }
        addView(boxes, LayoutParams(LayoutParams.MATCH_PARENT, boxSize))

        // Added after the boxes, so it lies on top of them and takes the taps and keys; its
        // transparent text and background and hidden cursor leave only the boxes visible.
        editText = EditText(context)
        editText.setBackgroundColor(Color.TRANSPARENT)
        editText.setTextColor(Color.TRANSPARENT)
        editText.isCursorVisible = false
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter stops input at six characters, so showCode never gets more characters
        // than there are boxes.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CODE_LENGTH))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val deleted = showCode(s.toString())
                if (s.length == CODE_LENGTH) {
                    inputCompleteListener?.inputComplete()
                } else if (deleted) {
                    inputCompleteListener?.deleteContent()
                }
            }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, boxSize))
    }

    /**
     * Puts each digit of code in its box and empties the rest; true when a box lost its digit.
     */
    private fun showCode(code: String): Boolean {
        var deleted = false
        for (i in textViews.indices) {
            val digit = if (i < code.length) code[i].toString() else ""
            // A box counts as deleted when it held a digit and now gets none: boxes showing 1, 2,
            // 3 and new text "12" empty the third box, so the result is true.
            if (digit.isEmpty() && textViews[i].text.isNotEmpty()) deleted = true
            textViews[i].text = digit
        }
        return deleted
    }

    fun setInputCompleteListener(inputCompleteListener: InputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener
    }

    /**
     * Goes through the text watcher, so the boxes empty and deleteContent fires if any digit was
     * shown.
     */
    fun clearInputContent() {
        editText.setText("")
    }

    companion object {
        private const val CODE_LENGTH = 6
    }
}
