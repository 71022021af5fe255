/*
 * Lets the user write a short story for their profile. The screen is set up from a Story passed in
 * the launch intent, which supplies the title, example, placeholder and length limit. initPage
 * builds the view model, wires the toolbar and adds a text watcher. The watcher copies the trimmed
 * input into the view model and turns the save button and counter on or off. Tapping save asks the
 * view model to submit the text, then closes the screen.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.story

import android.content.Context
import android.content.Intent
import android.text.InputFilter

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.Story
import com.quanedex.xiaozhuo.utils.TextWatcherImpl

import kotlinx.android.synthetic.main.profile_add_story.*

class StoryActivity : BaseActivity() {

    private lateinit var mViewModel: StoryViewModel
    private lateinit var mStory: Story

    companion object {
        /**
         * Key under which both launchers store the Story; initPage reads it back with
         * getSerializableExtra and casts it.
         */
        private const val EXTRA_STORY = "extraStory"

        fun open(context: Context, story: Story) {
            val intent = Intent(context, StoryActivity::class.java)
            intent.putExtra(EXTRA_STORY, story)
            context.startActivity(intent)
        }

        /**
         * Casts the context to AppCompatActivity, so this must be called with an activity; any
         * other context throws ClassCastException.
         */
        fun openForResult(context: Context, story: Story, requestCode: Int) {
            val intent = Intent(context, StoryActivity::class.java)
            intent.putExtra(EXTRA_STORY, story)
            (context as AppCompatActivity).startActivityForResult(intent, requestCode)
        }
    }

    // Returns the lateinit mViewModel, which is only assigned in initPage, so a call before that
    // throws.
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.profile_add_story
    }

    override fun initPage() {
        setResult(ProfileActivity.REQUEST_STORY_CODE)
        hideSoftInputOutsideEditText()

        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(StoryViewModel::class.java)
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_function.text = getString(R.string.save)
        tv_common_toolbar_function.isEnabled = false
        tv_story_add_count.isEnabled = false
        // The cast fails if the extra is missing or is not a Story, so the screen has to be
        // started through open or openForResult.
        mStory = intent.getSerializableExtra(EXTRA_STORY) as Story
        tv_story_add_count.text = String.format(getString(R.string.story_count), 0, mStory.limit_words)
        // The filter caps the raw length, spaces included, while the counter shows the trimmed
        // length; with a limit of 100 and input "  hi " the counter reads 2 of 100.
        et_story_add_input.filters = arrayOf(InputFilter.LengthFilter(mStory.limit_words.toInt()))
        tv_story_add_title.text = mStory.add_dialog_title
        tv_story_add_sample.text = mStory.add_dialog_example
        et_story_add_input.hint = mStory.add_dialog_placeholder
        et_story_add_input.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel.mStoryString = s.toString().trim()
                // Whitespace-only input keeps save disabled, so an empty story cannot be
                // submitted.
                if (s != null && s.isNotEmpty() && s.isNotBlank()) {
                    tv_common_toolbar_function.isEnabled = true
                    tv_story_add_count.isEnabled = true
                } else {
                    tv_common_toolbar_function.isEnabled = false
                    tv_story_add_count.isEnabled = false
                }
                tv_story_add_count.text =
                    String.format(getString(R.string.story_count), s.toString().trim().length, mStory.limit_words)
            }
        })
        tv_common_toolbar_function.setOnClickListener {
            mViewModel.commitStory()
            finish()
        }
    }


}
