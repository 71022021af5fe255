/*
 * Wraps one non-null MemberActionAlert, so callers need no null check on it.
 */
package com.quanedex.xiaozhuo.ui.freeadmission

data class SpecialIdetityBean(val member_action_alert: MemberActionAlert)
