package com.quanedex.xiaozhuo.ui.mine.mineprofile

/**
 *
 * @Description:    修改个人数据的event
 */

class SetProfileEvent
