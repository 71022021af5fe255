/*
 * Top-level const val string tags; compile-time constants are inlined into each reference, so a
 * changed value reaches callers only after they are recompiled.
 */
package com.quanedex.xiaozhuo.ui.im.message

const val messageType = "text"
const val remindType = "sys_greet_text"
const val imagePathType = "image_path"
const val imageType = "image"
const val orderType = "order"
const val goodsType = "goods"
const val giftType = "gift"
const val hifiveType = "hifive"
const val foldType = "fold"

const val errorType = "sys_error_text"

const val take_photo = "take_photo"
const val send_order = "send_order"
const val upload_image = "upload_image"

const val addFriend = "sys_add_friend"
