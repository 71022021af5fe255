/*
 * Response for the apply list, with the payload, error code and message all nullable.
 */
package com.quanedex.xiaozhuo.ui.friendrequest

data class FriendRequestBean (
    var data : FriendRequestData? = null,
    var error_code : Int?=null,
    var message : String? = null

)
