/*
 * Turns the service interface S into a dynamic proxy whose methods either become Flowables of
 * parsed WebSocket messages or real Retrofit calls. Retrofit calls are produced by building the
 * internal retrofit2.ServiceMethod and OkHttpCall through reflection. construct() has to run
 * before mService is used, since that is where the proxy is created from getService(). Request
 * helpers pass each result through emitData, which reads error_code, message and data from the
 * result's JSON form and gives them to the shared static mCodeProcessor. requestFile writes a
 * ResponseBody to disk off the main thread and reports to a callback on the main thread.
 */
package com.quanedex.framework.base

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quanedex.framework.data.model.BaseModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.net.netclient.RetrofitClient
import com.quanedex.framework.data.net.webscoket.MessageReceiver
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import com.quanedex.framework.data.net.webscoket.WebSocketResponse
import com.quanedex.framework.download.DownloadInfo
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.GsonUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.ResourceSubscriber
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

abstract class BaseModelImpl<S : Any> : BaseModel<S>() {
    companion object {
        /**
         * Lives in the companion, so every subclass shares one processor; while it is null,
         * emitData skips processing but still emits each result.
         */
        var mCodeProcessor: ErrorCodeProcessor? = null
    }

    override fun construct() {
        mService = create(getService())
    }

    protected fun <T : Any> request(
        request: Flowable<T>,
        callBack: ICallBack<T>?
    ): ResourceSubscriber<T> {
        // Passes the result-checking transformer and an identity converter to the four-argument
        // overload inherited from BaseModel.
        return request<T, T, T>(request, dataGetter(), dataConvert(), callBack)
    }

    /**
     * The JVM name keeps this extension apart from the two-argument request above, because both
     * would otherwise compile to request(Flowable, ICallBack).
     */
    @JvmName("requestOf")
    protected fun <T : Any> Flowable<T>.request(callBack: ICallBack<T>?): ResourceSubscriber<T> =
        request(this, callBack)

    private fun <T : Any> dataGetter(): FlowableTransformer<T, T> {
        return FlowableTransformer {
            // flatMap runs every upstream item through emitData, so an exception thrown while
            // inspecting one item becomes an error on the whole stream.
            it.flatMap {
                emitData(it)
            }
        }
    }

