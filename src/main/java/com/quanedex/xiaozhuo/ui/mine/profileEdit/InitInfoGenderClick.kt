/*
 * On click, shows a bottom dialog with two gender choices. Each choice object holds this listener
 * and writes its label into mEtInfoItemContent.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import android.view.View
import android.widget.EditText

import com.quanedex.xiaozhuo.utils.BottomDialogUtil

class InitInfoGenderClick(val activity: ProfileActivity, val mEtInfoItemContent: EditText) : (View) -> Unit {
    override fun invoke(it: View) {
        // Items are listed with male first, then female.
        BottomDialogUtil.showDialog(
            activity,
            listOf(
                BottomDialogUtil.DialogItem("男", InitInfoMaleChoice(this)),
                BottomDialogUtil.DialogItem("女", InitInfoFemaleChoice(this))
            )
        )
    }
}
