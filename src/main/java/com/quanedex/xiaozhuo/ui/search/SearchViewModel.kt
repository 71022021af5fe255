/*
 * Holds the state behind a user search list and a comment thread: it sends search, follow, hi-five
 * and comment requests through the models and publishes the results into LiveData fields that the
 * screen observes. Search results and top-level comments are paged by appending each returned page
 * to the list already held in searchData or commentList. That list is cleared when the page is 1,
 * and the same list object is published again. Replies are paged per comment through mapP and are
 * handed back through a callback rather than LiveData. Created and deleted comments are patched
 * into commentList in place instead of reloading it.
 */
package com.quanedex.xiaozhuo.ui.search

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.home.HomeModel
import com.quanedex.xiaozhuo.ui.homevideo.bean.CreateHiFiveBean
import com.quanedex.xiaozhuo.ui.homevideo.bean.HiFiveUserBean
import com.quanedex.xiaozhuo.ui.inspiration.DeleteCommentEvent
import com.quanedex.xiaozhuo.ui.inspiration.InspirationModel
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItem
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.CommentItemData
import com.quanedex.xiaozhuo.utils.params.PublicParams
import io.reactivex.subscribers.ResourceSubscriber
import org.greenrobot.eventbus.EventBus

class SearchViewModel(application : Application) : BaseViewModel(application){
    private val mModel: SearchModel by lazy { ModelManager.getModel(SearchModel::class.java) }
    /**
     * The one subscription this class keeps itself. requestsearchData disposes it before starting
     * a new search, so a late response for an older query is no longer delivered and cannot append
     * to the list.
     */
    private var b: ResourceSubscriber<ResponseBean<NewSearchBean>>?=null
    /**
     * Overwritten by every search response, failed ones included, with whatever tips the response
     * carries, which may be null.
     */
    var tips:Tips?=null
    /**
     * Starts as an empty ArrayList so that the cast to MutableList in requestsearchData can clear
     * it and add to it in place.
     */
    val searchData: MutableLiveData<List<Search>> by lazy {
        MutableLiveData<List<Search>>().apply {
            value = arrayListOf()
        }
    }
    val followData:MutableLiveData<FollowBean> by lazy {
        MutableLiveData<FollowBean>()
    }
    val hiFiveUserData: MutableLiveData<ResponseBean<HiFiveUserBean>> by lazy {
        MutableLiveData<ResponseBean<HiFiveUserBean>>()
    }
    internal val homeModel: HomeModel by lazy { ModelManager.getModel(HomeModel::class.java) }
    val createhiFive: MutableLiveData<ResponseBean<CreateHiFiveBean>> by lazy {
        MutableLiveData<ResponseBean<CreateHiFiveBean>>()
    }

    /**
     * The next page to request, starting at 1. requestSearchDataForFirst and requestComments with
     * isFirst reset it, and each successful response raises it by one.
     */
    var p: Int = 1//分页
    var size: Int = 20//分页 每页大小
    var topicId="" //话题id
    private var commentType="2" // 评论类型

    /**
     * Maps a comment id to the next reply page to request for it. The entry is never removed here,
     * so expanding the same comment again resumes after the last page loaded.
     */
    val mapP = HashMap<String, Int>() //每个comment的reply 当前页码
    /**
     * Built as an empty ArrayList so that the later casts to MutableList and the in-place inserts
     * and removals have a list to work on.
     */
    val commentList: MutableLiveData<List<CommentItem>> by lazy {
        val commentItems= MutableLiveData<List<CommentItem>>()
        commentItems.value = arrayListOf()
        commentItems
    }
    private val sizeReply: Int = 10//评论reply分页 每页大小
    val createSuccessIsComment = MutableLiveData<Boolean>() // 发送评论刷新、标记
    var commentEmptyText: String?=null //评论默认文案
    var defaultHintText: String?=null // 评论框 默认文本

    /**
     * Resetting p to 1 makes the callback clear the held results before adding the first page of
     * the new query.
     */
    fun requestSearchDataForFirst(value: String){
        p=1
        requestsearchData(value)
    }

