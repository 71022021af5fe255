/*
 * Declares the Retrofit endpoints for fetching an invoice's detail and emailing it, each returning
 * a Flowable of ResponseBean.
 */
package com.quanedex.xiaozhuo.ui.invoice

import com.quanedex.framework.data.model.ResponseBean

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface InvoiceApi {




        @GET("/api/v1/invoice/get_detail")
        @Headers("url_name:v")
        fun getInvoiceDetail(@QueryMap params:Map<String,String>): Flowable<ResponseBean<InvoiceData>>


        /**
         * The POST also sends its parameters as a query map rather than a body.
         */
        @Headers("url_name:v")
        @POST("/api/v1/invoice/send_email")
        fun sendEmail(@QueryMap params:Map<String,String>): Flowable<ResponseBean<Any?>>

}
