/*
 * Sets SchemeUtil's static configuration before each test: the prefix, the params key, the url
 * key, the web page class and a map from key to filter class name. It then checks how
 * openWebViewOrScheme routes. A scheme URL with a known key should reach its filter with the JSON
 * params decoded. An unknown key or params that are not JSON should reach no filter. A web address
 * should start the web page activity with the url and the toolbar flag as extras.
 */
package com.quanedex.framework

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.scheme.SchemeUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The map holds only a class name, so SchemeUtil creates the instance that runs. The companion
 * field is how the test sees what that instance received.
 */
class RecordingFilter : ISchemeFilter {
    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Missing params are recorded as an empty object, so a call without params still counts as
        // a call, distinct from the null set in setUp.
        last = paramObj ?: JSONObject()
    }

    companion object {
        var last: JSONObject? = null
    }
}

/**
 * Serves only as the class named in the started intent; the test checks the intent's class name
 * and never runs the activity.
 */
class PlainWebActivity : BaseActivity() {
    override fun getLifecycleObserver(): LifecycleObserver? = null
    override fun getViewPage() = R.layout.layout_toast_view
    override fun initPage() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class SchemeUtilTest {
    private val app = RuntimeEnvironment.getApplication() as FrameworkTestApp

    @Before
    fun setUp() {
        SchemeUtil.setSchemeUrlPrefix("xiaozhuo://")
        SchemeUtil.setSchemeKeyParams("json_params")
        SchemeUtil.setUrlKeyParams("url")
        SchemeUtil.setWebViewClass(PlainWebActivity::class.java)
        // The tests expect the text between the prefix and the first dot of the URL to pick the
        // entry here.
        SchemeUtil.schemeMap = mapOf("goods" to RecordingFilter::class.java.name)
        RecordingFilter.last = null
    }

    @Test
    fun schemeUrlReachesItsFilterWithTheDecodedParams() {
        // The json_params value is URL-encoded; decoded, it is an object whose goods_id is 12.
        SchemeUtil.openWebViewOrScheme(app, "xiaozhuo://goods.xiaozhuo?json_params=%7B%22goods_id%22%3A12%7D")
        assertEquals(12, RecordingFilter.last!!.getInt("goods_id"))
    }

    @Test
    fun unknownKeyOrBadParamsOpenNothing() {
        SchemeUtil.openWebViewOrScheme(app, "xiaozhuo://nothing.xiaozhuo?json_params=%7B%7D")
        // The second call uses a known key, but its params are not JSON. Both calls are expected
        // to return without throwing and to leave the recorded params null.
        SchemeUtil.openWebViewOrScheme(app, "xiaozhuo://goods.xiaozhuo?json_params=not-json")
        assertNull(RecordingFilter.last)
    }

    @Test
    fun webAddressOpensTheWebViewPage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The last argument is expected to arrive as the is_show_toolbar extra.
        SchemeUtil.openWebViewOrScheme(activity, "https://example.org/page", null, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlainWebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://example.org/page", intent.getStringExtra("url"))
        assertEquals(1, intent.getIntExtra("is_show_toolbar", 0))
    }
}