    fun requestsearchData(value: String){
        b?.dispose()
        b=mModel.getSearchData(searchParams(value,p),object :ICallBack.CallBackImpl<ResponseBean<NewSearchBean>>(){
            override fun onNext(t: ResponseBean<NewSearchBean>?) {
                val searchDatas=searchData.value as MutableList<Search>?
                tips=t?.data?.tips
                if (t!=null&&t.error_code == 0&&t.data!=null){
                    if (p==1){
                        searchDatas!!.clear()
                    }
                    // Example: p=1 with 20 results clears the list, adds 20 and leaves p at 2, so
                    // the next call appends page 2. An empty page 1 instead publishes the empty
                    // response list and raises mDataNull. An empty later page only closes
                    // load-more.
                    if (t.data?.list?.size!!>0){
                        searchDatas!!.addAll(t.data?.list!!)
                        update(searchData, searchDatas)
                    }else{
                        update(mCloseLoadMore, true)
                        if (p==1){
                            update(searchData,t.data!!.list)
                            update(mDataNull,true)
                        }
                    }
                    // p advances after every page that came, empty ones too, so a refused page is
                    // asked for again. The same p is also the page counter for requestComments, so
                    // search and comment paging share one counter.
                    p++
                }else{
                    // On failure, p is left unchanged, so the next call asks for the same page
                    // again.
                    update(mToastString, t?.message.orEmpty())
                }
            }
        })
    }
    /**
     * Uses the search text as nick_name, adds the given page, and writes the page size as a
     * literal 20 rather than reading the size field.
     */
    private fun searchParams(params: String,p : Int):Map<String,String>{
        val params1=PublicParams.getParamsMap()
        params1["nick_name"]=params
        params1["p"]=p.toString()
        params1["size"]="20"
        return params1
    }

    /**
     * The response is posted to followData as it comes, with no error_code check.
     */
    fun requestFollow(type:String,handle_account_id:String){
        makeRequest(mModel.getFollowData(followParams(type,handle_account_id),object :ICallBack.CallBackImpl<FollowBean>(){
            override fun onNext(t: FollowBean?) {
                update(followData,t!!)
            }
        }))
    }
    private fun followParams(type:String,handleAccountId:String):Map<String,String>{
        val params=PublicParams.getParamsMap()
        params["type"]=type
        params["handle_account_id"]=handleAccountId
        return params
    }
    /**
     * 获取打招呼用户数据
     */
    fun getHiFiveUserData(hi_account_id:String){
        makeRequest(homeModel.getHiFiveUserData(hiFiveUserParams(hi_account_id), object : ICallBack.CallBackImpl<ResponseBean<HiFiveUserBean>>() {
            override fun onNext(t: ResponseBean<HiFiveUserBean>?) {
                // Only a successful response that carries data reaches hiFiveUserData; anything
                // else shows the server message as a toast.
                if (t!=null&&t.data != null&&t.error_code == 0) {
                    update(hiFiveUserData, t)
                }else {
                    update(mToastString, t?.message.orEmpty())
                }
            }
        }))
    }
    private fun hiFiveUserParams(hiAccountId:String):Map<String,String>{
        val map=PublicParams.getParamsMap()
        map["hi_account_id"]=hiAccountId
        return map
    }
    /**
     * 发送hi打招呼
     */
    fun sendHiFive(hi_type: String,hi_account_id:String){
        val map=PublicParams.getParamsMap()
        map["hi_account_id"]=hi_account_id
        map["hi_type"]=hi_type
        makeRequest(homeModel.sendHiFive(map, object : ICallBack.CallBackImpl<ResponseBean<CreateHiFiveBean>>() {
            override fun onNext(t: ResponseBean<CreateHiFiveBean>?) {
                // createhiFive changes only on error_code 0, but the message toast below is shown
                // for every response, success included.
                if (t != null && t.error_code == 0) {
                    update(createhiFive,t)
                }
                update(mToastString,t?.message.orEmpty())
            }
        }))
    }


