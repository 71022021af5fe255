/*
 * Runs a screen where the user edits their profile tags, using a chosen-tag list, a platform-tag
 * list and a custom-tag input. The companion functions start it with a title and a tag type.
 * initPage creates TagViewModel, registers observers and asks it for tags; each TagData it emits
 * goes to initData, which builds both FlowTagLayout adapters and wires their listeners so that
 * selecting, deselecting or typing a tag keeps both lists and the counter in step. Save sends the
 * chosen adapter's tags to commitTags, and the view model's finishFlag closes the screen.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils
import com.quanedex.xiaozhuo.utils.widget.tagselect.FlowTagLayout

class TagActivity : BaseActivity() {

    companion object {
        fun open(context: Context, tagType: Int, title: String) {
            val intent = Intent(context, TagActivity::class.java)
            // The title travels under the key "time", which initData reads back for the toolbar
            // title, so both places must use the same key.
            intent.putExtra("time", title)
            intent.putExtra("tagType", tagType)
            context.startActivity(intent)
        }

        /**
         * The context is cast to AppCompatActivity so the result can come back to that activity;
         * any other Context throws ClassCastException.
         */
        fun openForResult(context: Context, tagType: Int, title: String, requestCode: Int) {
            val intent = Intent(context, TagActivity::class.java)
            intent.putExtra("time", title)
            intent.putExtra("tagType", tagType)
            (context as AppCompatActivity).startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var mViewModel: TagViewModel

    override fun getViewPage() = R.layout.profile_tag_choose_activity

    /**
     * Returns the lateinit view model, so it may only be read after initPage has assigned it;
     * earlier access throws UninitializedPropertyAccessException.
     */
    override fun getLifecycleObserver(): LifecycleObserver = mViewModel

    override fun initPage() {
        isFullScreen = false
        findViewById<View>(R.id.profile_tag_choose_toolbar).setPadding(0, 0, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        hideSoftInputOutsideEditText()
        // Setting the result up front means every way out of the screen (toolbar back, finishFlag,
        // system back) returns ProfileActivity.REQUEST_TAG_CODE to the caller.
        setResult(ProfileActivity.REQUEST_TAG_CODE)
        mViewModel = ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(TagViewModel::class.java)
        // Must be set before requestTags below; a missing extra gives tag type 0.
        mViewModel.tagType = intent.getIntExtra("tagType", 0)
        // Observers are registered before requestTags, so the first load reaches initData; each
        // later emission rebuilds both tag lists from scratch.
        mViewModel.mTagData.observe(this, Observer {
            initData(it)
        })
        mViewModel.toastString.observe(this, Observer { error ->
            showToast(error)
        })
        mViewModel.finishFlag.observe(this, Observer {
            finish()
        })
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon = BitmapUtil.getNavigationIcon(this)
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_common_toolbar_function).text = getString(R.string.save)
        // Save stays disabled until one of the listeners wired in initData enables it, so a click
        // can only happen after initData has installed the TagAdapterForChosen that the cast on
        // the next lines expects.
        findViewById<TextView>(R.id.tv_common_toolbar_function).isEnabled = false
        findViewById<TextView>(R.id.tv_common_toolbar_function).setOnClickListener {
            mViewModel.commitTags((findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_chosen).adapter as TagAdapterForChosen<String>).tags as List<String>)
        }
        mViewModel.requestTags()

        // Swaps the add row for the text input and opens the keyboard on it.
        findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add_input).visibility = View.VISIBLE
            SoftKeyboardUtils.showSoftKeyboard(this, findViewById<EditText>(R.id.et_profile_tag_choose_add_input))
        }
        // Runs on every layout pass of the root; 200 ms later it checks the keyboard, and if it is
        // hidden the input row collapses back to the add row, so dismissing the keyboard ends
        // custom entry, while a showing keyboard leaves both rows as they are.
        findViewById<ConstraintLayout>(R.id.cl_profile_tag_choose_root).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add).postDelayed({
                    if (SoftKeyboardUtils.isSoftShowing(this@TagActivity, findViewById<ConstraintLayout>(R.id.cl_profile_tag_choose_root))) {
                    } else {
                        findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_profile_tag_choose_add_input).visibility = View.GONE
                    }
                }, 200L)
            }
        })
    }

    /**
     * Rebuilds both lists from one TagData: account_tag_list fills the chosen list and
     * platform_tag_list fills the open list, each as new adapters, so state from an earlier load
     * is dropped.
     */
    private fun initData(tagData: TagData) {
        if (intent.getStringExtra("time") != null)
            findViewById<TextView>(R.id.tv_common_toolbar_title).text = intent.getStringExtra("time")
        // The first counter uses the server's account_tag_count; every later update uses
        // chosenAdapter.count.
        findViewById<TextView>(R.id.tv_profile_tag_choose_chosen).text = String.format(getString(R.string.chosen_tag), tagData.account_tag_count, tagData.config_info.limit_tag_num)
        var usedTags: MutableList<String> = ArrayList()
        repeat(tagData.account_tag_list.size) {
            usedTags.add(tagData.account_tag_list[it].tag_name)
        }
        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_chosen).adapter = TagAdapterForChosen<String>(this)
        val chosenAdapter = findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_chosen).adapter as TagAdapterForChosen<String>

        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_open).adapter = TagAdapter<String>(this)
        val openAdapter = findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_open).adapter as TagAdapter<String>

        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_chosen).setTagCheckedMode(2)
        chosenAdapter.initAddAll(usedTags)
        // Tapping a chosen tag removes it, refreshes the counter and unselects the open tag with
        // the same name; save is enabled here without the isChanged check used in the open list.
        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_chosen).setOnTagSelectListener { _: FlowTagLayout, _: View, _: Boolean, _: MutableList<Int>, position: Int ->
            val string = chosenAdapter.getItem(position) as String
            chosenAdapter.deleteItem(position)
            findViewById<TextView>(R.id.tv_profile_tag_choose_chosen).text = String.format(getString(R.string.chosen_tag), chosenAdapter.count, tagData.config_info.limit_tag_num)
            openAdapter.setUnSelected(openAdapter.getIndexs(string))
            findViewById<TextView>(R.id.tv_common_toolbar_function).isEnabled = true
        }

        val openTags: MutableList<String> = ArrayList()
        repeat(tagData.platform_tag_list.size) {
            openTags.add(tagData.platform_tag_list[it].tag_name)
        }
        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_open).setTagCheckedMode(2)
        openAdapter.onlyAddAll(openTags)
        // selected is the tag's new state, so false means the user tapped an already selected open
        // tag.
        findViewById<FlowTagLayout>(R.id.flow_tag_profile_tag_choose_open).setOnTagSelectListener { _: FlowTagLayout, _: View, selected: Boolean, _: MutableList<Int>, position: Int ->
            val string = openAdapter.getItem(position) as String
            if (!selected) {
                // The chosen entry is found by name, not by position, because the two lists are
                // ordered differently.
                chosenAdapter.deleteItem(chosenAdapter.getIndexs(string))
                openAdapter.setUnSelected(openAdapter.getIndexs(string))
                findViewById<TextView>(R.id.tv_profile_tag_choose_chosen).text = String.format(getString(R.string.chosen_tag), chosenAdapter.count, tagData.config_info.limit_tag_num)
                if (chosenAdapter.isChanged())
                findViewById<TextView>(R.id.tv_common_toolbar_function).isEnabled = true
            } else {
                openAdapter.setSelected(openAdapter.getIndexs(string))
                // The cap is limit_tag_num, the same value the counter text shows. The tag is
                // selected first and then unselected again when the
                // cap is hit.
                if (chosenAdapter.count >= tagData.config_info.limit_tag_num) {
                    // With limit_tag_num 3 and three tags chosen, a fourth tap gives 3 >= 3, so
                    // the tag is unselected and the count stays 3.
                    openAdapter.setUnSelected(position)
                    showToast("最多添加三个")
                } else {
                    // Adds the tag's text, not its index, since the chosen list keeps names.
                    chosenAdapter.addItem(openAdapter.getItem(position) as String)
                    findViewById<TextView>(R.id.tv_profile_tag_choose_chosen).text = String.format(getString(R.string.chosen_tag), chosenAdapter.count, tagData.config_info.limit_tag_num)
                    if (chosenAdapter.isChanged())
                        findViewById<TextView>(R.id.tv_common_toolbar_function).isEnabled = true
                }
            }
        }
        // Marks open tags the user already has, after the listeners are set, so both lists agree
        // on the first display.
        repeat(openTags.size) {
            if (usedTags.contains(openTags[it])) {
                openAdapter.setSelected(it)
            }
        }

        findViewById<TextView>(R.id.tv_profile_tag_choose_add_submit).setOnClickListener {
            // The input is trimmed before every use, so "  cat " is checked and stored as "cat";
            // duplicates are only checked against the chosen list.
            if (chosenAdapter.contains(findViewById<EditText>(R.id.et_profile_tag_choose_add_input).text.toString().trim())) {
                showToast("不能添加重复标签")
            } else if (chosenAdapter.count >= tagData.config_info.limit_tag_num) {
                showToast("最多添加三个")
            } else {
                chosenAdapter.addItem(findViewById<EditText>(R.id.et_profile_tag_choose_add_input).text.toString().trim())
                // Marks a platform tag with the same name as selected; it must run before the
                // clear on the next line because it reads the input text again.
                openAdapter.setSelected(openAdapter.getIndexs(findViewById<EditText>(R.id.et_profile_tag_choose_add_input).text.toString().trim()))
                findViewById<EditText>(R.id.et_profile_tag_choose_add_input).text.clear()
                findViewById<TextView>(R.id.tv_common_toolbar_function).isEnabled = true
                findViewById<TextView>(R.id.tv_profile_tag_choose_chosen).text = String.format(getString(R.string.chosen_tag), chosenAdapter.count, tagData.config_info.limit_tag_num)
            }
        }

        findViewById<EditText>(R.id.et_profile_tag_choose_add_input).hint = tagData.config_info.custom_tag_hint
        // limit_tag_words caps how many characters can be typed into a custom tag.
        findViewById<EditText>(R.id.et_profile_tag_choose_add_input).filters = arrayOf(InputFilter.LengthFilter(tagData.config_info.limit_tag_words))
        findViewById<EditText>(R.id.et_profile_tag_choose_add_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only when the trimmed text is non-empty, so input made only of
                // spaces keeps it disabled.
                findViewById<TextView>(R.id.tv_profile_tag_choose_add_submit).isEnabled = !TextUtils.isEmpty(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })
    }

}
