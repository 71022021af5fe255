/*
 * Builds WeChat share requests for images, web pages and a mini program page, and hands each to
 * XiaoZhuoApplication.wxapi. Each public method picks a message object and a scene, the private
 * helpers add a JPEG thumbnail through compress, and send wraps the message in one
 * SendMessageToWX.Req. The class keeps no state, so calls do not depend on each other.
 */
package com.quanedex.xiaozhuo.utils.share

import android.graphics.Bitmap
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream

/**
 * Sends pictures, links and the mini program to WeChat (a chat or the Moments timeline) through
 * the app's IWXAPI. WeChat answers in WXEntryActivity.
 */
class ShareUtil {

    fun shareToWechatFriend(bitmap: Bitmap?) {
        shareImage(bitmap, SendMessageToWX.Req.WXSceneSession)
    }

    /**
     * WXSceneTimeline posts to Moments, while the friend methods use WXSceneSession for a chat.
     */
    fun shareToWechatCircle(bitmap: Bitmap?) {
        shareImage(bitmap, SendMessageToWX.Req.WXSceneTimeline)
    }

    fun shareToWechatFriend(title: String?, desc: String?, thumb: Bitmap?, url: String?) {
        shareWebPage(title, desc, thumb, url, SendMessageToWX.Req.WXSceneSession)
    }

    fun shareToWechatCircle(title: String?, desc: String?, thumb: Bitmap?, url: String?) {
        shareWebPage(title, desc, thumb, url, SendMessageToWX.Req.WXSceneTimeline)
    }

    /**
     * Shares the mini program page at path (XiaoZhuoApplication.miniProgramID) to a chat;
     * WeChat versions without mini programs open webpageUrl instead.
     */
    fun shareMiniProgramToWechatFriend(title: String?, desc: String?, thumb: Bitmap?, webpageUrl: String?, path: String?) {
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = webpageUrl
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        miniProgram.userName = XiaoZhuoApplication.miniProgramID
        miniProgram.path = path
        val msg = WXMediaMessage(miniProgram)
        msg.title = title
        msg.description = desc
        // The mini program thumbnail may be larger: up to 500 px on its longer side and 128 KB,
        // against 150 px and 32 KB for the other shares.
        if (thumb != null) msg.thumbData = compress(thumb, 500, MINI_PROGRAM_THUMB_LIMIT)
        send(msg, "miniProgram", SendMessageToWX.Req.WXSceneSession)
    }

    private fun shareImage(bitmap: Bitmap?, scene: Int) {
        // With no bitmap nothing is sent at all, whereas the web page shares go out without a
        // thumbnail.
        if (bitmap == null) return
        val msg = WXMediaMessage(WXImageObject(bitmap))
        msg.thumbData = compress(bitmap, THUMB_SIZE, THUMB_LIMIT)
        send(msg, "img", scene)
    }

    private fun shareWebPage(title: String?, desc: String?, thumb: Bitmap?, url: String?, scene: Int) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = desc
        if (thumb != null) msg.thumbData = compress(thumb, THUMB_SIZE, THUMB_LIMIT)
        send(msg, "webpage", scene)
    }

    private fun send(msg: WXMediaMessage, type: String, scene: Int) {
        val req = SendMessageToWX.Req()
        // The transaction is the share type followed by the current millisecond time, so requests
        // sent at different moments get different ids.
        req.transaction = type + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        XiaoZhuoApplication.wxapi.sendReq(req)
    }

    /**
     * bitmap scaled to at most maxSide px on its longer side, as JPEG bytes of at most limit bytes
     * (WeChat rejects larger thumbnails).
     */
    private fun compress(bitmap: Bitmap, maxSide: Int, limit: Int): ByteArray {
        // Example: a 600×300 bitmap with maxSide 150 has scale 0.25 and becomes 150×75; a bitmap
        // already within maxSide is used as it is. The maxOf(…, 1) keeps a very thin image, say
        // 3000×2, from shrinking to zero height.
        val scale = maxSide.toFloat() / maxOf(bitmap.width, bitmap.height)
        val scaled = if (scale < 1) {
            Bitmap.createScaledBitmap(bitmap, maxOf((bitmap.width * scale).toInt(), 1), maxOf((bitmap.height * scale).toInt(), 1), true)
        } else {
            bitmap
        }
        val output = ByteArrayOutputStream()
        var quality = 100
        // Tries quality 100, 90 and so on down to 10, stopping at the first result within limit;
        // the bytes of the last try are returned either way.
        do {
            output.reset()
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, output)
            quality -= 10
        } while (output.size() > limit && quality > 0)
        return output.toByteArray()
    }

    companion object {
        private const val THUMB_SIZE = 150
        private const val THUMB_LIMIT = 32 * 1024
        private const val MINI_PROGRAM_THUMB_LIMIT = 128 * 1024
    }
}