    /*评论  start ---------------------------------------------*/

    fun requestComments(isFirst:Boolean,id:String){
        // Kept so that deleteComment can tell a deleted comment from deletion of the topic itself.
        topicId=id
        if (isFirst) p=1
        val params=PublicParams.getParamsMap()
        params["p"]=p.toString()
        params["size"]=size.toString()
        params["topic_id"]=topicId
        // Uses the class-level commentType, which is "2". createComment takes its own commentType
        // argument instead.
        params["comment_type"]=commentType
        makeRequest(
                homeModel.getCommentByTopicId(params, object :ICallBack.CallBackImpl<ResponseBean<CommentItemData>>(){
                    override fun onNext(t: ResponseBean<CommentItemData>?) {
                        if (t!=null&&t.error_code == 0){
                            val commentItems = commentList.value as MutableList<CommentItem>?
                            if (p==1){
                                commentItems!!.clear()
                            }
                            // Example: isFirst with p=1 clears the list, moves p to 2 and adds
                            // page 1, so the next non-first call requests page 2.
                            p++
                            commentItems!!.addAll(t.data!!.list)
                            commentEmptyText=t.data!!.empty_text
                            defaultHintText=t.data!!.default_hint

                            update(commentList, commentItems)

                            // An empty page still updates the empty and hint texts and republishes
                            // the list; it only adds the close-load-more signal.
                            if (t.data!!.list.isEmpty()) {
                                update(mCloseLoadMore, true)
                            }
                        }

                    }
                })
        )
    }



    /**
     * 获取评论下 回复列表
     */
    fun requestReplies(commentId: String,func:(nextIsNotZero:Boolean,replies:List<CommentItem>)->Unit){
        val params = PublicParams.getParamsMap()
        // The first request for a comment records page 1 for it. Later requests reuse the stored
        // page.
        if (mapP.containsKey(commentId)) {
            params["p"]=mapP[commentId].toString()
        }else{
            mapP[commentId]=1
            params["p"]=1.toString()
        }
        params["size"]=sizeReply.toString()
        params["comment_id"]=commentId

        makeRequest(homeModel.getReplyByCommentId(params,object :ICallBack.CallBackImpl<ResponseBean<CommentItemData>>(){
            override fun onNext(t: ResponseBean<CommentItemData>?) {
                if (t!=null&&t.error_code ==0){
                    // The page advances only on success, so a failed request is retried on the
                    // same page.
                    mapP[commentId]=mapP[commentId]!!+1
                    // next equal to 1 means more replies remain. The caller receives only this new
                    // page of replies and must append it itself.
                    val nextIsNotZero=t.data!!.next==1
                    func(nextIsNotZero,t.data!!.list)
                }
            }
        }))
    }

