/*
 * Builds the profile editing screen from one profile payload and keeps edits in a view model until
 * the user saves. initPage registers the LiveData observers before it calls requestProfile, so the
 * payload lands in initPageData. initPageData then fills six sections: photos, base info,
 * interests, story, switches and introduction. Each section hides itself when its data is missing
 * and removes old rows before rebuilding, so it can be filled again after a refetch. Text edits go
 * into the view model's save map and are sent by the toolbar save button, while switch toggles are
 * saved at once. Child screens and pickers report back through onActivityResult, which refetches
 * the profile or adds and uploads new photos and videos.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.download.UploadInfo
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.framework.util.iconutils.FileUtil
import com.quanedex.framework.util.iconutils.UploadIconReturnBean
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.HandyGridView
import com.quanedex.xiaozhuo.ui.mine.profileEdit.story.StoryActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tag.TagActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.FlowLayout
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.TagAdapter
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.TagFlowLayout
import com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.features.trim.VideoTrimmerUtil
import com.quanedex.xiaozhuo.utils.EditTextLengthFilter
import com.quanedex.xiaozhuo.utils.MyScrollView
import com.quanedex.xiaozhuo.utils.TextWatcherImpl
import com.quanedex.xiaozhuo.utils.wheel.AddressPicker
import kotlinx.android.synthetic.main.profile_setting.*
import me.shaohui.bottomdialog.BottomDialog
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class ProfileActivity : BaseActivity() {
    /**
     * Assigned in initPage; every observer, listener and callback here reads it, so nothing may
     * touch it before initPage runs.
     */
    internal lateinit var mViewModel: ProfileViewModel
    /**
     * Set to 80 dp converted to pixels at the end of initPage.
     */
    private var topHeight: Int = 0
    /**
     * Rebuilt each time the discard dialog is needed in onBackPressed; its button lambdas read
     * this field to dismiss it.
     */
    lateinit var commonDialog: CommonDialog
    lateinit var deletePhotoDialog: CommonDialog
    /**
     * Assigned only by initPhoto when the photo section is shown, yet the invalidate observer, the
     * scroll listener and the upload callbacks all call notifyDataSetChanged on it.
     */
    lateinit var mPhotosAdapter: GridViewAdapter
    /**
     * Null until the first birthday click, then replaced on every click; onBackPressed checks it
     * to close an open date picker.
     */
    internal var pvTime: TimePickerView? = null

    /**
     * Reading the lateinit mViewModel before initPage assigns it throws, so this must only be
     * called after initPage.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    @SuppressLint("SetTextI18n")
    override fun initPage() {
        // These static trim limits are shared with the video editor: 15 s gives a 15 × 1000 =
        // 15000 ms maximum and a 1000 ms minimum while this screen lives, and onDestroy restores
        // them.
        VideoTrimmerUtil.VIDEO_MAX_TIME = 15
        VideoTrimmerUtil.MAX_SHOOT_DURATION = VideoTrimmerUtil.VIDEO_MAX_TIME * 1000L
        VideoTrimmerUtil.MIN_SHOOT_DURATION = 1000L
        isFullScreen = false
        profile_setting_toolbar.setPadding(0, 0, 0, 0)
        // A light status bar with dark icons needs API 23, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        hideSoftInputOutsideEditText()
        //界面初始化
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(ProfileViewModel::class.java)

        //订阅Livedata
        with(this) {
            // The observers are registered before requestProfile is called, so the first payload
            // and every later refetch go through initPageData.
            mViewModel.mProfileData.observe(this@ProfileActivity, Observer { profileData -> initPageData(profileData) })
            mViewModel.toastString.observe(this@ProfileActivity, Observer { string -> showToast(string) })
            mViewModel.finishFlag.observe(this@ProfileActivity, Observer { finish() })
            // This notifies the photo adapter, which only exists once initPhoto has built it for a
            // visible photo section.
            mViewModel.mPhotoViewInvalidate.observe(this@ProfileActivity, Observer { mPhotosAdapter.notifyDataSetChanged() })
        }

        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this@ProfileActivity)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener { onBackPressed() }

        with(tv_common_toolbar_title) {
            text = getString(R.string.profile_setting)
        }

        //save
        with(tv_common_toolbar_function) {
            text = getString(R.string.save)
            // Saving sends whatever the text watchers have collected in the view model's save map.
            setOnClickListener {
                mViewModel.saveProfile()
            }
        }

        // The response arrives asynchronously through mProfileData, not as a return value.
        mViewModel.requestProfile()
        topHeight = DensityUtil.dip2px(this, 80)
    }

    /**
     * Runs again on each refetch, for example after a story or tag screen returns, so every init
     * method removes the rows it built before.
     */
    private fun initPageData(profileData: ProfileData) {
        initPhoto(profileData.photograph)
        initInfo(profileData.base_info_list)
        initInterest(profileData.interest)
        initStory(profileData.story)
        initSwitch(profileData.account_switch)
        initIntroduce(profileData.introduction)
    }

    override fun onResume() {
        // The scroll target comes from the extra set by open: 1 scrolls to the story section, 2 to
        // the interests, and any other value leaves the view where it is.
        super.onResume()
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            // The section's top is read 200 ms later rather than at once. This runs on every
            // resume, including returns from child screens, because the intent extra stays the
            // same.
            scroll_view_profile.postDelayed({
                scroll_view_profile.scrollTo(0, cl_profile_setting_story.top)
            }, 200)
        } else if (intent.getIntExtra(EXTRA_TYPE, 0) == 2) {
            scroll_view_profile.postDelayed({
                scroll_view_profile.scrollTo(0, cl_profile_setting_interest.top)
            }, 200)
        }
    }

    private fun initPhoto(photograph: Photograph?) {
        ViewCompat.setNestedScrollingEnabled(grid_photos, true)

        // The section is shown only when is_show is exactly 1; null data or any other flag hides
        // it and skips adapter setup.
        if (photograph == null || photograph.is_show != 1) {
            cl_profile_setting_photo.visibility = View.GONE
            return
        }
        val mPhotos = ArrayList<ImageBean>()
        photograph.list.forEach { mPhotos.add(it) }
        // The same list object is passed to the view model and to the adapter below.
        mViewModel.mPhotos = mPhotos
        // The 9 passed here matches the limit of 9 that showDialog checks before offering to add
        // more media.
        mPhotosAdapter = GridViewAdapter(this@ProfileActivity, mPhotos, 9, ShowPhotoDeleteDialog(this@ProfileActivity))
        grid_photos.onItemClickListener = PhotoItemClick(this@ProfileActivity)

        // Each scroll offset change redraws the photo grid.
        scroll_view_profile.setOnScrollListener(object : MyScrollView.OnScrollListener {
            override fun onScroll(scrollY: Int) {
                mPhotosAdapter.notifyDataSetChanged()
            }
        })
        with(grid_photos) {
            adapter = mPhotosAdapter
            // Grid items are dragged only after a long press.
            setMode(HandyGridView.MODE.LONG_PRESS)
            setScrollSpeed(1000)
        }

        tv_profile_photo_move_hint.text = photograph.move_hint
        with(tv_profile_photo_hint) {
            text = photograph.audit_notice
            // The notice row hides when the text is null or empty, so an empty audit notice takes
            // no space.
            if (photograph.audit_notice.isNullOrEmpty()) {
                visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initStory(story: Story?) {
        // The story block needs is_show == 1 and is set back to VISIBLE otherwise, because a
        // refetch may follow an earlier hide.
        if (story == null || story.is_show != 1) {
            cl_profile_setting_story.visibility = View.GONE
            return
        }

        cl_profile_setting_story.visibility = View.VISIBLE

        with(tv_profile_story_title) {
            text = story.title
        }
        with(tv_profile_story_add) {
            text = story.append_text
            setOnClickListener {
                StoryActivity.openForResult(this@ProfileActivity, story, REQUEST_STORY_CODE)
            }
            // With 4 or more stories, both the add button and its companion view are hidden: 3
            // stories keep them visible, 4 hide them.
            visibility = if (story.list.size >= 4) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        view_profile_story_add.visibility = if (story.list.size >= 4) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val storyDatas = ArrayList<String>()
        with(tag_flow_layout_my_story) {
            // The tag layout is hidden when there are no stories, so an empty flow layout leaves
            // no gap.
            visibility = if (story.list.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        story.list.forEach {
            storyDatas.add(it.tag_name)
        }
        // Tag positions match story.list indices because storyDatas was built from that list in
        // order, so clicking tag 2 deletes story.list[2] by its id.
        tag_flow_layout_my_story.initTag(storyDatas, R.layout.profile_story_item,
                R.id.view_profile_story_item_content) { _, position ->
            mViewModel.deleteStory(story.list[position].id)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initInfo(list: List<BaseInfo>?) {
        // A null or empty list hides the whole info section.
        if (list == null || list.isEmpty()) {
            cl_profile_setting_info.visibility = View.GONE
            return
        }

        // Old rows are cleared so a refetch does not add a second copy of every field.
        if (ll_profile_info_container.childCount != 0) {
            ll_profile_info_container.removeAllViews()
        }

        list!!.forEachIndexed { index, info ->
            val infoItemLayout = LayoutInflater.from(this@ProfileActivity)
                    .inflate(R.layout.profile_info_layout_item, ll_profile_info_container, false)
            val mTvInfoItemTitle = infoItemLayout.findViewById<TextView>(R.id.tv_profile_info_item_title)
            val mViewArrow = infoItemLayout.findViewById<View>(R.id.view_profile_info_item_arrow)
            val mEtInfoItemContent = infoItemLayout.findViewById<EditText>(R.id.et_profile_info_item_content)
            val mViewDivLine = infoItemLayout.findViewById<View>(R.id.view_profile_info_item_div_line)
            with(mTvInfoItemTitle) {
                text = info.title
            }

            // The value is set before the text watcher is attached further down, so this initial
            // text is not reported by the watcher.
            if (!info.value.isNullOrEmpty()) {
                with(mEtInfoItemContent) {
                    setText(info.value)
                }
            }

            //开关灰色
            with(mEtInfoItemContent) {
                hint = info.placeholder
                // Only switch == 1 makes a field editable; any other value greys it out.
                isEnabled = info.switch == 1
            }

            with(mEtInfoItemContent) {
                onFocusChangeListener = InitInfoFocusListener(this@ProfileActivity, mEtInfoItemContent)
                clickDelay(InitInfoTextClick(this@ProfileActivity, mEtInfoItemContent))
            }

            //判断是否为hometown，点击弹出地址选择
            if (info.field == HOMETOWN_TYPE) {
                with(mEtInfoItemContent) {
                    isFocusable = false
                    // Context.getColor exists from API 23; older versions read the colour through
                    // Resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextColor(getColor(R.color.common_333333))
                    } else {
                        setTextColor(resources.getColor(R.color.common_333333))
                    }
                    setOnClickListener(InitInfoPickerClick(this@ProfileActivity))
                }
                mViewArrow.visibility = View.VISIBLE
            }

            //判断是否为生日type
            if (info.field == BIRTHDAY_TYPE && info.switch == 1) {
                with(mEtInfoItemContent) {
                    isFocusable = false
                    mViewArrow.visibility = View.VISIBLE
                    // The picker is rebuilt on every click and is seeded from the field's current
                    // text.
                    clickDelay {
                        initTimePicker(mEtInfoItemContent, mEtInfoItemContent.text.toString())
                        pvTime!!.show(mEtInfoItemContent)
                    }
                }
            }

            //判断是否为性别type
            if (info.field == SEX_TYPE && info.switch == 1) {
                with(mEtInfoItemContent) {
                    isFocusable = false
                    mViewArrow.visibility = View.VISIBLE
                    clickDelay(InitInfoGenderClick(this@ProfileActivity, mEtInfoItemContent))
                }
            }

            //添加字数约束
            with(mEtInfoItemContent) {
                // Filters are cleared first, so only name (20), job (32) and company (30) get a
                // length cap and every other field is unlimited.
                filters = arrayOf()
                when (info.field) {
                    NAME_TYPE -> {
                        filters = arrayOf(EditTextLengthFilter(20))
                    }
                    JOB_TYPE -> {
                        filters = arrayOf(EditTextLengthFilter(32))
                    }
                    COMPANY_TYPE -> {
                        filters = arrayOf(EditTextLengthFilter(30))
                    }
                }
            }

            //文字更改监听
            with(mEtInfoItemContent) {
                // Every edit, including text written by the date or address pickers, copies the
                // full current text into the save map under this field's key.
                addTextChangedListener(object : TextWatcherImpl() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        mViewModel.changeInfoSaveMap(info.field, mEtInfoItemContent.text.toString())
                    }
                })
            }

            // The last row hides its divider: with 5 fields, only index 4 loses it.
            if (index == list.size - 1) {
                mViewDivLine.visibility = View.GONE
            }

            // The watcher missed the initial setText, so the save map is seeded here with the
            // server value, or an empty string when it is null.
            mViewModel.changeInfoSaveMap(info.field, if (info.value == null) "" else info.value!!)
            ll_profile_info_container.addView(infoItemLayout)
        }
    }


    /**
     * Formats dates as year-month-day in the default locale, for example 1 March 1995 becomes
     * "1995-03-01", the same shape initTimePicker parses back.
     */
    private fun getTime(date: Date): String {
        Log.d("getTime()", "choice date millis: " + date.time)
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Builds a new date picker for one field and stores it in pvTime; a chosen date is written
     * back into et, which fires that field's text watcher.
     */
    private fun initTimePicker(et: EditText, value: String) {

        //时间选择器
        val calendar = Calendar.getInstance()
        // "1995-03-01" splits into three parts and becomes calendar.set(1995, 2, 1), because
        // Calendar months start at 0. An empty or differently shaped value falls back to 1 January
        // 1990.
        val tm = value.split("-")
        if (tm.size == 3) {
            calendar.set(tm[0].toInt(), tm[1].toInt() - 1, tm[2].toInt()) // 年月日 分别是int
        } else {
            calendar.set(1990, 0, 1)
        }


        // The type array turns on year, month and day and turns off hour, minute and second, and
        // the empty labels remove unit text from the wheels.
        pvTime = TimePickerBuilder(this@ProfileActivity, OnTimeSelectListener { date, v ->
            et.setText(getTime(date))
        })
                .setDate(calendar)
                .setLayoutRes(R.layout.pickerview_custom_time, TimePickerLayoutListener(this@ProfileActivity))
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isDialog(true)
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(3.0f)
                .setContentTextSize(15) //字体大小
                .isAlphaGradient(true) //是否开启文字渐变色
                .build()

        // In dialog mode the content is placed at the bottom at full width, and the window slides
        // in at the bottom with the background dimmed to 0.3.
        val mDialog = pvTime!!.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime!!.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
    }

    private fun initInterest(interests: Interest?) {
        // Interests need is_show == 1, the same rule as photos and stories.
        if (interests == null || interests.is_show != 1) {
            cl_profile_setting_interest.visibility = View.GONE
            return
        }
        if (ll_profile_interest_container.childCount != 0) {
            ll_profile_interest_container.removeAllViews()
        }

        tv_profile_interest_title.text = interests.title
        val interestList = interests.list
        interestList.forEachIndexed { index, interest ->
            val interestItemLayout = LayoutInflater.from(this@ProfileActivity)
                    .inflate(R.layout.profile_interest_layout_item, ll_profile_interest_container, false)
            val mTvInfoItemTitle = interestItemLayout.findViewById<TextView>(R.id.tv_profile_interest_item_title)
            val mFlowLayout = interestItemLayout.findViewById<TagFlowLayout>(R.id.tag_flow_profile_interest_item_content)
            val mViewDivLine = interestItemLayout.findViewById<View>(R.id.view_profile_interest_item_div_line)
            // Tapping a row or any of its tags opens TagActivity for that interest's tag_type; the
            // refetch after the result comes through REQUEST_TAG_CODE in onActivityResult.
            interestItemLayout.setOnClickListener {
                TagActivity.openForResult(this@ProfileActivity, interest.tag_type, interest.title, REQUEST_TAG_CODE)
            }
            mTvInfoItemTitle.text = interest.title

            val interestDatas = ArrayList<String>()
            interest.list.forEach {
                interestDatas.add(it.tag_name)
            }
            with(mFlowLayout) {
                initTag(interestDatas, R.layout.profile_interest_tag_item_margin_10, R.id.tv_profile_interest_tag) { _, _ ->
                    TagActivity.openForResult(this@ProfileActivity, interest.tag_type, interest.title, REQUEST_TAG_CODE)
                }
            }

            // Only the last interest row hides its divider.
            if (index == interestList.size - 1) {
                mViewDivLine.visibility = View.GONE
            }

            ll_profile_interest_container.addView(interestItemLayout)
        }

    }

    private fun initIntroduce(introduce: Introduce?) {
        // Only a null introduction hides this section; there is no is_show check here.
        if (introduce == null) {
            cl_profile_setting_introduce.visibility = View.GONE
            return
        }

        with(et_profile_setting_introduce_content) {
            onFocusChangeListener = IntroduceFocusListener(this@ProfileActivity)
            clickDelay(IntroduceClick(this@ProfileActivity))
        }

        ImageUtil.showImageView(this@ProfileActivity, iv_profile_setting_introduce_logo, introduce.image_url)

        tv_profile_setting_introduce_title.text = introduce.title

        // The filter and watcher are installed before setText below, so the initial value is
        // capped at limit_words, shown in the counter and put into the save map under
        // "introduction".
        et_profile_setting_introduce_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(introduce.limit_words))
        et_profile_setting_introduce_content.addTextChangedListener(object : TextWatcherImpl() {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length over the limit, for example 5 characters
                // with a limit of 100 gives "5/100"; a null sequence counts as 0.
                tv_profile_setting_introduce_count.text = "${s?.length ?: 0}/${introduce.limit_words}"
                mViewModel.changeInfoSaveMap("introduction", if (s != null && s.isNotEmpty()) s.toString() else "")
            }
        })
        et_profile_setting_introduce_content.setText(introduce.value)
        et_profile_setting_introduce_content.hint = introduce.placeholder

    }

    private fun initSwitch(list: List<AccountSwitch>?) {
        // A null or empty list hides the switch section and leaves any old rows in place.
        if (list == null || list.isEmpty()) {
            cl_profile_setting_option_visible_company.visibility = View.GONE
            return
        }
        if (ll_profile_switch_container.childCount != 0) {
            ll_profile_switch_container.removeAllViews()
        }

        for (i in list.indices) {
            val accountSwitch = list[i]
            val switchItemLayout = LayoutInflater.from(this@ProfileActivity)
                    .inflate(R.layout.profile_switch_layout_item, ll_profile_interest_container, false)
            val tv_profile_switch_item_title = switchItemLayout.findViewById<TextView>(R.id.tv_profile_switch_item_title)
            val tv_profile_switch_item_subTitle = switchItemLayout.findViewById<TextView>(R.id.tv_profile_switch_item_subTitle)
            val mSwitchCompat: SwitchCompat = switchItemLayout.findViewById<SwitchCompat>(R.id.switch_profile_switch_item_switch)
            val view_profile_switch_item_div_line = switchItemLayout.findViewById<View>(R.id.view_profile_switch_item_div_line)


            tv_profile_switch_item_title.text = accountSwitch.title
            tv_profile_switch_item_subTitle.text = accountSwitch.sub_title
            // The checked state is set before the listener is attached, so loading the server
            // value does not trigger a save.
            mSwitchCompat.isChecked = accountSwitch.value == 1
            // Unlike text fields, each toggle updates the map and calls saveSwitch at once,
            // without waiting for the toolbar save button.
            mSwitchCompat.setOnCheckedChangeListener { _, isChecked ->
                mViewModel.changeSwitchSaveMap(accountSwitch.field, isChecked)
                mViewModel.saveSwitch()
            }
            // The last switch row hides its divider.
            if (i == list.size - 1) {
                view_profile_switch_item_div_line.visibility = View.GONE
            }

            ll_profile_switch_container.addView(switchItemLayout)
        }

    }

    /** @param funcWhenClicked 当用户点击item后处理的事情
     *
     */
    private fun TagFlowLayout.initTag(datas: List<String>, layoutId: Int, textId: Int, funcWhenClicked: (View, Int) -> Unit) {
        adapter = object : TagAdapter<String>(datas) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                val tagItemContent = LayoutInflater.from(this@ProfileActivity)
                        .inflate(layoutId, parent, false)
                val mTvTagItemTitle = tagItemContent.findViewById<TextView>(textId)
                mTvTagItemTitle.text = t
                return tagItemContent
            }

            // Selection callbacks do nothing, so tags act only as click targets.
            override fun onSelected(position: Int, view: View?) {}

            override fun unSelected(position: Int, view: View?) {}
        }
        with(this) {
            setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                    funcWhenClicked(view, position)
                    // Returning true marks the click as handled by this listener.
                    return true
                }
            })
        }


    }

    /**
     * Reuses the address dialog already attached to this activity if there is one; otherwise it
     * creates one whose confirm listener is bound to et.
     */
    fun showPicker(et: EditText) {
        val mDlg = if (!AddressPicker.hasDlg(this)) {
            AddressPicker(this, AddressConfirmListener(et), false)
        } else {
            AddressPicker.getDlgView(this)
        }
        mDlg!!.show()
    }

    override fun onBackPressed() {
        // Back closes things in order: the address picker, then the date picker, then the discard
        // prompt if anything was edited, and only then the screen.
        if (AddressPicker.isShowing(this)) {
            AddressPicker.getDlgView(this).dismiss()
            return
        }
        if (pvTime != null && pvTime!!.isShowing) {
            pvTime!!.dismiss()
            return
        }
        if (mViewModel.isChanged()) {
            // The prompt asks whether to discard the current edits: cancel only closes the dialog,
            // while confirm calls the base back handling directly and skips these checks.
            commonDialog = CommonDialog.Builder(this)
                    .title("确定放弃当前编辑的内容吗?", resources.getColor(R.color.common_333333), true)
                    .leftBtn(getString(R.string.cancel), resources.getColor(R.color.common_666666), resources.getColor(R.color.white)) {
                        commonDialog.dismiss()
                    }
                    .rightBtn(getString(R.string.confirm), resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                        commonDialog.dismiss()
                        super.onBackPressed()
                    }
                    .build()
            commonDialog.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 显示底部弹窗
     */
    internal fun showDialog() {
        // With 9 items the user sees a "can't add more" toast; with 8 the bottom sheet for adding
        // media opens.
        if (mViewModel.getPhotoCount() >= 9) {
            showToast("不能添加更多了")
        } else {
            val dialog = BottomDialog.create(supportFragmentManager)
            dialog.setViewListener(ShowDialogViewListener(this@ProfileActivity, dialog))
            dialog.setLayoutRes(R.layout.bottom_dialog_common)
            dialog.setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This refetches when the result code equals REQUEST_STORY_CODE or the request code equals
        // REQUEST_TAG_CODE, whatever the other code is.
        if (resultCode == REQUEST_STORY_CODE || requestCode == REQUEST_TAG_CODE) {
            mViewModel.requestProfile()
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMG) {//相册
            // The gallery returns several paths joined by commas; a null or empty string adds
            // nothing.
            val pathsString = data?.getStringExtra("paths")
            if (pathsString.isNullOrEmpty()) return
            pathsString.split(",").forEach { path ->
                mViewModel.addPhoto(path)
                mPhotosAdapter.notifyDataSetChanged()
                FileUtil.uploadIcon(path, object : ICallBack.CallBackImpl<UploadIconReturnBean>() {
                    override fun onNext(bean: UploadIconReturnBean?) {
                        // On success the progress is reset with its flag set to false, and the
                        // entry gets the server image id and middle image URL.
                        mViewModel.changePercent(path, 0, false)
                        mViewModel.changePhoto(path, bean?.data?.image_id!!, bean.data!!.image_middle)
                        mPhotosAdapter.notifyDataSetChanged()
                    }

                    override fun onUploadProgress(uploadInfo: UploadInfo) {
                        // Progress is a whole percent: 512 of 2048 bytes gives 512 / 2048 × 100 =
                        // 25.
                        mViewModel.changePercent(path, (uploadInfo.nowCount.toDouble() / uploadInfo.contentLength.toDouble() * 100).toInt(), true)
                        mPhotosAdapter.notifyDataSetChanged()
                    }

                    override fun onError(e: String) {
                        //视图移除上传失败图片
                        mViewModel.deletePhoto(path)
                        mPhotosAdapter.notifyDataSetChanged()
                        showToast("没有网络连接")
                    }
                })
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIDEO) {
            val path = data?.getStringExtra("video_path")
            if (path != null) {
                // The video is added and shown first, then uploaded by the view model.
                mViewModel.addVideo(path)
                mPhotosAdapter.notifyDataSetChanged()
                mViewModel.uploadVideo(path)
            }
        }

    }

    override fun onDestroy() {
        // Restores the shared trim limits to 180 × 1000 = 180000 ms maximum and 3000 ms minimum
        // before the activity is destroyed.
        VideoTrimmerUtil.VIDEO_MAX_TIME = 180
        VideoTrimmerUtil.MAX_SHOOT_DURATION = VideoTrimmerUtil.VIDEO_MAX_TIME * 1000L
        VideoTrimmerUtil.MIN_SHOOT_DURATION = 3000L
        super.onDestroy()
    }

    companion object {
        /**
         * Key of the int extra that onResume uses to pick a section to scroll to.
         */
        private const val EXTRA_TYPE = "type"

        //默认value的类型，有base_info_list 使用，
        private const val NAME_TYPE = "nick_name"
        const val JOB_TYPE = "job"
        private const val COMPANY_TYPE = "company"
        private const val SEX_TYPE = "sex"
        private const val BIRTHDAY_TYPE = "birthday"
        private const val HOMETOWN_TYPE = "hometown"
        private const val PHOTO_TYPE = "photograph"
        /**
         * Request codes for the gallery and video results handled in onActivityResult.
         */
        private const val REQUEST_CODE_IMG = 0
        private const val REQUEST_CODE_VIDEO = 1
        /**
         * Request codes passed to StoryActivity and TagActivity.
         */
        const val REQUEST_STORY_CODE = 1021
        const val REQUEST_TAG_CODE = 1022

        /**
         * Starts the screen with type 1 to scroll to stories, type 2 to scroll to interests, or
         * anything else for the top.
         */
        fun open(context: Context, type: Int) {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Supplies the layout that the base activity inflates for this screen.
     */
    override fun getViewPage(): Int {
        return R.layout.profile_setting
    }
}
