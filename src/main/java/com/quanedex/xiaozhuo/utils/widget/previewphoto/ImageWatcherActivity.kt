/*
 * Shows a full-screen, swipeable preview of one or more image Uris in an ImageWatcher, starting at
 * a given index. Callers go through open, which passes the Uris and index as intent extras.
 * initPage reads them back, wires the loader and the listeners, and shows the pager. A long press
 * opens a bottom dialog whose save entry asks for storage permission before fetching the pressed
 * image and saving it to the gallery. The enter and exit transitions are both cleared so the
 * viewer appears and disappears without animation.
 */
package com.quanedex.xiaozhuo.utils.widget.previewphoto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.viewpager.widget.ViewPager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.image_watcher_activity.*
import me.shaohui.bottomdialog.BottomDialog

class ImageWatcherActivity : BaseActivity() {
    companion object {
        private val EXTRA_INDEX = "index"
        private val EXTRA_URL = "url"
        private val EXTRA_URL_ONE = "url_one"

        /**
         * Context is cast to Activity so the enter transition can be cleared, so callers must pass
         * an Activity.
         */
        fun open(context: Context, urls: Array<out Uri?>, index: Int) {
            val it = Intent(context, ImageWatcherActivity::class.java)
            it.putExtra(EXTRA_URL, urls)
            it.putExtra(EXTRA_INDEX, index)
            context.startActivity(it)
            (context as Activity).overridePendingTransition(0, 0)
        }

        fun open(context: Context, url: String) {
            // A single URL becomes a one-element array shown from index 0.
            open(context, arrayOf(Uri.parse(url)), 0)
        }
    }

    /**
     * Holds the string form of the currently selected page's Uri and is rewritten on each page
     * change.
     */
    private var url = ""

    override fun getViewPage(): Int {
        return R.layout.image_watcher_activity
    }

    override fun initPage() {
        val urls = intent.getParcelableArrayExtra(EXTRA_URL)
        // A missing or empty extra finishes the activity before any view setup, so later indexing
        // into urls always has at least one element.
        if (urls.isNullOrEmpty()) {
            finish()
            return
        }
        v_image_watcher.setLoader(GlideSimpleLoader())
        v_image_watcher.addOnStateChangedListener(object : ImageWatcher.OnStateChangedListener {
            override fun onStateChangeUpdate(
                    imageWatcher: ImageWatcher,
                    clicked: ImageView,
                    position: Int,
                    uri: Uri,
                    animatedValue: Float,
                    actionTag: Int
            ) {
                Log.e("IW", "onStateChangeUpdate [$position][$uri][$animatedValue][$actionTag]")
            }

            override fun onStateChanged(imageWatcher: ImageWatcher, position: Int, uri: Uri, actionTag: Int) {
                // Action tag 4 is the only state change that closes the activity, which then goes
                // through the animation-free finish below.
                if (actionTag == 4) {
                    finish()
                }
            }
        })
        v_image_watcher.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages map one-to-one onto the same urls array given to show, so position indexes
                // it directly.
                url = urls[position].toString()
            }
        })
        // Each Parcelable is cast back to Uri, and the start index falls back to 0 when the extra
        // is absent.
        v_image_watcher.show(urls.map { it as Uri }, intent.getIntExtra(EXTRA_INDEX, 0))

        v_image_watcher.setOnPictureLongPressListener(object : ImageWatcher.OnPictureLongPressListener {
            override fun onPictureLongPress(pictureView: ImageView?, uri: Uri?, i: Int) {
                // A new dialog is built on every long press, so its views are bound afresh each
                // time.
                val dialog = BottomDialog.create(supportFragmentManager)
                dialog.setViewListener(object : BottomDialog.ViewListener {
                    override fun bindView(v: View?) {
                        val container: LinearLayout = v!!.findViewById(R.id.ll_bottom_dialog_container)
                        val title: TextView = v.findViewById(R.id.tv_bottom_dialog_title)
                        val tvCancel: TextView = v.findViewById(R.id.tv_bottom_dialog_cancel)
                        val divider: View = v.findViewById(R.id.view_bottom_dialog_div)

                        divider.visibility = View.GONE
                        tvCancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        title.visibility = View.GONE
                        tvCancel.text = "取消"


                        // Inflated against container for its layout params but not attached,
                        // because it is added explicitly once configured.
                        val tvSave = layoutInflater.inflate(
                                R.layout.bottom_dialog_common_item,
                                container,
                                false
                        ) as TextView
                        tvSave.text = "保存图片"
                        tvSave.setOnClickListener {
                            dialog.dismiss()
                            // Saving is placed in this callback, which is set before the storage
                            // permission request is made below.
                            permissionCallBack = object : BaseActivity.PermissionCallBack {
                                override fun callBack() {

                                    // Uses the long-pressed index i to pick the Uri, then saves
                                    // the bitmap handed to the lambda and confirms with a toast.
                                    ImageUtil.getBitmap(this@ImageWatcherActivity, urls[i].toString()) {
                                        BitmapUtil.saveToGallery(this@ImageWatcherActivity, it)
                                        showToast("图片保存成功")
                                    }
                                }

                            }

                            setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    "请到设置中开启" + AppUtil.getAppName(this@ImageWatcherActivity) + "存储权限"
                            )
                            requestPermissions()


                        }
                        container.addView(tvSave)

                    }

                })
                dialog.setLayoutRes(R.layout.bottom_dialog_common)
                dialog.setStyle(
                        BottomDialog.STYLE_NORMAL,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen
                )
                dialog.show()
            }

        })
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun finish() {
        super.finish()
        // Clearing the exit transition here covers every path that closes the viewer, matching the
        // zero transition used in open.
        overridePendingTransition(0, 0)
    }
}
