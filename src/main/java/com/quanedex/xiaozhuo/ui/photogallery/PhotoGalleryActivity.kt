/*
 * Hosts a two-tab picker that swaps a photo-gallery fragment and a camera fragment inside one
 * container, switched by two bottom tab labels. initPage reads the count and ratio extras, builds
 * both fragments and shows the gallery first. The camera tab switches only inside a permission
 * callback. showFragment records the visible fragment in currentFragment, and onBackPressed reads
 * it to decide whether to close an album, ask for confirmation or leave.
 */
package com.quanedex.xiaozhuo.ui.photogallery

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication

class PhotoGalleryActivity : BaseActivity() {
    /**
     * initFragment sets this to a fresh placeholder Fragment, so the first showFragment call gets
     * past its null check instead of returning.
     */
    private var currentFragment: Fragment? = null

    private lateinit var fragmentPhoto: PhotoGalleryFragment
    private lateinit var fragmentCamera: CameraFragment
    lateinit var commonDialog: CommonDialog
    var needRatio: Int = 0
    var mCount: Int = 3

    override fun initPage() {
        // Defaults are a count of 3 and a ratio of 0 when the extras are absent; both must be read
        // before initFragment, which passes them to the gallery fragment.
        mCount = intent.getIntExtra("count",3)
        needRatio = intent.getIntExtra("ratio", 0)
        val fm = supportFragmentManager
        initFragment()
        showFragment(fragmentPhoto, fm)

        findViewById<TextView>(R.id.tv_photo_gallery_pic).clickDelay {
            findViewById<TextView>(R.id.tv_photo_gallery_pic).setTextColor(resources.getColor(R.color.common_333333))
            this@PhotoGalleryActivity.findViewById<TextView>(R.id.tv_photo_gallery_camera).setTextColor(resources.getColor(R.color.common_999999))
            showFragment(fragmentPhoto, fm)
        }
        findViewById<TextView>(R.id.tv_photo_gallery_camera).clickDelay {
            // The tab colour swap and the switch to the camera fragment happen only in this
            // callback, not directly on the click; the callback is assigned before setPermissions
            // and requestPermissions run.
            permissionCallBack = (object : PermissionCallBack {
                override fun callBack() {
                    this@PhotoGalleryActivity.findViewById<TextView>(R.id.tv_photo_gallery_pic)
                        .setTextColor(resources.getColor(R.color.common_999999))
                    findViewById<TextView>(R.id.tv_photo_gallery_camera)
                        .setTextColor(resources.getColor(R.color.common_333333))
                    showFragment(fragmentCamera, fm)
                }
            })
            setPermissions(
                android.Manifest.permission.CAMERA,
                "请到设置中开启" + XiaoZhuoApplication.app_name + "相机权限"
            )
            requestPermissions()
        }
    }

    /**
     * Shows or hides both tab labels together and takes a View visibility constant such as
     * View.GONE.
     */
    fun visibilityBottomTab(visibility: Int) {
        findViewById<TextView>(R.id.tv_photo_gallery_camera).visibility = visibility
        findViewById<TextView>(R.id.tv_photo_gallery_pic).visibility = visibility
    }

    private fun initFragment() {
        currentFragment = Fragment()
        fragmentPhoto = PhotoGalleryFragment.newInstance(mCount, needRatio)
        fragmentCamera = CameraFragment()
    }

    fun showFragment(indexFrag: Fragment, fm: FragmentManager) {
        // Returns early when nothing is tracked or the requested fragment is already current, so
        // repeated taps on the same tab commit no transaction.
        if (currentFragment == null || currentFragment == indexFrag) {
            return
        }
        val ft = fm.beginTransaction()
        ft.hide(currentFragment!!)
        currentFragment = indexFrag
        // A fragment is added to fragment_container only the first time it is shown; after that it
        // is just hidden or shown. For example, gallery to camera adds the camera fragment, and
        // camera back to gallery only hides camera and shows gallery.
        if (!indexFrag.isAdded) {
            ft.add(R.id.fragment_container, indexFrag)
                .show(indexFrag).commit()
        } else {
            ft.show(indexFrag).commit()
        }
    }

    override fun onBackPressed() {
        // Only the gallery tab checks for edits on back; from the camera tab, back runs the
        // default handling directly.
        if (currentFragment == fragmentPhoto) {
            if (fragmentPhoto.isChanged()) {
                // While the album is open, back closes the album instead of prompting.
                if (fragmentPhoto.albumFlag) {
                    fragmentPhoto.dismissAlbum()
                } else {
                    // The dialog is stored in the field so the button lambdas can dismiss it;
                    // cancel only dismisses it, while confirm dismisses it and then runs the
                    // default back handling.
                    commonDialog =
                        CommonDialog.Builder(this)
                            .title(
                                "确定放弃当前编辑的内容吗?", resources.getColor(R.color.common_333333), true
                            )
                            .leftBtn(
                                getString(R.string.cancel),
                                resources.getColor(R.color.common_666666),
                                resources.getColor(R.color.white)
                            ) {
                                commonDialog.dismiss()
                            }
                            .rightBtn(
                                getString(R.string.confirm),
                                resources.getColor(R.color.main_color),
                                resources.getColor(R.color.white)
                            ) {
                                commonDialog.dismiss()
                                super.onBackPressed()
                            }
                            .build()
                    commonDialog.show()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun getViewPage(): Int {
        return R.layout.activity_photo_gallery
    }

    override fun getLifecycleObserver(): androidx.lifecycle.LifecycleObserver? {
        return null
    }
}
