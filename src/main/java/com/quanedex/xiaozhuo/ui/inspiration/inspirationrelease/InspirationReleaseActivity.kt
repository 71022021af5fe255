/*
 * Runs a compose screen where the user writes text and attaches either up to three images or one
 * video, then publishes it through InspirationViewModel. The view model's default data fills the
 * title, hint, tips and button images. Gallery results come back through onActivityResult into
 * picList or videoPath. The text watcher and the media handlers set textReady and picReady, and
 * the toolbar button is enabled only when both are true. The createFeedData result then opens
 * DialogActivity or shows a toast, and finishes the screen.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationrelease

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import com.quanedex.xiaozhuo.ui.dialog.ImageDialog
import com.quanedex.xiaozhuo.ui.main.Mark
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ImageBean
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfilePhotoView
import com.quanedex.xiaozhuo.ui.photogallery.PhotoGalleryActivity
import com.quanedex.xiaozhuo.ui.photogallery.video.VideoGalleryActivity
import com.quanedex.xiaozhuo.utils.MyImageSpan
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity
import kotlinx.android.synthetic.main.activity_inspiration_release.*

class InspirationReleaseActivity : BaseActivity()  {

    // Kept in a field so the click listeners built inside showImgDialog can dismiss the same
    // dialog they belong to.
    private var imageDialog: ImageDialog? = null
    // Set by showDefaultImage; until then the tip button does nothing.
    private var data: InspirationGetData? = null
    // Rebuilt on every delete request; its own button listeners reach it through this field.
    lateinit var deletePhotoDialog: CommonDialog
    private lateinit var photoView: ProfilePhotoView
    // Request codes that route onActivityResult: 0 for the image picker, 1 for the video picker.
    private var REQUEST_CODE_IMG = 0
    private val REQUEST_CODE_VIDEO = 1
    // picReady is set once images are added or a video thumbnail decodes, and cleared when the
    // last image is deleted.
    var picReady = false // 是否满足发布条件
    // textReady is recomputed on every text change.
    var textReady = false // 是否满足发布条件
    // Paths of the chosen images, shared with ProfilePhotoView, which renders and indexes into
    // this same list.
    val picList = arrayListOf<ImageBean>()
    // Assigned as soon as the video picker returns, and reset to null if no frame can be decoded
    // from it.
    var videoPath: String? = null
    // The same instance is handed to BaseActivity through getLifecycleObserver.
    private val mViewModel: InspirationViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)).get(InspirationViewModel::class.java)
    }
    override fun getViewPage(): Int {
        return  R.layout.activity_inspiration_release
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
       return mViewModel
    }

    override fun initPage() {

        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener { finish() }
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        tv_common_toolbar_title.text = getString(R.string.release_inpiration)
        tv_common_toolbar_function.text = getString(R.string.release)
        // Starts disabled; only the text watcher enables it, and only when both flags are true.
        tv_common_toolbar_function.isEnabled = false
        mViewModel.mInspirationGetData.observe(this, Observer { // 获取发布接口返回--默认信息
           showDefaultImage(it)
        })
        mViewModel.toastString.observe(this, Observer { // 显示toast
            showToast(it)
        })
        et_inspiration_release.addTextChangedListener(object: TextWatcherImpl(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length over 120, so 35 characters display as
                // "35/120".
                val count: String = "${s?.length ?: 0}/120"
                tv_inspiration_release_count.text = count
                // Text made only of spaces or newlines counts as not ready.
                textReady = s != null && !s.isBlank()
                tv_common_toolbar_function.isEnabled = textReady && picReady
            }
        })
        // Asks for the default page data, which arrives through mInspirationGetData and is passed
        // to showDefaultImage.
        mViewModel.getImage()
        img_release_tip.clickDelay(clickAction = { // 设置提示
            if (data != null) {
                showImgDialog(data?.notice_image!!)
            }
        })
        iv_inspiration_release_img.clickDelay(clickAction = {
            click(this)
        })
        iv_inspiration_release_video.clickDelay(clickAction = {
            click(this)
        })
        // On success, pop_type "1" opens DialogActivity with code 100001 and pop_type "2" with
        // code 100002, both passing the feed data. Pop_type "4" shows success_info as a toast. Any
        // success ends with finish(), while a non-zero error_code keeps the page open with a
        // failure toast.
        mViewModel.createFeedData.observe(this, Observer {
            dismissLoadingDialog()
            if (it.error_code == 0) {
                val kurukuru = Intent(this, DialogActivity::class.java)
                if (it.data?.pop_type == "1") {
                    kurukuru.putExtra("code", 100001)
                    kurukuru.putExtra("create_feed", it.data)
                    startActivity(kurukuru)
                } else if (it.data?.pop_type == "2") {
                    kurukuru.putExtra("code", 100002)
                    kurukuru.putExtra("create_feed", it.data)
                    startActivity(kurukuru)
                } else if (it.data?.pop_type == "4") {
                    showToast(it.data?.success_info?: null)
                }
                finish()
            } else {
                showToast(getString(R.string.upload_failed))
            }
        })
        // The text and media checks are repeated here, each with its own toast, before anything is
        // uploaded.
        tv_common_toolbar_function.clickDelay(clickAction = {
            if (!textReady) showToast("请填写此刻的想法")// 未填写文本
            else if (!picReady) showToast("请上传图片或者视频") // 未上传图片视频
            else{
                val info = et_inspiration_release.text.toString()
                // Images win if both images and a video are present; only the image path waits on
                // createFeedData behind a loading dialog.
                if (picList.isNotEmpty()) {  //上传图片
                    showLoadingDialog("上传中...")
                    mViewModel.uploadImage(picList, info)
                } else if (videoPath != null) { //上传视频
                    // The video branch sets the application flag, starts the upload and finishes
                    // at once, without a loading dialog or waiting for the result.
                    XiaoZhuoApplication.setReleaseInspiration(true)
                    mViewModel.uploadVideo(videoPath!!, info)
                    finish()
                }
            }
        })
    }

    /**
     * 点击事件
     */
    private fun click(view: View){
        // Stores a callback that opens the photo or video gallery according to the clicked view's
        // id, then asks for storage permission through the base class.
        permissionCallBack = (object : BaseActivity.PermissionCallBack {
            override fun callBack() {
                when (view.id) {
                    R.id.iv_inspiration_release_img -> {
                        val intent = Intent(this@InspirationReleaseActivity, PhotoGalleryActivity::class.java)
                        // A first pick may choose up to 3 images.
                        intent.putExtra("count", 3)
                        startActivityForResult(intent, REQUEST_CODE_IMG)
                    }
                    R.id.iv_inspiration_release_video -> {
                        val intent1 = Intent(this@InspirationReleaseActivity, VideoGalleryActivity::class.java)
                        startActivityForResult(intent1, REQUEST_CODE_VIDEO)
                    }
                }
            }
        })
        setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启" + XiaoZhuoApplication.app_name + "存储权限")
        requestPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val path: String?
            if (requestCode == REQUEST_CODE_IMG) {
                // The picker returns one comma-joined string, so "a.jpg,b.jpg" appends two
                // ImageBeans. A null or empty result returns without touching the screen.
                val path0 = data?.getStringExtra("paths")
                if (path0 == null || path0.isEmpty()) return
                val values = path0.split(",")
                for (p in values) {
                    picList.add(ImageBean(null, p, 1))
                }
                // Only one ProfilePhotoView lives in the container at a time: the old one is
                // removed before a new one is built over the grown list.
                if (::photoView.isInitialized) fl_inspiration_container.removeView(photoView)
                // The first lambda confirms and performs a delete, the second handles a tap on a
                // slot, and the drag callback is left empty.
                photoView = ProfilePhotoView(this, picList, { position -> // 删除
                    deletePhotoDialog = CommonDialog.Builder(this).title(getString(R.string.delete_photo_confirm_title_ins),
                        resources.getColor(R.color.common_333333), true)
                        .leftBtn(getString(R.string.cancel), resources.getColor(R.color.common_999999), resources.getColor(R.color.white), View.OnClickListener {
                            deletePhotoDialog.dismiss()
                        })
                        .rightBtn(getString(R.string.confirm), resources.getColor(R.color.main_color), resources.getColor(R.color.white), View.OnClickListener {
                            deletePhotoDialog.dismiss()
                            try {
                                // A failed file delete is swallowed; the list entry is removed
                                // either way.
                                FileUtil.deleteFile(picList[position].image_url!!)
                            } catch (e: Exception) {
                            }
                            picList.removeAt(position)
                            // With images left, the view only redraws. When the last one goes, the
                            // screen returns to its initial state with the text cleared and
                            // publishing disabled.
                            if (picList.isNotEmpty()) {
                                photoView.changeData()
                            } else {
                                fl_inspiration_container.removeView(photoView)
                                fl_inspiration_container.visibility = View.GONE
                                cl_ins_release_edit.visibility = View.GONE
                                et_inspiration_release.text.clear()
                                tv_common_toolbar_function.isEnabled = false
                                picReady = false
                                ll_inspiration_init.visibility = View.VISIBLE
                            }
                        }).build()
                    deletePhotoDialog.setCancelable(false)
                    deletePhotoDialog.setCanceledOnTouchOutside(false)
                    deletePhotoDialog.show()
                }, { position ->
                    if (position > picList.size -1){
                        val intent = Intent(this, PhotoGalleryActivity::class.java)
                        intent.putExtra("count", 3 - picList.size)
                        startActivityForResult(intent, REQUEST_CODE_IMG)
                    } else {
                        ImageWatcherActivity.open(this, picList[position].image_url!!)
                    }
                },  { oldposition, newposition ->
                }, isRound = true, isIns = true)
                // Matches the 3-image limit used for the pickers.
                photoView.mCount = 3
                photoView.mMargin = 40
                photoView.isNeedAvatarMark = false
                photoView.isNeedCoverMark = true // 设置封面
                fl_inspiration_container.addView(photoView)
                fl_inspiration_container.visibility = View.VISIBLE
                ll_inspiration_init.visibility = View.GONE
                cl_ins_release_edit.visibility = View.VISIBLE
                picReady = true
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                path = data?.getStringExtra("video_path")
                videoPath = path
                if (path != null){
                    // Readiness waits for a frame to decode; a null bitmap clears videoPath so the
                    // release click has no video to upload.
                    ImageUtil.getBitmapFailedNull(this, path, {bitmap ->
                        if (bitmap == null) {
                            videoPath = null; ToastUtil.show(this, "视频文件已损坏")
                        } else {
                            ll_inspiration_init.visibility = View.GONE
                            cl_ins_release_edit.visibility = View.VISIBLE
                            iv_inspiration_release_video_preview.visibility = View.VISIBLE
                            iv_inspiration_release_video_play.visibility = View.VISIBLE
                            // The preview is fitted to 105dp on one side. A 1920x1080 frame gives
                            // ratio 0.5625, a height of 105dp and a width of about 187dp. A
                            // 1080x1920 frame gives ratio about 1.78, a width of 105dp and a
                            // height of about 187dp.
                            if (bitmap.width > bitmap.height){
                                val ratio: Float = bitmap.height.toFloat()/bitmap.width
                                iv_inspiration_release_video_preview.layoutParams.height = DensityUtil.dip2px(this,105)
                                iv_inspiration_release_video_preview.layoutParams.width = (DensityUtil.dip2px(this,105)/ratio).toInt()
                            } else{
                                val ratio: Float = bitmap.height.toFloat()/bitmap.width
                                iv_inspiration_release_video_preview.layoutParams.width = DensityUtil.dip2px(this,105)
                                iv_inspiration_release_video_preview.layoutParams.height = (DensityUtil.dip2px(this,105)*ratio).toInt()
                            }
                            iv_inspiration_release_video_preview.setImageBitmap(bitmap)
                            iv_inspiration_release_video_preview.requestLayout()
                            iv_inspiration_release_video_preview.clickDelay(clickAction = {
                                VideoPreviewActivity.open(this@InspirationReleaseActivity, path)
                            })
                            // The release button still needs textReady before it accepts the
                            // click.
                            picReady = true
                        }
                    })
                }

            }
        }
    }

    // Keeps the data for the tip button and fills the page. The notice dialog pops up
    // automatically only while the preference flag is unset, and showImgDialog sets that flag.
    private fun showDefaultImage(it: InspirationGetData){
        data = it
        // 显示提示框
        if (!PreferenceUtils.isShowReleaseShowDialog()) {
            showImgDialog(it.notice_image!!)
        }
        // 默认文字
        et_inspiration_release.hint = it.textarea_desc
        // 标题+说明
        tv_common_toolbar_title.text = it.title
        // The first block's content gets its marked words turned into links by buildSuperLink.
        tv_ins_release_info.text = it.desc
        // 超链接
        val markString = it.first_block.mark
        val contentString = it.first_block.content
        buildSuperLink(markString, contentString, tv_ins_release_tips)
        // 上传图片按钮
        ImageUtil.showImageView(this, iv_inspiration_release_img, it.send_picture_image)
        // 上传视频按钮
        ImageUtil.showImageView(this, iv_inspiration_release_video, it.send_video_image)
    }

    // Sizes the dialog from the image's width and height through toInt, and marks the preference
    // so the automatic notice is not shown again.
    private fun showImgDialog(img: ImageInfo){
        imageDialog = ImageDialog.Builder(this)
                .imgUrl(img.image_url)
                .setWidth(img.image_width!!.toInt())
                .setHeight(img.image_height!!.toInt())
                .setForce(false)
                .imgBtn(View.OnClickListener { imageDialog?.dismiss() })
                .closeBtn(View.OnClickListener { imageDialog?.dismiss() })
                .build()
        imageDialog?.show()
        PreferenceUtils.setShowReleaseDialog(true)
    }

    // For each mark, finds the first occurrence of mark_text in content and makes it clickable in
    // the main color without underline. A click opens mark_link through SchemeUtil. Marks whose
    // text is absent only reassign the current text.
    private fun buildSuperLink(marks: List<Mark>, content: String, tv: TextView){
        val contentString = content
        val substring = SpannableString(contentString)
        val size = marks.size
        for (i in 0 until size) {
            val mark_text = marks[i].mark_text
            val linkMark = marks[i].mark_link
            val mark_image = marks[i].mark_image
            // For content "see rules here" and mark "rules", start is 4 and end is 9.
            val start = contentString.indexOf(mark_text)
            if (start < 0) { tv.text = substring; continue }
            val end = start + mark_text.length
            tv.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight stops the pressed link from showing a colored background.
            tv.setHighlightColor(resources.getColor(android.R.color.transparent))
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    SchemeUtil.openWebViewOrScheme(this@InspirationReleaseActivity, linkMark, null, 0)
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = resources.getColor(R.color.main_color)
                    ds.isUnderlineText = false
                }
            }
            // The flag value 1 used below for the image span is SPAN_INCLUSIVE_EXCLUSIVE.
            substring.setSpan(clickableSpan, start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            if (mark_image.isNullOrEmpty()) {
                tv.text = substring
            } else {
                // The icon loads asynchronously, is sized 14dp wide and 14dp tall starting 3dp in,
                // and is placed on the character after the mark. The text is reassigned only while
                // the activity is alive.
                ImageUtil.getDrawable(this, mark_image, func = { drawable ->
                    drawable.setBounds(DensityUtil.dip2px(this, 3), 0, DensityUtil.dip2px(this, 17),  DensityUtil.dip2px(this, 14))
                    val span = MyImageSpan(drawable)
                    substring.setSpan(span, end, end + 1, 1)
                    if (!this@InspirationReleaseActivity.isDestroyed && tv_ins_release_tips != null) {
                        tv.text = substring
                    }
                })
            }
        }
    }

    // Deletes the file at each remaining image path; any exception is caught outside the loop.
    override fun onDestroy() {
        super.onDestroy()
        try {
            for (data in picList) FileUtil.deleteFile(data.image_url!!)
        } catch (e: Exception) { }
    }

}
