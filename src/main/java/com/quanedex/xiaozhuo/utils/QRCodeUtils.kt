package com.quanedex.xiaozhuo.utils

import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder

object QRCodeUtils {

    interface QRCodeListener {
        fun onSuccess()

        fun onError()
    }

    /**
     * Draws content as a QR code into target (as large as target, or 400 px square while it is not
     * laid out yet) and reports whether that worked.
     */
    fun setQRCodeToTarget(content: String, target: ImageView, listener: QRCodeListener) {
        try {
            val size = if (target.width > 0) target.width else 400
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val bitmap = BarcodeEncoder().encodeBitmap(content, BarcodeFormat.QR_CODE, size, size, hints)
            target.setImageBitmap(bitmap)
            listener.onSuccess()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError()
        }
    }
}
