/*
 * Follows a request from a Retrofit interface through BaseModelImpl and ModelManager to an
 * ICallBack, using the loopback server that TestNet sets up. Before each test a static code
 * processor is installed that records every code and message pair it sees and throws for code 500.
 * fetch queues a reply, calls the model, runs the main looper until a callback fires, and checks
 * that the id reached the query. The tests expect a normal reply to pass through the processor and
 * arrive at onNext, and a processor exception to arrive at onError. ModelManager is expected to
 * hand out one instance per class.
 */
package com.quanedex.framework

import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.base.ErrorCodeProcessor
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import io.reactivex.Flowable
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

data class Item(val name: String)

interface ItemApi {
    /**
     * The url_name value "v" selects the host from NetConfig.urlMap, which TestNet points at the
     * mock server.
     */
    @Headers("url_name:v")
    @GET("/api/v1/item")
    fun item(@QueryMap params: Map<String, String>): Flowable<ResponseBean<Item>>
}

class ItemModel : BaseModelImpl<ItemApi>() {
    override fun getService(): Class<ItemApi> = ItemApi::class.java
    /**
     * mService comes from BaseModelImpl and is built from the interface returned by getService.
     * The id is sent as the query parameter "id", which fetch checks.
     */
    fun item(id: String, callBack: ICallBack<ResponseBean<Item>>) = request(mService.item(mapOf("id" to id)), callBack)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class BaseModelImplTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private val codes = mutableListOf<Pair<Int?, String?>>()

    @Before
    fun setUp() {
        TestNet.init(RuntimeEnvironment.getApplication())
        // The processor is static, so tearDown sets it back to null to keep it from reaching other
        // test classes.
        BaseModelImpl.mCodeProcessor = ErrorCodeProcessor { code, message, _ ->
            codes += code to message
            // Throwing here is how the failure test makes processing fail. Its message "refused"
            // is expected to show up in the onError text.
            if (code == 500) throw org.json.JSONException("refused")
        }
    }

    @After
    fun tearDown() {
        BaseModelImpl.mCodeProcessor = null
    }

    private fun fetch(body: String): Pair<ResponseBean<Item>?, String?> {
        TestNet.server.enqueue(MockResponse().setBody(body))
        var result: ResponseBean<Item>? = null
        var error: String? = null
        // The callbacks write result and error on the main looper, which await runs.
        ModelManager.getModel(ItemModel::class.java).item("7", object : ICallBack.CallBackImpl<ResponseBean<Item>>() {
            override fun onNext(data: ResponseBean<Item>?) { result = data }
            override fun onError(e: String) { error = e }
        })
        TestNet.await { result != null || error != null }
        // takeRequest runs after a callback has fired, so the request has already been recorded.
        assertEquals("7", TestNet.server.takeRequest().requestUrl.queryParameter("id"))
        return result to error
    }

    @Test
    fun serviceCallReachesTheCallbackThroughTheCodeProcessor() {
        val (bean, _) = fetch("{\"data\":{\"name\":\"juice\"},\"error_code\":4161107,\"code\":0,\"message\":\"again\"}")
        assertEquals("juice", bean!!.data!!.name)
        // The processor is expected to run exactly once, with the body's error_code rather than
        // its code field, plus its message.
        assertEquals(listOf<Pair<Int?, String?>>(4161107 to "again"), codes)
    }

    @Test
    fun processorFailureBecomesAnError() {
        val (bean, error) = fetch("{\"data\":null,\"error_code\":500,\"code\":0,\"message\":\"x\"}")
        // When the processor throws, onNext never runs.
        assertEquals(null, bean)
        assertTrue(error!!.contains("refused"))
    }

    @Test
    fun oneInstancePerModelClass() {
        assertTrue(ModelManager.getModel(ItemModel::class.java) === ModelManager.getModel(ItemModel::class.java))
    }
}
