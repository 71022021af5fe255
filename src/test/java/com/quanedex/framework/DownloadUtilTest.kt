/*
 * Downloads 50,000 bytes from the mock server to a path whose folders don't exist yet. It then
 * checks the written bytes and the progress reports: there must be more than one report, the last
 * must carry the full count and content length, and the counts must never go down. TestNet.await
 * runs the main looper until the finish callback sets the flag.
 */
package com.quanedex.framework

import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.download.DownloadInfo
import com.quanedex.framework.download.DownloadUtil
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class DownloadUtilTest {
    @Test
    fun downloadWritesTheFileAndReportsProgress() {
        TestNet.init(RuntimeEnvironment.getApplication())
        // The pattern repeats every 251 bytes, which is not a divisor of common buffer sizes, so a
        // chunk written at the wrong offset would not match.
        val bytes = ByteArray(50_000) { (it % 251).toByte() }
        TestNet.server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // The temp file is deleted so its path is free. The target lies two levels under it, so
        // the download has to create both folders.
        val target = File(File.createTempFile("download", "").apply { delete() }, "sub/file.bin")
        val progress = mutableListOf<DownloadInfo>()
        var finished = false
        DownloadUtil.download(TestNet.server.url("/files/app.apk").toString(), target.path,
            object : ICallBack.CallBackImpl<DownloadInfo>() {
                override fun onDownloadProgress(downloadInfo: DownloadInfo) { progress += downloadInfo }
                override fun onDownloadFinish() { finished = true }
            })
        TestNet.await { finished }
        assertArrayEquals(bytes, target.readBytes())
        // More than one report means progress is sent while reading, not only once at the end.
        assertTrue(progress.size > 1)
        assertEquals(50_000L, progress.last().nowCount)
        assertEquals(50_000L, progress.last().contentLength)
        // Comparing against a sorted copy asserts the counts are non-decreasing.
        assertEquals(progress.map { it.nowCount }.sorted(), progress.map { it.nowCount })
    }
}
