package com.quanedex.xiaozhuo.ui.friendrequest

/**
 * The same shape describes either an applicant or a person to add. account_id, unread and
 * personal_link have no default and must be given.
 */
data class FriendRequest (
/**申请人的ID
 * 或想添加的人的ID
 */
    var account_id:Long,
    /**申请人昵称
     * 或想添加的人的昵称
     * **/
    var nick_name:String? = null,
    /***申请人头像
     * 或想添加的人的头像
     * ***/
    var avatar_path:String? = null,
    /***申请人公司
     * 或想添加的人的公司
     * **/

    var company:String? = null,
    /***申请人职位
     * 或想添加的人的职位
     * **/

    var job:String? = null,
    /***未读申请
     * **/
    var unread:String,
    /***申请人职业身份
     * 或想添加的人的职业身份
     * **/

    var position:String? = null,
    /***申请的状态
     * 或想添加的人的申请状态
     * **/

    var apply_status:RelationStatus? = null,
    /***申请的时间描述
     * 或想添加的人的申请时间描述
     * **/

    var time_text:String? = null,
    /***申请时间
     * 或想添加的人的申请时间
     * **/

    var apply_ctime:String? = null,
    /***申请人的连接
     * 或想添加的人的连接
     * **/
    var personal_link:String


        )
