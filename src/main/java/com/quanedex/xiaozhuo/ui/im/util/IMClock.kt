/*
 * Keeps a clock aligned to the server and signs values with it. syncTime fetches an encoded
 * timestamp through IMClockModel and decodes it into serverTime and timeStep. It stores serverTime
 * together with the elapsedRealtime reading taken at that moment. currentTimeMillis then adds the
 * elapsed time since that reading, and uses the device clock until a sync succeeds. reset clears
 * synced so that the next syncTime call asks the server again.
 */
package com.quanedex.xiaozhuo.ui.im.util

import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.params.PublicParams
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.experimental.and

/**
 * 时钟，与服务器做校准
 */
object IMClock {
    /**
     * Monotonic reading paired with serverTime, so later changes to the device wall clock do not
     * shift currentTimeMillis.
     */
    private var lastElapsedRealtime = 0L
    private var serverTime = 0L
    private var synced = false
    var timeStep = 5
        private set

    /**
     * 获取当前时间，已同步时以服务器时间为准
     */
    fun currentTimeMillis(): Long {
        return if (synced) serverTime + (SystemClock.elapsedRealtime() - lastElapsedRealtime)
        else System.currentTimeMillis()
    }

    /**
     * 重置同步状态，之后调用 syncTime 时将重新同步时间
     */
    fun reset() {
        synced = false
    }

    fun syncTime() {
        syncTime(null)
    }

    /**
     * 与服务器校准时间
     */
    fun syncTime(callback: ICallBack<Any?>?) {
        // When already synced or logged out, nothing is sent and callback is never called.
        if (!synced && XiaoZhuoApplication.account.isLogin()) {
            // Read before the request so that half the round trip can be added to the server
            // value.
            val before = SystemClock.elapsedRealtime()
            ModelManager.getModel(IMClockModel::class.java)
                .getTimeStamp(PublicParams.getParamsMap(),
                    object : ICallBack.CallBackImpl<ResponseBean<String>>() {
                        override fun onError(e: String) {
                            callback?.onError(e)
                        }

                        override fun onNext(data: ResponseBean<String>?) {
                            if (data == null || data.error_code != 0 || data.data == null) {
                                callback?.onError("")
                            } else {
                                // Example: five ignored characters followed by 3000, 5, 1 and 02
                                // give divisor 2, stepLen 1, step 5 and timestamp 3000 / 2 = 1500.
                                val timeStampStr = data.data as String

                                // 倒数第3位是步长的位数
                                val stepLen = timeStampStr[timeStampStr.length - 3] - '0'
                                // 最后2位是时间戳的除数
                                val divisor = timeStampStr.substring(timeStampStr.length - 2).toInt()
                                // A divisor of zero or below is reported through callback with the
                                // server message instead of being divided by.
                                if (divisor > 0) {
                                    // 根据步长位数计算步长
                                    val step = timeStampStr.substring(timeStampStr.length-3-stepLen, timeStampStr.length - 3).toInt()
                                    // 时间戳字符串，前5位不用管
                                    val timeStampStr2 = timeStampStr.substring(5, timeStampStr.length-3-stepLen)

                                    // 时间戳
                                    val timeStamp = timeStampStr2.toLong() / divisor
                                    lastElapsedRealtime = SystemClock.elapsedRealtime()
                                    // Assumes the server stamped its time midway through the
                                    // request; a request sent at 1000 ms that answers at 1200 ms
                                    // gives timeStamp + 100.
                                    serverTime =
                                        timeStamp + (lastElapsedRealtime - before) / 2
                                    this@IMClock.timeStep = step
                                    synced = true
                                    callback?.onNext(null)
                                } else {
                                    callback?.onError(data.message)
                                }
                            }
                            Log.d("IMCLOCK_TEST3", this@IMClock.toString())
                        }
                    })
        }
    }

    /**
     * Returns the current time in seconds, rounded down to a multiple of timeStep, so calls within
     * the same window agree. For example, 1003 with a step of 5 gives 1000, and a step below 1
     * gives 0.
     */
    fun getSignTime(): Long {
        if (timeStep < 1) {
            return 0L
        }
        val now = currentTimeMillis() / 1000
        return now - now % timeStep
    }

    /**
     * Takes the MD5 of the unwrapped Base64 of "toid,time", then the MD5 of that hex string's
     * bytes.
     */
    fun sign(toid: String, time: Long): String {
        val value = "$toid,$time"
        val encodeToString = toMd5(Base64.encode(value.toByteArray(), Base64.NO_WRAP)).toByteArray()
        return toMd5(encodeToString)
    }

    /**
     * Returns lowercase hex with two characters per byte, or an empty string for null or empty
     * input or when MD5 is unavailable.
     */
    fun toMd5(data: ByteArray?): String {
        if (data == null || data.isEmpty()) {
            return ""
        }
        val stringBuffer = StringBuffer()
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(data)
            for (b in digest.digest()) {
                val buf = String.format("%02x", b and 0xff.toByte())
                stringBuffer.append(buf)
            }
        } catch (e: NoSuchAlgorithmException) {

        }
        return stringBuffer.toString()
    }

    override fun toString(): String {
        return "serverTime=$serverTime;" +
                "lastElapsedRealtime=$lastElapsedRealtime;" +
                "diff=${lastElapsedRealtime - serverTime}"
    }
}
