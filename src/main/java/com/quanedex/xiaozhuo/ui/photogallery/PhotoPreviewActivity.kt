/*
 * Shows one gallery image and lets the user confirm it back to the fragment that opened it. open
 * passes the image path as an extra, and initPage reads that path and loads it into the preview
 * view. The toolbar's finish action sets RESULT_OK before closing, while the back arrow only calls
 * finish without setting a result here.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.activity_photo_preview.*

//相册图片预览
class PhotoPreviewActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PATH = "path"
        private const val REQUEST_PHOTO = 1
        fun open(context: Fragment, path: String) {
            val intent = Intent(context.context, PhotoPreviewActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            // Starting through the fragment delivers the result to that fragment's
            // onActivityResult with request code 1.
            context.startActivityForResult(intent, REQUEST_PHOTO)
        }
    }

    override fun getViewPage(): Int {
       return R.layout.activity_photo_preview
    }

    override fun initPage() {
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        //完成
        tv_common_toolbar_function.run {
            text = resources.getString(R.string.finish)
            clickDelay {
                this@PhotoPreviewActivity.setResult(RESULT_OK)
                this@PhotoPreviewActivity.finish()
            }
        }
        // The height is set to the screen width in pixels, and requestLayout makes the changed
        // layout params take effect.
        iv_photo_preview.layoutParams.height = getScreenWidth()
        iv_photo_preview.requestLayout()
        val path = intent.getStringExtra(EXTRA_PATH)
        ImageUtil.showImageView(this, iv_photo_preview, path)
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

}