    /**
     * 创建评论
     */
    fun createComment(relationId:String, content: String,commentType:String, replyId: String?=null, toReplyId: String?=null){
        // Blank or whitespace-only content is rejected with a toast before any request is sent.
        if (content.trim().isEmpty()){
            update(mToastString,"不能发送空白留言")
            return
        }
            val params=PublicParams.getParamsMap()
            params["relation_id"]=relationId
            params["content"]=content
            params["comment_type"]=commentType
            // reply_id and to_reply_id are sent only when given, so a top-level comment omits
            // both.
            if (replyId!=null){
                params["reply_id"]=replyId
            }
            if (toReplyId!=null){
                params["to_reply_id"]=toReplyId
            }

        makeRequest(homeModel.createComment(params,object :ICallBack.CallBackImpl<ResponseBean<Any>>(){
            override fun onNext(t: ResponseBean<Any>?) {
                if (t!=null&&t.error_code == 0){
                    val params=PublicParams.getParamsMap()
                    // The create response must carry a map with an "id". Otherwise the method
                    // stops without refreshing the list.
                    if(t.data !is Map<*,*> ){
                        return
                    }
                    val data = t.data as Map<*, *>
                    val commentId=data["id"] as String
                    params["comment_id"]=commentId
                    // A second request fetches the created comment by its id, so that the item
                    // shown holds the server's fields rather than only the posted content.
                    makeRequest(homeModel.getInsById(params,object :ICallBack.CallBackImpl<ResponseBean<List<CommentItem>>>(){
                        override fun onNext(t: ResponseBean<List<CommentItem>>?) {
                            if (t!=null&&t.error_code ==0){
                                if (t.data!!.isNotEmpty()){
                                    val comment=t.data!![0]
                                    val list=commentList.value!! as MutableList<CommentItem>
                                    // reply_id "0" marks a top-level comment, which goes to the
                                    // head of the list. Any other value is treated as the id of a
                                    // parent in the list, and the comment is appended to that
                                    // parent's replies.
                                    if (comment.reply_id!="0"){
                                        // Counts positions until the parent's id matches. For
                                        // example, a parent in the fourth slot gives index 3.
                                        var index=0 // 找到父reply的下标
                                        for (element in list) {
                                            if (element.id == comment.reply_id) {
                                                break
                                            }
                                            ++index
                                        }
                                        val replies=list[index].replies
                                        replies!!.add(comment)
                                    }else{
                                        list.add(0, comment)
                                    }
                                    update(commentList,list)
                                    update(createSuccessIsComment, replyId!=null) //回复为true,评论为false
                                }
                            }
                        }
                    }))
                }else{
                    // A failed creation shows the server message as a toast.
                    update(mToastString,t!!.message)
                }
            }
        }))
    }

    /**
     * 删除评论
     */
    fun deleteComment(commentId:String){
        val params=PublicParams.getParamsMap()
        params["comment_id"]=commentId
        makeRequest(homeModel.deleteComment(params,object :ICallBack.CallBackImpl<ResponseBean<Any>>(){
            override fun onNext(t: ResponseBean<Any>?) {
                if (t!=null&&t.error_code == 0){
                    // The event is posted before the local list is edited, and it is posted
                    // whether the id belongs to a comment or to the topic.
                    EventBus.getDefault().post(DeleteCommentEvent("comment",commentId))
                    // An id equal to topicId means the topic itself was deleted. The screen is
                    // then closed through mFinishFlag instead of the list being edited.
                    if (commentId != topicId) {
                        // The labelled run lets return@loop end the whole scan at the first match.
                        // The scan stops right after a removal, so iteration does not continue
                        // over a list that has just changed. A matching top-level comment is
                        // removed from commentList; otherwise a match is looked for in each
                        // comment's replies.
                        run loop@{
                            commentList.value!!.forEach { comment ->
                                if (comment.id != commentId) {
                                    val replies = comment.replies
                                    if (!replies.isNullOrEmpty()) {
                                        replies.forEach { reply ->
                                            if (reply.id == commentId) {
                                                comment.replies!!.remove(reply)
                                                return@loop
                                            }
                                        }

                                    }
                                } else {
                                    (commentList.value!! as MutableList<CommentItem>).remove(comment)
                                    return@loop
                                }
                            }
                        }
                        // The same list object is republished so that observers are notified, even
                        // if no item matched.
                        update(commentList, commentList.value!!)
                    } else { //如果删除的是动态 关闭页面
                        update(mFinishFlag, true)
                    }
                }
            }
        }))
    }

    /**
     * 删除动态
     */
    fun deleteFeed(topicId: String) {
        val params=PublicParams.getParamsMap()
        params["id"]=topicId

        // Gets InspirationModel from ModelManager on each call rather than using homeModel. A
        // successful response triggers no change here.
        val model = ModelManager.getModel(InspirationModel::class.java)
        makeRequest(model.deleteIns(params,object :ICallBack.CallBackImpl<ResponseBean<Any>>(){
            override fun onNext(t: ResponseBean<Any>?) {
                if (t!=null&&t.error_code == 0){
                }

            }
        }))
    }



    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Only the search subscription is disposed here; requests passed to makeRequest are not
        // tracked in this class.
        b?.dispose()
    }
}
