package com.quanedex.framework.util

import java.net.URLDecoder
import java.security.MessageDigest
import java.util.regex.Pattern

object StringUtil {
    private val EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    /** MD5 of the text, as 32 lower-case hex digits */
    fun toMd5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }

    /** URL-decodes the text; text that does not decode is returned as it is */
    fun decodeString(text: String?): String {
        if (text == null) return ""
        return try {
            URLDecoder.decode(text, "UTF-8")
        } catch (e: Exception) {
            text
        }
    }

    /** A count as shown: up to 9999 as it is, from 10000 in units of 万 with one decimal (1.2w) */
    fun formatNum(num: Int?): String {
        val n = num ?: 0
        if (n < 10000) return n.toString()
        val w = n / 1000 / 10.0
        return (if (w == Math.floor(w)) w.toLong().toString() else w.toString()) + "w"
    }

    fun checkEmail(email: String?): Boolean = email != null && EMAIL.matcher(email).matches()
}
