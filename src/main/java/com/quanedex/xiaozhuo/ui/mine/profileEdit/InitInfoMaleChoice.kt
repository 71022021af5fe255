/*
 * Writes the male label into the owner's gender field when it is picked.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

class InitInfoMaleChoice(val owner :InitInfoGenderClick):()->Unit{
    override fun invoke() {
        owner.mEtInfoItemContent.setText("男")
    }
}
