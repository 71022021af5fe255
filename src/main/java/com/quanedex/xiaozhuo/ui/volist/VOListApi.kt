/*
 * Retrofit declaration of the GET drink series list call, sending the given map as query
 * parameters and the fixed header, returning an RxJava Flowable.
 */
package com.quanedex.xiaozhuo.ui.volist

import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface VOListApi
{
    @GET("/api/v1/goods/drink_series_list")
    @Headers("url_name:v")
    fun getVOListData(@QueryMap map: Map<String, String>): Flowable<ResponseBean<DrinkListBean>>
}
