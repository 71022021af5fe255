/*
 * Declares the Retrofit endpoints for the address service, each returning a Flowable of its
 * response bean. Every call, including the POSTs, sends its parameters from the map as URL query
 * entries and carries a url_name header with value v.
 */
package com.quanedex.xiaozhuo.ui.address

import com.quanedex.xiaozhuo.ui.address.bean.AddressBean
import com.quanedex.xiaozhuo.ui.address.bean.CrerateAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.DefaultAddressBean
import com.quanedex.xiaozhuo.ui.address.bean.UpdateAddressBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface AddressApi {
    @JvmSuppressWildcards
    @Headers("url_name:v")
    @POST("/api/v1/address/create")
    fun getCrerateAddress(@QueryMap params: Map<String, String>): Flowable<CrerateAddressBean>

    @JvmSuppressWildcards
    @Headers("url_name:v")
    @POST("/api/v1/address/update")
    fun getUpdateAddress(@QueryMap params: Map<String, String>): Flowable<UpdateAddressBean>

    @JvmSuppressWildcards
    @GET("/api/v1/address/get_list")
    @Headers("url_name:v")
    //全部地址
    fun getAddressList(@QueryMap params: Map<String, String>): Flowable<AddressBean>

    @JvmSuppressWildcards
    @Headers("url_name:v")
    @POST("/api/v1/address/set_default_address")
    //设置默认地址
    fun getDefaultAddress(@QueryMap params: Map<String, String>): Flowable<DefaultAddressBean>

    /**
     * Delete shares DefaultAddressBean with the set-default call.
     */
    @JvmSuppressWildcards
    @Headers("url_name:v")
    @POST("/api/v1/address/delete")
    //删除地址
    fun getDeteteAddress(@QueryMap params: Map<String, String>): Flowable<DefaultAddressBean>
}
