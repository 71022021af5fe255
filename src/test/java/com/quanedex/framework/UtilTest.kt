/*
 * Checks TimeUtil's duration and relative-date texts, and that PreferenceUtil stores string, int
 * and boolean values and returns the default for a key that was never set.
 */
package com.quanedex.framework

import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.util.PreferenceUtil
import com.quanedex.framework.util.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class UtilTest {
    @Test
    fun msecToTimeSplitsHoursMinutesAndSeconds() {
        // A negative duration gives all zeros, and 9,999 ms becomes 9 seconds, so the value is
        // truncated, not rounded.
        assertEquals("00:00:00", TimeUtil.msecToTime(-5))
        assertEquals("00:00:09", TimeUtil.msecToTime(9_999))
        assertEquals("00:02:05", TimeUtil.msecToTime(125_000))
        // Hours are not wrapped at 24: 93,725 s is 26 h (93,600 s) plus 125 s, which gives 2 min 5
        // s.
        assertEquals("26:02:05", TimeUtil.msecToTime(93_725_000))
    }

    @Test
    fun formatForShowByElapsedTime() {
        val now = System.currentTimeMillis()
        // The expected text depends on elapsed time. Under a minute gives a fixed word. 5 min 1 s
        // gives 5 whole minutes, and 119 min gives 1 hour, so both round down. 26 hours is
        // expected to start with a fixed day prefix followed by a space.
        assertEquals("刚刚", TimeUtil.formatForShow(Date(now - 30_000)))
        assertEquals("5分钟之前", TimeUtil.formatForShow(Date(now - 5 * 60_000 - 1000)))
        assertEquals("1小时之前", TimeUtil.formatForShow(Date(now - 119 * 60_000)))
        assertEquals(true, TimeUtil.formatForShow(Date(now - 26 * 3_600_000L))!!.startsWith("昨天 "))
        // The cast selects the Long overload, which returns null for null.
        assertEquals(null, TimeUtil.formatForShow(null as Long?))
    }

    @Test
    fun preferencesKeepValuesAndFallBackToDefaults() {
        val context = RuntimeEnvironment.getApplication() as FrameworkTestApp
        // The key has not been written yet in this test, so the default comes back.
        assertEquals("none", PreferenceUtil.getStringValue(context, "token", "none"))
        PreferenceUtil.setStringValue(context, "token", "abc")
        PreferenceUtil.setIntValue(context, "count", 3)
        PreferenceUtil.setBooleanValue(context, "first", false)
        assertEquals("abc", PreferenceUtil.getStringValue(context, "token", "none"))
        assertEquals(3, PreferenceUtil.getIntValue(context, "count", 0))
        assertFalse(PreferenceUtil.getBooleanValue(context, "first", true))
    }
}
