/*
 * Writes the female label into the owner's gender field when it is picked.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

class InitInfoFemaleChoice(val owner :InitInfoGenderClick):()->Unit{
    override fun invoke() {
        owner.mEtInfoItemContent.setText("女")
    }
}
