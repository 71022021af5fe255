/*
 * Caps EditText input by a weighted length in which a code point at or above 0x800 costs two and
 * any other costs one. filter weighs the existing text, the replaced span and the new input with
 * getLength, then accepts, drops or trims the input with subString, and reports each outcome to
 * the optional listener.
 */
package com.quanedex.xiaozhuo.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Function: edittext动态长度过滤器
 */
class EditTextLengthFilter(private val mLength: Int, private val listener: ExceedLengthListener? = null) :
    InputFilter {
    companion object {
        private const val THRESHOLD = 0x800 //码点不小于0x800(2048)的字符算两个长度，其余算一个
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Room left is mLength minus the weight kept outside the replaced range: mLength 10, dest
        // weight 8 and replaced weight 2 leave 4.
        val destLength = getLength(dest, 0, dest?.length ?: 0)
        val preDeletionLength = getLength(dest, dstart, dend)
        val removableLength = destLength - preDeletionLength
        val allowableLength = mLength - removableLength

        // With no room left, the empty string rejects the whole input.
        return if (allowableLength <= 0) {
            listener?.onExceed(dest)
            listener?.onChanged(0)
            ""
        } else if (allowableLength >= getLength(source, start, end)) {
            listener?.onChanged(getLength(source, start, end))
            // Returning null keeps the input as typed.
            null
        } else {
            // If the input is too heavy, only its longest prefix that fits is kept.
            val kept = subString(source, start, allowableLength)
            listener?.onChanged(kept?.let { getLength(it, 0, it.length) } ?: 0)
            listener?.onExceed(dest)
            kept
        }
    }

    /**
     * Sums weights from start up to end, with end clamped to the text, and reads a surrogate pair
     * as one code point; a null source or a start past the text gives 0.
     */
    private fun getLength(source: CharSequence?, start: Int, end: Int): Int {
        var ret = 0
        if (source == null || start > end || start >= source.length) {
            return ret
        }
        var i = Math.max(start, 0)

        val safeEnd = Math.min(end, source.length)
        while (i < safeEnd) {
            val firstCodingUnit = source[i++]
            val codePoint: Int
            codePoint = if (Character.isHighSurrogate(firstCodingUnit)
                && i < safeEnd && Character.isLowSurrogate(source[i])
            ) {
                Character.toCodePoint(firstCodingUnit, source[i++])
            } else {
                firstCodingUnit.toInt()
            }
            ret += if (codePoint < THRESHOLD) 1 else 2
        }
        return ret
    }

    /**
     * Stops at the first prefix that weighs maxLength; a two-weight character that would go one
     * over is dropped, so maxLength 3 on "ab中" gives "ab".
     */
    private fun subString(source: CharSequence?, start: Int, maxLength: Int): CharSequence? {
        if (source == null || start < 0) {
            return null
        }
        var currentLength = 0
        var i = Math.max(start, 0)
        val retLength = source.length

        while (i < retLength) {
            val firstCodingUnit = source[i++]
            var advanceCodingUnit = 1

            val codePoint: Int
            codePoint = if (Character.isHighSurrogate(firstCodingUnit)
                && i < retLength && Character.isLowSurrogate(source[i])
            ) {
                advanceCodingUnit++
                Character.toCodePoint(firstCodingUnit, source[i++])
            } else {
                firstCodingUnit.toInt()
            }

            currentLength += if (codePoint < THRESHOLD) 1 else 2
            if (currentLength == maxLength) {
                return source.subSequence(start, i)
            }
            if (currentLength == maxLength + 1) {
                return source.subSequence(start, i - advanceCodingUnit)
            }
        }
        return source
    }

    /**
     * onChanged gets the weight of the kept input, and onExceed gets the existing text when input
     * is cut or rejected.
     */
    interface ExceedLengthListener {

        fun onExceed(originString: CharSequence?)
        fun onChanged(count: Int)
    }
}
