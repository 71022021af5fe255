package com.quanedex.xiaozhuo.posts

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.util.ViewClickDelay
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** What the posts tests share: the device's media (MediaStore rows over files), results and texts. */
object Posts {
    /** The device's MediaStore: image and video rows (path, mime type, date taken, duration) */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("_data", "mime_type", "datetaken", "duration")).apply {
                for (row in rows.filter { (it[1] as String).startsWith(if ("video" in uri.pathSegments) "video/" else "image/") }) addRow(row)
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    val rows = mutableListOf<Array<Any>>()

    /** Puts files on the device (its storage mounted) and their rows into its MediaStore, newest first */
    fun media(vararg files: Pair<String, Int>): List<File> {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        rows.clear()
        val dir = File(app.getExternalFilesDir(null), "DCIM").apply { mkdirs() }
        return files.mapIndexed { i, (name, duration) ->
            val file = File(dir, name)
            if (name.endsWith(".mp4")) file.writeBytes(ByteArray(4096) { (it % 251).toByte() })
            else file.outputStream().use { Bitmap.createBitmap(400 + 100 * i, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            rows += arrayOf(file.absolutePath, if (name.endsWith(".mp4")) "video/mp4" else "image/png", 1000L - i, duration)
            file
        }
    }

    /** The activity started (for a result) by from, opened */
    fun <T : Activity> openStarted(from: Activity, cls: Class<T>): T {
        val started = shadowOf(from).nextStartedActivity
        require(started?.component?.className == cls.name) { "started ${started?.component}" }
        return AppTest.open(cls, started!!)
    }

    /** Hands the result of a finished screen back to the screen that started it */
    fun deliver(result: Activity, to: Activity) {
        val r = shadowOf(result)
        shadowOf(to).receiveResult(result.intent, r.resultCode, r.resultIntent)
    }

    /** Row pos of a list, laid out tall enough to hold every row */
    fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Clicks a view clicked a moment ago again (the app's clicks ignore a repeat within ViewClickDelay.SPACE_TIME) */
    fun clickAgain(view: View) {
        Thread.sleep(ViewClickDelay.SPACE_TIME + 50)
        view.performClick()
    }

    /** Whether a toast with this text was shown (the app's toasts carry their text in their own view) */
    fun toasted(text: String): Boolean = shadowOf(app).shownToasts.any { it.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() == text }
}
