/*
 * Keeps app settings and one-time flags in the key/value store behind PreferenceUtil, passing
 * XiaoZhuoApplication.instance as the Context on every call. The object holds no state of its own:
 * each key is a private constant, and most keys have a setter and a getter that write and read
 * under that key. Every getter passes a default, so it still returns a value when its key was
 * never written. Because all data lives in the store, calls may come in any order, but the
 * application instance must already be usable as a Context.
 */
package com.quanedex.xiaozhuo.utils

import android.content.Context
import com.quanedex.framework.util.PreferenceUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication

object PreferenceUtils {

    /**
     * These strings are the names stored on the device, so renaming one makes values already saved
     * under the old name unreadable to these getters.
     */
    private const val KEY_FIRST_OPEN_GUIDE = "first_guide"
    private const val KEY_IS_GUIDE_HI_FIVE = "guide_hi_five"
    private const val KEY_IS_AGREE_PRIVACY = "is_agree_privacy_int"
    private const val KEY_IS_UPGRADE_SHOW = "is_upgrade_show_int"
    private const val KEY_IS_CONFIG_SHOW = "is_config_show_int"
    private const val KEY_IS_NOTIFY_SHOW = "is_notify_show_boolean"
    private const val KEY_IS_NOISE_SHOW = "is_noise_show_boolean"
    private const val KEY_IS_VIBRATES_SHOW = "is_vibrates_show_boolean"
    private const val KEY_IS_SHOW_GIFT_CONFIRM_DIALOG = "is_show_gift_confirm_dialog"
    private const val KEY_IS_SHOW_CREATEFEED_DIALOG = "is_show_createfeed_dialog_desc"
    private const val KEY_WELCOME_VIDEO_PATH = "welcome_video_path"
    private const val KEY_WELCOME_VIDEO_QUIET = "welcome_video_quiet"

    private const val KEY_IS_SHOW_RELEASE_DIALOG = "is_show_release_dialog"

    private const val KEY_USED_CITY = "used_city"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_INTERNET = "internet_id"
    private const val KEY_SHOULD_SHOW_VIDEO = "should_show_video"

