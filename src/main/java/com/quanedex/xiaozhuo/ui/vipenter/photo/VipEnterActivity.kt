/*
 * Runs the photo step of VIP entry: it loads the page content from VipEnterViewModel, fills the
 * texts and photo slots, and saves the profile before moving to payment. Tapping a slot asks for
 * storage and camera permissions. Once they are granted, the view model fetches bad-example
 * images, which appear in a bottom dialog offering camera or album. A photo taken with the camera
 * goes through the SelectCallback. An album pick goes through onActivityResult and then a crop
 * screen. In both cases the image is uploaded and its returned image_id is stored for the slot
 * that mIndex held. A payment-success EventBus event closes the page.
 */
package com.quanedex.xiaozhuo.ui.vipenter.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.CropActivity
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.iconutils.FileUtil
import com.quanedex.framework.util.iconutils.UploadIconReturnBean
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.config.CommonPreference
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity
import com.quanedex.xiaozhuo.ui.vipenter.paymoney.PayVipActivity

import kotlinx.android.synthetic.main.vip_enter_photo_activity.*

import me.shaohui.bottomdialog.BottomDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

public class VipEnterActivity: BaseActivity() {
    /**
     * Scoped to this activity through ViewModelProvider, so initPage and getLifecycleObserver work
     * on the same instance.
     */
    val mViewModel: VipEnterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(VipEnterViewModel::class.java)
    }
    /**
     * Slot index of the last tapped photo in ll_vip_enter_photo; the camera callback and
     * onActivityResult read it to choose the child view and view-model slot to update, so a result
     * arriving before any tap goes to slot 0.
     */
    private var mIndex: Int=0
    private var mCurrentImageView: ImageView? = null
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }
    override fun initPage() {
        // Paired with the unregister in onDestroy, so onPayFinish receives posted String events
        // only while this activity lives.
        EventBus.getDefault().register(this@VipEnterActivity)
        toolbar_vip_enter.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        tv_common_toolbar_title.setText(getString(R.string.vip_enter))
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        // Every emission opens PayVipActivity; the emitted value itself is never inspected.
        mViewModel.mNextFlag.observe(this, Observer {
            startActivity(Intent(this,PayVipActivity::class.java))
        })
        mViewModel.mPhotograph.observe(this, Observer {
            initData(it)
        })
        mViewModel.getVipEnterInfo()
        // Attached after getVipEnterInfo is called; LiveData still hands its latest value to a
        // newly active observer.
        mViewModel.mBadImgData.observe(this, Observer {
            showDialog(it)
        })
        tv_vip_enter_photo_next_step.setOnClickListener {
            // Navigation to payment does not happen here but only when the view model later emits
            // mNextFlag.
            mViewModel.saveProfile()
        }
    }
    private fun initData(photo: Photograph) {
        tv_vip_enter_photo_title.setText(photo.title)
        tv_vip_enter_photo_intro.setText(photo.sub_title)
        tv_vip_enter_photo_sample.setText(photo.example?.title)
        ImageUtil.showImageView(this@VipEnterActivity, iv_vip_enter_tips_logo, photo.tips_image_url)
        tv_vip_enter_tips_title.setText(photo.tips_title)
        // Bolds the first occurrence of tips_detail_bold inside tips_detail, e.g. detail "Use a
        // clear photo" with bold "clear" gives start 4 and end 9, so characters 4 to 8 are bold;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
        val detail = SpannableString(photo.tips_detail)
        val colorSpan = StyleSpan(Typeface.BOLD)
        detail.setSpan(colorSpan, photo.tips_detail!!.indexOf(photo.tips_detail_bold!!), photo.tips_detail!!.indexOf(photo.tips_detail_bold!!) + photo.tips_detail_bold!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_vip_enter_tips_detail.setText(detail)

        // Child i of ll_vip_enter_photo shows list entry i, and view-model slot i is seeded with
        // that entry's image_id; the loop expects at least as many ImageView children as list
        // entries.
        for (i in 0 until photo.list!!.size) {
            ImageUtil.showFilletImage(this@VipEnterActivity, ll_vip_enter_photo.getChildAt(i) as ImageView, photo.list?.get(i)?.image_url, 4.0f)
            mViewModel.changePhotoId(i, photo.list?.get(i)?.image_id)
        }
        // Runs once permissions are granted; getBadImg's result reaches showDialog through the
        // mBadImgData observer, which is how a slot tap ends in the picker dialog.
        permissionCallBack = object: PermissionCallBack{
            override fun callBack() {
                mViewModel.getBadImg()
            }
        }
        // Each listener captures its own i, so mIndex records exactly which slot was tapped for
        // the later result handlers.
        for (i in 0 until ll_vip_enter_photo.childCount) {
            (ll_vip_enter_photo.getChildAt(i) as ImageView).setOnClickListener { v ->
                setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启${XiaoZhuoApplication.app_name}存储权限")
                setPermissions(Manifest.permission.CAMERA, "请到设置中开启${XiaoZhuoApplication.app_name}相机权限")
                requestPermissions()
                mIndex = i
                mCurrentImageView = v as ImageView
            }
        }
    }

    /**
     * Only the first path is used. mIndex is read when the result arrives, and the upload's id is
     * stored for that same slot.
     */
    val callback = object : SelectCallback() {
        override fun onResult(photos: ArrayList<Photo>, paths: ArrayList<String>, isOriginal: Boolean) {
            val index = mIndex
            ImageUtil.showFilletImage(this@VipEnterActivity, ll_vip_enter_photo.getChildAt(index) as ImageView, paths[0], 6.0f)
            FileUtil.uploadIcon(paths[0], object : ICallBack.CallBackImpl<UploadIconReturnBean>() {
                override fun onNext(data: UploadIconReturnBean?) {
                   mViewModel.changePhotoId(index, data?.data?.image_id!!)
                }
            })
        }
    }

    @Subscribe
    fun onPayFinish(payResult: String) {
        // Reacts only when the app's current pay activity is PayVipActivity and the string is the
        // success text; it stores "1" under "ispay" and closes the page, and any other string is
        // ignored.
        if (XiaoZhuoApplication.now_pay_activity_name == PayVipActivity::class.java.name) {
            when (payResult) {
                "支付成功" -> {
                    Log.i("aaaaaaa","vipenter")
                    CommonPreference.setStringValue("ispay","1")
                    finish()
                }
            }
        }
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this@VipEnterActivity)
        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result other than RESULT_OK with request code 8 returns early. Among those, a
        // PHOTO_REQUEST result that carries data has its path opened in CropActivity, whatever its
        // result code.
        if (resultCode != Activity.RESULT_OK || requestCode != 8) {
            if (ChatActivity.PHOTO_REQUEST == requestCode && data != null) {
                val photoPath = data.getStringExtra(ChatActivity.PHOTO_EXTRA)
                CropActivity.open(this@VipEnterActivity, photoPath)
            }
            return
        }
        if (data != null) {
            val photoPath = data.getStringExtra("photo_path")
            if (photoPath != null) {
                // Copied before the asynchronous upload so the returned id lands in the slot
                // tapped now, even if mIndex changes before the upload answers.
                val index = mIndex
                ImageUtil.showImageView(this@VipEnterActivity, ll_vip_enter_photo.getChildAt(index) as ImageView, photoPath)
                // The upload's answer or failure closes the loading dialog; a refused one keeps no id.
                showLoadingDialog()
                FileUtil.uploadIcon(photoPath, object : ICallBack.CallBackImpl<UploadIconReturnBean>() {
                    override fun onNext(data: UploadIconReturnBean?) {
                        data?.data?.image_id?.let { mViewModel.changePhotoId(index, it) }
                        dismissLoadingDialog()
                    }

                    override fun onError(e: String) {
                        dismissLoadingDialog()
                    }
                })
            }
        }
    }
    /**
     * Builds the dialog body from a title with desc appended, a centred row of example images, and
     * then the album and camera entries.
     */
    private fun showDialog(badImgData: BadImgData) {
        val bottomDialog = BottomDialog.create(supportFragmentManager)
        bottomDialog.setViewListener(object : BottomDialog.ViewListener {
            override fun bindView(v: View) {
                val container = v.findViewById<LinearLayout>(R.id.ll_bottom_dialog_container)
                val tvTitle = v.findViewById<TextView>(R.id.tv_bottom_dialog_title)
                val tvCancel = v.findViewById<TextView>(R.id.tv_bottom_dialog_cancel)
                val viewDiv = v.findViewById<View>(R.id.view_bottom_dialog_div)
                viewDiv.setVisibility(View.GONE)
                tvCancel.setOnClickListener {
                    bottomDialog.dismiss()
                }
                tvTitle.setText("上传头像\n"+badImgData.desc)
                tvCancel.setText("取消")
                val ll = LinearLayout(this@VipEnterActivity)
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getRealMetrics(dm)
                val screenWidth = dm.widthPixels
                ll.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                ll.orientation = LinearLayout.HORIZONTAL
                (ll.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
                // Four items share the screen width minus 70 dp; e.g. on a 1080 px screen where 70
                // dp is 210 px and 10 dp is 30 px, itemWidth is (1080 - 210) / 4 = 217 px, and
                // four items with three gaps take 958 px.
                val itemWidth = (screenWidth - DensityUtil.dip2px(this@VipEnterActivity, 70)) / 4
                for ((index, img) in badImgData.list.withIndex()) {
                    val imageView = ImageView(this@VipEnterActivity)
                    imageView.layoutParams = LinearLayout.LayoutParams(itemWidth, itemWidth)
                    // Every image but the last gets a 10 dp right margin, so the gaps sit only
                    // between items.
                    if (index != badImgData.list.size - 1) {
                        // LinearLayout.LayoutParams extends MarginLayoutParams, so the cast holds
                        // and the margin is changed on the params object already set on the view.
                        val layoutParams = imageView.layoutParams as MarginLayoutParams
                        layoutParams.rightMargin = DensityUtil.dip2px(this@VipEnterActivity, 10)
                    }
                    ImageUtil.showImageView(this@VipEnterActivity,imageView,img.image_url)
                    ll.addView(imageView)
                }
                container.addView(ll)

                // Inflating against container without attaching gives the item container-type
                // layout params, which the cast to MarginLayoutParams for tvabum depends on.
                val tvphoto = this@VipEnterActivity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, container, false) as TextView
                tvphoto.setText("拍照")
                tvphoto.setOnClickListener {
                    bottomDialog.dismiss()
                    // The camera opens only on API 23 and above; on older versions the tap just
                    // dismisses the dialog, and the camera result comes back through callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        EasyPhotos.createCamera(this@VipEnterActivity).start(callback, 1)
                    }
                }
                val tvabum = this@VipEnterActivity.layoutInflater.inflate(R.layout.bottom_dialog_common_item, container, false) as TextView
                tvabum.setText("相册")
                val params = tvabum.layoutParams as MarginLayoutParams
                params.topMargin = DensityUtil.dip2px(this@VipEnterActivity, 20)
                tvabum.setOnClickListener {
                    // The album result returns through onActivityResult as PHOTO_REQUEST and is
                    // sent on to CropActivity before any upload.
                    startActivityForResult(Intent(this@VipEnterActivity,PhotoJustGalleryActivity::class.java), ChatActivity.PHOTO_REQUEST)
                    bottomDialog.dismiss()
                }
                // Added in this order so the album entry sits above the camera entry; its 20 dp
                // top margin separates it from the image row.
                container.addView(tvabum)
                container.addView(tvphoto)
            }
        })
        bottomDialog.setLayoutRes(R.layout.bottom_dialog_common)
        // Shows the dialog with a full-screen, no-title theme.
        bottomDialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        bottomDialog.show()
    }
    override fun getViewPage(): Int = R.layout.vip_enter_photo_activity
}
