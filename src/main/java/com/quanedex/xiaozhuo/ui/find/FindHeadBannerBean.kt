/*
 * Response body of FindApi.getFindHeadBannerData: a Data payload plus error_code and message, all
 * nullable.
 */
package com.quanedex.xiaozhuo.ui.find

data class FindHeadBannerBean(
        var data: Data? = null,
        var error_code: Int? = null,
        var message: String? = null)