    /**
     * Overwrites any earlier city; getUsedCity reads the same key.
     */
    fun setUsedCity(usedCity: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_USED_CITY, usedCity)
    }

    fun getUsedCity(): String {
        // Gives an empty string when no city was saved; the !! turns PreferenceUtil's nullable
        // result into a non-null String, throwing if it is ever null.
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_USED_CITY, "")!!
    }

    /**
     * The picUrl argument is stored as the device id, and getDeviceId returns it unchanged, or an
     * empty string if none was stored.
     */
    fun setDeviceId(picUrl: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_DEVICE_ID, picUrl)
    }

    fun getDeviceId(): String {
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_DEVICE_ID, "")!!
    }

    fun setInternet(internet: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_INTERNET, internet)
    }

    /**
     * Like the other string getters, it returns an empty string until setInternet has run once.
     */
    fun getInternet(): String {
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_INTERNET, "")!!
    }

    fun isFirstOpenGuide(): Boolean {
        // Unset means true: the app has not been opened yet, so the guide is still to show.
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_FIRST_OPEN_GUIDE, true)
    }

    /**
     * Reads false until setShowReleaseDialog writes to the same key.
     */
    fun isShowReleaseShowDialog(): Boolean {
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_SHOW_RELEASE_DIALOG, false)
    }

    /**
     * After false is written here, isFirstOpenGuide stops falling back to its true default.
     */
    fun setFirstOpenGuide(isFirst: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_FIRST_OPEN_GUIDE, isFirst)
    }
    fun setGuideHiFive(isFirst: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_GUIDE_HI_FIVE, isFirst)
    }

    fun setPrivacyVersion(isAgree: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_IS_AGREE_PRIVACY, isAgree)
    }

    /**
     * The privacy value is kept as a string, and an unset key reads as the string "0", not as an
     * empty string or a number.
     */
    fun getPrivacyVersion(): String {
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_IS_AGREE_PRIVACY, "0")!!
    }

    /**
     * Reads false until setGuideHiFive has stored true.
     */
    fun isGuideHiFive(): Boolean {
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_GUIDE_HI_FIVE, false)
    }

    fun setupgradeShowDialog(isAgree: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_IS_UPGRADE_SHOW, isAgree)
    }

    fun getupgradeShowDialog(): String {
        // Reads "0" when unset, like getPrivacyVersion, although the value is a string.
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_IS_UPGRADE_SHOW, "0")!!
    }

    fun setconfigShowDialog(isAgree: Int) {
        PreferenceUtil.setIntValue(XiaoZhuoApplication.instance as Context, KEY_IS_CONFIG_SHOW, isAgree)
    }

    /**
     * This one is kept as an Int, and an unset key reads as 0.
     */
    fun getconfigShowDialog(): Int {
        return PreferenceUtil.getIntValue(XiaoZhuoApplication.instance as Context, KEY_IS_CONFIG_SHOW, 0)
    }

    //on通知栏权限
    fun isOpenNotify(): Boolean {
        // The notify, noise and vibrate getters all default to true, so on a fresh install all
        // three read as on.
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_NOTIFY_SHOW, true)
    }
    fun setOpenNotify(isOpen: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_NOTIFY_SHOW, isOpen)
    }

    //on静音模式
    fun isOpenNoise(): Boolean {
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_NOISE_SHOW, true)
    }
    fun setOpenNoise(isNoise: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_NOISE_SHOW, isNoise)
    }

    //on震动
    fun isOpenVibrates(): Boolean {
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_VIBRATES_SHOW, true)
    }
    fun setOpenVibrates(isVibrates: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_VIBRATES_SHOW, isVibrates)
    }

    /**
     * 礼物赠送时是否弹框提示确认
     */
    fun isShowGiftConfirm(): Boolean {
        // Defaults to true, so the confirm prompt counts as enabled until false is stored.
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_SHOW_GIFT_CONFIRM_DIALOG, true)
    }

    fun setShowGiftConfirm(isShowGiftConfirm: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_SHOW_GIFT_CONFIRM_DIALOG, isShowGiftConfirm)
    }

    fun setShowCreateFeedDialogDesc(isShowCreateFeedDesc: Boolean) {
        PreferenceUtil.setBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_SHOW_CREATEFEED_DIALOG, isShowCreateFeedDesc)
    }

    fun isShowCreateFeedDesc(): Boolean {
        // Unlike the gift confirm flag, this one defaults to false.
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_IS_SHOW_CREATEFEED_DIALOG, false)
    }

    fun getWelcomeVideoPath(): String? {
        // An unset path reads as "_", not as an empty string, and the result stays nullable
        // because no !! is applied here.
        return PreferenceUtil.getStringValue(XiaoZhuoApplication.instance as Context, KEY_WELCOME_VIDEO_PATH, "_")
    }

    fun setWelcomeVideoPath(videoPath: String) {
        PreferenceUtil.setStringValue(XiaoZhuoApplication.instance as Context, KEY_WELCOME_VIDEO_PATH, videoPath)
    }

    fun isWelcomeVideoQuiet(): Boolean {
        // Defaults to true, so the welcome video counts as quiet until false is stored.
        return PreferenceUtil.getBooleanValue(XiaoZhuoApplication.instance as Context, KEY_WELCOME_VIDEO_QUIET, true)
    }

    fun setWelcomeVideoQuiet(isWelcomeVideoQuiet: Boolean) {
        PreferenceUtil.setBooleanValue(
            XiaoZhuoApplication.instance as Context,
            KEY_WELCOME_VIDEO_QUIET,
            isWelcomeVideoQuiet
        )
    }

    /**
     * Writes the flag that isShowReleaseShowDialog reads.
     */
    fun setShowReleaseDialog(isShowReleaseDialog: Boolean) {
        PreferenceUtil.setBooleanValue(
            XiaoZhuoApplication.instance as Context,
            KEY_IS_SHOW_RELEASE_DIALOG,
            isShowReleaseDialog
        )
    }

}