    internal fun <T : Any> emitData(t: T): Flowable<T> {
        return Flowable.create(FlowableOnSubscribe<T> { emitter ->
            try {
                val gson = Gson()
                val json = gson.toJson(t)
                val resultObject = JSONObject(json)
                // A missing or JSON-null error_code counts as 0. For example, "401" becomes 401
                // through toString().toInt(), while a non-numeric code throws
                // NumberFormatException, which is caught below and sent as onError.
                val code = if (!resultObject.isNull("error_code")) {
                    resultObject.get("error_code")
                } else {
                    0
                }

                val msg = if (!resultObject.isNull("message")) {
                    resultObject.get("message")
                } else {
                    ""
                }

                // A missing data field reaches the processor as an empty string, not as null.
                val data = if (!resultObject.isNull("data")) {
                    resultObject.get("data")
                } else {
                    ""
                }

                mCodeProcessor?.process(code.toString().toInt(), msg.toString(), data)
                // The original object is emitted unchanged, whatever the processor did, as long as
                // process did not throw.
                emitter.onNext(t)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }

    private fun <T : Any> dataConvert(): Function<T, T> {
        return Function {
            it
        }
    }

    protected fun requestFile(
        request: Flowable<ResponseBody>,
        callBack: ICallBack<DownloadInfo>?, filePath: String
    ): ResourceSubscriber<DownloadInfo> {
        // The download and the file write run on the IO scheduler, and observeOn moves every
        // callback to the Android main thread.
        return request.subscribeOn(Schedulers.io())
            .flatMap { responseBody ->
                Flowable.create(FlowableOnSubscribe<DownloadInfo> { emitter ->
                    FileUtil.createFile(filePath)
                    // writeFile receives the emitter, so progress items, completion and errors
                    // reach the subscriber only through what that method emits.
                    FileUtil.writeFile(filePath, responseBody, emitter)
                }, BackpressureStrategy.BUFFER)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceSubscriber<DownloadInfo>() {
                override fun onNext(downloadInfo: DownloadInfo) {
                    callBack?.onDownloadProgress(downloadInfo)
                }

                override fun onError(t: Throwable) {
                    // The callback gets t.toString(), which carries the exception class name along
                    // with its message.
                    callBack?.onError(t.toString())
                }

                override fun onComplete() {
                    callBack?.onDownloadFinish()
                }
            })
    }

    private fun create(api: Class<S>): S {
        // These checks reject the same declarations that Retrofit's own create rejects.
        if (!api.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        if (api.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
        return Proxy.newProxyInstance(
            api.classLoader, arrayOf(api),
            object : InvocationHandler {

                override fun invoke(proxy: Any?, method: Method, args: Array<Any>?): Any? {
                    // If the method is a method from Object then defer to normal invocation.
                    if (method.declaringClass === Any::class.java) {
                        // Object methods run on the model instance, not on the proxy, so equals,
                        // hashCode and toString behave as they do for this BaseModelImpl.
                        return method.invoke(this@BaseModelImpl, *(args ?: emptyArray()))
                    }

                    if (method.isAnnotationPresent(WebSocketReceive::class.java)) {
                        val targetEvent = method.getAnnotation(WebSocketReceive::class.java).value
                        // Flowable<WebSocketResponse<Data>> -> WebSocketResponse<Data> -> Data
                        val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
                        // This assumes the return type is Flowable<WebSocketResponse<X>> with X a
                        // plain class; a generic X such as List<Foo> fails this cast with
                        // ClassCastException.
                        val dataType = (type as ParameterizedType).actualTypeArguments[0] as Class<*>
                        return getReceiver<Any>(targetEvent, dataType)
                    }

                    // The ServiceMethod is built once per interface method and then reused from
                    // the cache.
                    val serviceMethod = loadServiceMethod(method)
                    val okHttpCallClass = Class.forName("retrofit2.OkHttpCall")
                    val serviceMethodClass = Class.forName("retrofit2.ServiceMethod")
                    val declaredConstructor =
                        okHttpCallClass.getDeclaredConstructor(
                            serviceMethodClass,
                            arrayOf<Any>()::class.java
                        )
                    declaredConstructor.isAccessible = true
                    // args is null for methods without parameters and is passed through as it
                    // stands.
                    val okHttpCall = declaredConstructor.newInstance(serviceMethod, args)
                    val adapt = serviceMethodClass.getDeclaredMethod("adapt", Call::class.java)
                    adapt.isAccessible = true
                    // adapt applies Retrofit's configured call adapter, so the returned object is
                    // whatever that adapter produces for this method's return type.
                    return adapt.invoke(serviceMethod, okHttpCall)
                }
            }) as S
    }

    private val mServiceMethodCache = ConcurrentHashMap<Method, Any>()

    private fun loadServiceMethod(method: Method): Any? {
        // Double-checked lookup: a cache hit takes no lock, and the recheck inside the lock keeps
        // two threads from both building the same ServiceMethod.
        var result: Any? = mServiceMethodCache[method]
        if (result != null) return result

        synchronized(mServiceMethodCache) {
            result = mServiceMethodCache[method]
            if (result == null) {
                result = generateServiceMethod(method)
                mServiceMethodCache[method] = result!!
            }
        }
        return result
    }

    // Builds a retrofit2.ServiceMethod through reflection, its builder is not public
    private fun generateServiceMethod(method: Method): Any {
        val builderClass = Class.forName("retrofit2.ServiceMethod\$Builder")
        val constructor =
            builderClass.getDeclaredConstructor(Retrofit::class.java, Method::class.java)
        constructor.isAccessible = true
        // The shared RetrofitClient instance supplies the base URL, converters and call adapters
        // used by every generated method.
        val builder = constructor.newInstance(RetrofitClient.getInstance(), method)
        val build = builderClass.getDeclaredMethod("build")
        build.isAccessible = true
        return build.invoke(builder)
    }

    private fun <T> getReceiver(targetEvent: String, dataType: Class<*>): Flowable<WebSocketResponse<T>> {
        // One id is used both to register the receiver and to unregister it, on error or on
        // cancel.
        val uuid = UUID.randomUUID().toString()
        return Flowable.create(FlowableOnSubscribe<WebSocketResponse<T>> { emitter ->
            val receiver = object : MessageReceiver(targetEvent) {
                override fun onMessage(msg: String) {
                    try {
                        // Swap the type argument of WebSocketResponse<String> for the requested data type
                        val type = object : TypeToken<WebSocketResponse<String>>() {}.type
                        val parameterizedType2 = type as ParameterizedType
                        // Writes over Gson's internal type-argument array so that data is parsed
                        // as dataType rather than String. A new TypeToken is created for each
                        // message, so the change stays local to that message.
                        val declaredField = parameterizedType2.javaClass.getDeclaredField("typeArguments")
                        declaredField.isAccessible = true
                        val actualTypeArguments = declaredField.get(parameterizedType2) as Array<Type>
                        actualTypeArguments[0] = dataType
                        val data: WebSocketResponse<T> = GsonUtils.fromJson(msg, type)
                        emitter.onNext(data)
                    } catch (e : Exception) {
                        // On a parse failure the receiver is removed before the error is sent, so
                        // no later messages reach the stream that has already failed.
                        WebSocketManager.getInstance().unregisterReceiver(uuid)
                        emitter.onError(e)
                    }
                }
            }

            // The receiver is registered only when the Flowable is subscribed, not when
            // getReceiver is called.
            WebSocketManager.getInstance().registerReceiver(uuid, receiver)
        }, BackpressureStrategy.BUFFER).doOnCancel {
            WebSocketManager.getInstance().unregisterReceiver(uuid)
        }
    }
}
