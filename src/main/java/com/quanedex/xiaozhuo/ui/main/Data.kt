/*
 * Holds optional settings for the main screen as mutable nullable properties that all default to
 * null, so any field may be absent. Most are strings; the rest are nested alert, protocol, upgrade
 * and login-background objects plus two integers.
 */
package com.quanedex.xiaozhuo.ui.main

import java.io.Serializable

/**
 * Java serialization of an instance also writes any non-null nested objects, so those types must
 * be Serializable too.
 */
data class Data(
    var alert_info: AlertInfo? = null,
    var apply_url: String? = null,
    var know_url: String? = null,
    var watch_report_seconds: Int? = null,
    var logout_url: String? = null,
    var member_apply_url: String? = null,
    var registration_protocol_url: String? = null,
    var privacy_protocol_url: String? = null,
    var login_font_color: Int? = null,
    var member_dues_url: String? = null,
    var know_privilege_text: String? = null,
    var know_privilege_url: String? = null,
    var protocol_info: PrivacyData? = null,
    var upgrade_info: UpgradeInfo? = null,
    var login_background_image: LoginBgImage? = null,
    var cart_desc: String? = null
): Serializable
