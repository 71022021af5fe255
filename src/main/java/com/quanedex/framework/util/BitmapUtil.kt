/*
 * Bitmap helpers for compressing, rotating and scaling, turning drawables into bitmaps, saving
 * JPEGs, adding images to the media store and blurring. SD_PATH is computed once, when the object
 * is initialised, under the public DCIM directory, and the two save methods use it only while
 * external storage is mounted. Otherwise they fall back to the app's files directory.
 * getNavigationIcon goes through zoomDrawable and then drawableToBitmap, saveToGallery calls
 * getImagePath, and the four-argument rotateAndScale is called by its overload with recycle set to
 * true.
 */
package com.quanedex.framework.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.quanedex.framework.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object BitmapUtil {
    private val IN_PATH = "/xiaozhuo/pic/"
    private var SD_PATH: String = ""

    init {
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Built when the object is first used, so a later change in storage state does not change
        // this path.
        SD_PATH = path.absolutePath + File.separator + "xiaozhuo/pic/"
    }

    fun bitmapCom1(path: String) {
        val bitmap: Bitmap = BitmapFactory.decodeFile(path) ?: return
        try {
            val fileSize = File(path).length()
            //图片越大，图像质量压缩越大，质量越差
            val quality = (100 / (fileSize / (100 * 1024) + 1)).toInt()
            // Opening the stream truncates the source file, which is safe only because the bitmap
            // was fully decoded beforehand.
            FileOutputStream(path).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取view截图
     *
     * @param view View
     * @return Bitmap
     */
    fun getBitmapByCanvas(view: View): Bitmap {
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // On API 11 and above the view is re-measured at its current size and draws with its
        // existing layout; below that it is measured unconstrained and laid out again at the
        // measured size.
        if (Build.VERSION.SDK_INT >= 11) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.width,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    view.height, View.MeasureSpec.EXACTLY))
        } else {
            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED))

            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        view.draw(c)
        return b
    }

    /**
     * Rotates and scales an image, ensuring that the maximum side length is the
     * given value. If the image is rotated *and* scaled, it's rotated first
     * before it's scaled. This method recycles the given bitmap.
     *
     * @param b
     * The bitmap to rotate.
     * @param degrees
     * The degrees to rotate the image by, clock-wise.
     * @param maxSideLen
     * The maximum length of the image's sides allowed.
     * @return The scaled and rotated image.
     */
    fun rotateAndScale(b: Bitmap?, degrees: Int, maxSideLen: Float): Bitmap? {
        return rotateAndScale(b, degrees, maxSideLen, true)
    }

    /**
     * Rotates and scales an image, ensuring that the maximum side length is the
     * given value. If the image is rotated *and* scaled, it's rotated first
     * before it's scaled.
     *
     * @param b
     * The bitmap to rotate.
     * @param degrees
     * The degrees to rotate the image by, clock-wise.
     * @param maxSideLen
     * The maximum length of the image's sides allowed.
     * @param recycle
     * Whether or not to recycle the given bitmap after the new one
     * has been created.
     * @return The scaled and rotated image.
     */
    fun rotateAndScale(b: Bitmap?, degrees: Int, maxSideLen: Float,
                       recycle: Boolean): Bitmap? {
        var bitmap = b
        if (bitmap == null) {
            return null
        }

        // The 10-pixel slack skips work for images that are only slightly too large; in this case
        // the input is returned as is and is never recycled.
        if (degrees == 0 && bitmap.width <= maxSideLen + 10 && bitmap.height <= maxSideLen + 10) {
            return b
        }

        val matrix = Matrix()

        if (degrees != 0) {
            // The rotation is set first and the scale is post-concatenated, so the image is
            // rotated before it is scaled.
            matrix.setRotate(degrees.toFloat())
        }

        val sx = maxSideLen / bitmap.width.toFloat()
        val sy = maxSideLen / bitmap.height.toFloat()

        // The smaller ratio keeps both sides within maxSideLen: a 1600x1200 image with maxSideLen
        // 800 gives sx 0.5 and sy 0.667, so it is scaled by 0.5 to 800x600.
        val scale = sx.coerceAtMost(sy)
        // Only shrinks the image; a scale of 1 or more is never applied, so small images are not
        // enlarged.
        if (scale < 1) {
            matrix.postScale(scale, scale)
        }

        try {
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                    bitmap.height, matrix, true)

            if (newBitmap != null && bitmap != newBitmap) {
                // The input is recycled only when a different bitmap was returned, so callers must
                // use the return value from here on.
                if (recycle) {
                    bitmap.recycle()
                }
                bitmap = newBitmap
            }
        } catch (e: OutOfMemoryError) {
        }

        return bitmap
    }

    fun zoomDrawable(drawable: Drawable, w: Int, h: Int): Drawable {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val oldbmp = drawableToBitmap(drawable)
        val matrix = Matrix()
        // The two axes scale independently, so the aspect ratio can change: a 60x90 drawable
        // zoomed to 30x57 scales by 0.5 horizontally and about 0.633 vertically.
        val sx = w.toFloat() / width
        val sy = h.toFloat() / height
        matrix.postScale(sx, sy)
        val newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix,
                true)
        return BitmapDrawable(null, newbmp)
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // The drawable needs a positive intrinsic size. Opaque drawables use RGB_565 at 2 bytes
        // per pixel, while anything that may be translucent keeps alpha with ARGB_8888.
        val bitmap = Bitmap.createBitmap(width, height,
                if (drawable.opacity != PixelFormat.OPAQUE)
                    Bitmap.Config.ARGB_8888
                else
                    Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getNavigationIcon(context: Context): Drawable {
        val drawable: Drawable
        val resources = context.resources
        if (Build.VERSION.SDK_INT < 21) {
            drawable = resources.getDrawable(R.drawable.icon_back_small)
        } else {
            // From API 21 the drawable is loaded with a null theme.
            drawable = resources.getDrawable(R.drawable.icon_back_small, null)
        }

        // The back icon is stretched to 30 by 57 dp, converted to pixels by DensityUtil.dip2px.
        return zoomDrawable(drawable, DensityUtil.dip2px(context, 30f).toInt(), DensityUtil.dip2px(context, 57f).toInt())
    }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect here. The bitmap is recycled
        // only after its bytes are written, which is why recycling it here is allowed.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun compressBitmap(bitmap: Bitmap, sizeLimit: Long): ByteArray {
        val baos = ByteArrayOutputStream()
        var options = 100

        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)

        // sizeLimit is in kilobytes; the byte count is integer-divided by 1024 before each
        // comparison, and each retry recompresses from the original bitmap.
        while (baos.toByteArray().size / 1024 > sizeLimit) {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 10
        }
        return baos.toByteArray()
    }

    /**
     * @Title: generateFileName
     * @Description: 生成新的文件名称
     */
    private fun generateFileName(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * @Title: saveBitmap
     * @Description: bitmap保存为文件
     */
    fun saveBitmap(context: Context, mBitmap: Bitmap): String? {
        val savePath: String
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            savePath = SD_PATH
        } else {
            // With no mounted external storage, images go under the app's private files directory
            // instead.
            savePath = context.applicationContext.filesDir.absolutePath.toString() + "/xiaozhuo/pic/"
        }
        val fileName: String
        var filePic: File
        try {
            // A random UUID name keeps repeated saves from overwriting each other; any IOException
            // from creating or writing the file makes the method return null.
            fileName = savePath + generateFileName() + ".jpg"
            filePic = File(fileName)
            if (!filePic.exists()) {
                filePic.parentFile.mkdirs()
                filePic.createNewFile()
            }
            FileOutputStream(filePic).use { fos ->
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return filePic.absolutePath
    }

    /**
     * 保存图片
     */
    fun saveImage(context: Context, bitmap: Bitmap): String? {
        val savePath: String
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            savePath = SD_PATH
        } else {
            savePath = context.applicationContext.filesDir.absolutePath.toString() + "/xiaozhuo/pic/"
        }
        val filePath = File(savePath)
        if (!filePath.exists()) {
            filePath.mkdirs()
        }
        var file:File
        try {
            // Names the file by the current time in milliseconds, so two saves within the same
            // millisecond write to the same file.
            val filename = savePath + "/" + System.currentTimeMillis() + ".jpg"
            file = File(filename)
            val out = FileOutputStream(file.path)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            Log.d("aaa", file.absolutePath + "-----" + savePath)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return file.absolutePath
    }

    /**
     * 保存图片到系统相册
     */
    fun saveToGallery(context: Context?, bitmap: Bitmap?) {
        // Does nothing when either argument is null; a broadcast is sent only when both the insert
        // and getImagePath yield a value.
        if (context != null && bitmap != null) {
            val url = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, System.currentTimeMillis().toString() + ".jpg", "")
            if (!TextUtils.isEmpty(url)) {
                val picPath = getImagePath(context, Uri.parse(url))
                if (picPath != null) {
                    // Asks the media scanner to index the file at the resolved path.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$picPath")))
                }

            }
        }
    }

    fun getImagePath(context: Context?, uri: Uri?): String? {
        if (uri == null) return null
        var imgPath: String? = null
        // Returns a path only for a file URI; content URIs and any other scheme give null.
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            // content:// uris are not resolved to a path
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {//file:///开头的uri
            imgPath = uri.path
        }

        return imgPath
    }

    /**
     * 高斯模糊
     *
     * @param sentBitmap
     * 原图bitmap
     * @param context
     * 上下文
     * @return 处理后的图片
     */
    fun getGs(sentBitmap: Bitmap?, context: Context): Bitmap? {

        if (sentBitmap == null)
            return null
        //先压缩再模糊，否则慢
        val source = Bitmap.createScaledBitmap(sentBitmap, 300, 300, false)
        val bitmap = Bitmap.createBitmap(source)
        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs))
        val rsInputAlloc = Allocation.createFromBitmap(rs, source)
        val rsOutputAlloc = Allocation.createFromBitmap(rs, bitmap)
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25, so 15 gives a fairly
        // strong blur.
        theIntrinsic.setRadius(15f)
        theIntrinsic.setInput(rsInputAlloc)
        theIntrinsic.forEach(rsOutputAlloc)
        // The allocations and the script are destroyed before their RenderScript context, and only
        // after the output has been copied back into the bitmap.
        rsOutputAlloc.copyTo(bitmap)
        rsInputAlloc.destroy()
        rsOutputAlloc.destroy()
        theIntrinsic.destroy()
        rs.destroy()
        return bitmap
    }
}
