/*
 * Base activity that inflates the subclass layout, records each instance in a shared stack of soft
 * references, enables left-edge swipe-back and styles the status bar, then hands off to initPage.
 * On resume and pause it keeps the application's current activity (the application is cast to
 * IActivityManager) and attaches or detaches the FloatingView. Keyboard handling has two parts:
 * touches outside the focused EditText can hide the keyboard, and a layout listener on mRootView
 * measures the visible window frame to move mFloatingView above the keyboard. Permissions follow a
 * fixed order: setPermissions queues pairs, requestPermissions asks for missing ones, and
 * onRequestPermissionsResult either succeeds, offers the settings screen, or reports denial.
 */
package com.quanedex.framework.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.R
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.ui.floatingView.FloatingView
import com.quanedex.framework.ui.progressdialog.ProgressDialog
import com.quanedex.framework.util.ToastUtil

import java.lang.ref.SoftReference

import me.imid.swipebacklayout.lib.SwipeBackLayout
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

abstract class BaseActivity : SwipeBackActivity() {
    companion object {
        /**
         * Shared by every BaseActivity instance; entries are soft references, so get() may return
         * null once collected, and null entries are skipped when finishing.
         */
        protected var activityList: MutableList<SoftReference<Activity>>? = ArrayList()//通用堆栈管理

        /**
         * 关闭所有页面
         */
        fun killActivity() {
            if (activityList != null) {
                // Removes from the front, so the oldest page finishes first; the list ends empty,
                // and each page's later onDestroy then finds no entry to remove.
                while (activityList!!.size > 0) {
                    val activity = activityList!!.removeAt(0).get()
                    activity?.finish()
                }
            }
        }

        /**
         * 关闭最近的一个页面
         */
        fun killNowActivity() {
            if (activityList != null && activityList!!.size > 0) {
                // Takes the most recently added entry, which need not be the page on top if pages
                // were added out of order.
                val activity = activityList!!.removeAt(activityList!!.size - 1).get()
                activity?.finish()
            }
        }
    }

    //xml
    var mRootView : View?=null
    //是否隐藏软键盘
    private var mhideSoftOutsideEditText = false

    /**
     * Content height from the first layout pass, used as the baseline for the floating view's
     * position when the keyboard is hidden.
     */
    private var contentHeight: Int = 0
    //悬浮窗
    var mFloatingView : View?=null
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always runs the
     * repositioning.
     */
    private var usableHeightPrevious: Int = 0

    //是否显示不要的时候自动移除
    var isNeedDisappear: Boolean = false

    //是否需要弹出去设置页开启权限的对话框
    private var isShowDialog: Boolean = false

    private var mProgressDialog : ProgressDialog?=null

    //设置悬浮窗软键盘隐藏的callback
    var funcSoftBoard : (() ->Unit)?=null

    //以下为权限申请Base封装的处理
    private val mPermissionList = mutableListOf<String>()
    /**
     * permissionsNeed and dialogTitle are parallel lists: the text at index i belongs to the
     * permission at index i.
     */
    private val permissionsNeed = mutableListOf<String>()
    private val dialogTitle = mutableListOf<String>()
    /**
     * Holds the text of the last permanently denied permission found in a result, shown by
     * showPermissionDialog.
     */
    private var dialogString = ""
    private var dialog: Dialog? = null
    /**
     * SETTING_REQUEST tags the return from the app settings screen; PERMISSIONS_REQUEST tags the
     * runtime permission request.
     */
    private val SETTING_REQUEST = 18
    private val PERMISSIONS_REQUEST = 21
    var permissionCallBack : PermissionCallBack ?= null
    var permissionDenyCallBack : PermissionCallBack ?=null
    //是否全屏显示 默认是true
    var isFullScreen = true
    //是否是黑色字体 默认是true
    var isDarkText = true
    interface PermissionCallBack{
        fun callBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Layout is set before init so that a subclass can look up its views, including mRootView,
        // in initPage.
        setContentView(getViewPage())

        addActivity(this)

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT)
        // Edge size is passed straight to the swipe-back library; only a swipe starting within it
        // on the left edge closes the page.
        getSwipeBackLayout().setEdgeSize(30)
        init()
    }

    /**
     * 设置状态栏深色浅色切换
     */
    fun setLightStatusBar(){
        // Overwrites the whole systemUiVisibility with only the light-status flag (or 0 below M),
        // so the layout-fullscreen flag set in init is dropped.
        val window = window
        val decorView = window.decorView
        var flags = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        decorView.systemUiVisibility = flags
        //5.0以上才有
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    protected fun hideSoftInputOutsideEditText(){
        mhideSoftOutsideEditText = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Views always receive the event first; keyboard hiding is decided afterwards and never
        // changes the returned value.
        val dispatched = super.dispatchTouchEvent(ev)
        var isOutsideEditTextTouch = false
        //如果开启了点击输入框以外区域隐藏软键盘
        if (mhideSoftOutsideEditText){
            if (currentFocus != null) {
                when {
                    // A down or move counts only after more than 100 ms since the press; a quick
                    // tap's down (0 ms) is ignored and its up does the hiding. Other actions such
                    // as cancel never hide.
                    ev.action == MotionEvent.ACTION_DOWN || ev.action == MotionEvent.ACTION_MOVE -> //点击和滑动事件相差时间大于100
                        isOutsideEditTextTouch = ev.eventTime - ev.downTime > 100
                    ev.action == MotionEvent.ACTION_UP ->
                        isOutsideEditTextTouch = true
                }
                if (!isOutsideEditTextTouch) {
                    return dispatched
                }
                val v = currentFocus
                // Touching inside the focused EditText keeps the keyboard open; a focused view
                // that is not an EditText always hides it.
                if (v is EditText && isTouchInsideView(ev, v)) {
                    return dispatched
                }
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
        return dispatched
    }

    private fun isTouchInsideView(ev: MotionEvent, currentFocus: View): Boolean {
        val location = intArrayOf(0, 0)
        currentFocus.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        // Bounds are exclusive on all sides: a view at (100, 200) sized 300x50 contains a touch
        // only for 100 < x < 400 and 200 < y < 250.
        return ev.x > left && ev.y > top && ev.x < left + currentFocus.width &&
            ev.y < top + currentFocus.height
    }

    private fun init(){
        // initPage runs first, so a subclass must assign mRootView, isFullScreen and isDarkText
        // there (or earlier) for the steps below to see them.
        initPage()
        if (getLifecycleObserver() != null) {
            lifecycle.addObserver(getLifecycleObserver()!!)
        }
        if (isFullScreen) {
            //沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {        //6.0
                val window = window
                // On M and later the app draws a transparent status bar and lays content under it;
                // isDarkText adds dark status-bar icons. On KitKat only the translucent flag is
                // set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                if (isDarkText)
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                else
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }

        // Registered only if mRootView is already set at this point; assigning it later adds no
        // listener. It fires on every layout pass, including keyboard show and hide.
        mRootView?.viewTreeObserver?.addOnGlobalLayoutListener {
            // 首次获取一次contentView高度
            if (isFirstGetContentHeight) {
                contentHeight = mRootView!!.height
                isFirstGetContentHeight = false
            }
            // 手动计算键盘是否显示及键盘高度
            possiblyResizeChildOfContent()

            //监听键盘出现
            funcSoftBoard?.invoke()
        }

    }

    /**
     * 统一使用ToastUtil吐司
     */
    fun showToast(msg: String?) {
        // Null, empty and whitespace-only messages are dropped without a toast.
        if (!msg.isNullOrEmpty() && !msg.isBlank()) ToastUtil.show(this, msg)
    }

    fun showLoadingDialog(){
        try {
            // An empty message leaves the dialog's current text unchanged.
            showLoadingDialog("")
        } catch (ignored:Exception){}
    }

    fun setLoadingString(message: String){
        if(message.isNotEmpty())
            // Requires a prior showLoadingDialog call; before the dialog exists this throws a
            // NullPointerException.
            mProgressDialog!!.setText(message)
    }

    fun showLoadingDialog(message: String){
        // A dialog already on screen is left as is, and the new message is not applied. One dialog
        // instance is reused across calls.
        if(mProgressDialog?.isShowing ==true)
            return
        if(mProgressDialog==null){
            mProgressDialog = ProgressDialog(this)
        }
        if(message.isNotEmpty())
            mProgressDialog?.setText(message)
        mProgressDialog?.show()
    }
    fun dismissLoadingDialog(){
        try {
            mProgressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }catch (e:Exception){

        }
    }


    protected fun addActivity(activity: Activity) {
        if (activityList == null) {
            activityList = ArrayList()
        }
        // Appended at the end, so list order is creation order.
        activityList!!.add(SoftReference(activity))
    }

    protected fun removeActivity(activity: Activity) {
        if (activityList != null) {
            // Scans from the newest entry and removes only the first match; cleared references are
            // left in the list.
            var i = activityList!!.size - 1
            while (i >= 0) {
                if (activityList!![i].get() === activity) {
                    activityList!!.removeAt(i)
                    return
                }
                i--
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (application as IActivityManager).currentActivity = this
        FloatingView.get().attach(this)
    }

    override fun onPause() {
        super.onPause()
        // Compares classes, not instances, so the current activity is cleared if it is any
        // instance of this page's class.
        if ((application as IActivityManager).currentActivity != null && (application as IActivityManager).currentActivity!!::class.java == this::class.java) {
            (application as IActivityManager).currentActivity = null
        }
        FloatingView.get().detach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unlike onPause, only this exact instance is cleared.
        if ((application as IActivityManager).currentActivity === this) {
            (application as IActivityManager).currentActivity = null
        }
        removeActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from settings re-checks every queued permission whatever the result code.
        if (requestCode == SETTING_REQUEST){
            requestPermissions()
        }
    }

    /**
     * 需要获取的权限和拒绝后弹框显示的文字
     */
    fun setPermissions(permission:String,s:String){
        // The lists are never cleared, so repeated calls add duplicates.
        permissionsNeed.add(permission)
        dialogTitle.add(s)
    }

    /**
     * 获取权限
     */
    fun requestPermissions(){
        // Below API 23 permissions are granted at install time, so success is reported directly.
        if (Build.VERSION.SDK_INT >= 23) {
            mPermissionList.clear()
            for (i in permissionsNeed){
                if (ContextCompat.checkSelfPermission(this,i) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(i)
                }
            }

            // Only the missing permissions are requested; if none are missing, success is reported
            // at once without a system prompt.
            if (mPermissionList.size > 0) {//有权限没有通过，需要申请
                ActivityCompat.requestPermissions(this,mPermissionList.toTypedArray(), PERMISSIONS_REQUEST)
            }else {
                permissionCallBack?.callBack()
            }
        }else {
            permissionCallBack?.callBack()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, triggers no callback.
        if (PERMISSIONS_REQUEST == requestCode && grantResults.isNotEmpty()) {
            var hasPermissionDismiss = false
            for (i in grantResults){
                if (i == PackageManager.PERMISSION_DENIED){
                    hasPermissionDismiss = true
                }
            }

            if (!hasPermissionDismiss) {
                permissionCallBack?.callBack()
            }else {
                // mPermissionList is the array that was requested, so its indices line up with
                // grantResults. Denied with no rationale to show means the user chose not to be
                // asked again; if several qualify, the last one's text wins.
                for (i in mPermissionList.indices){
                    if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionList[i])) {
                        isShowDialog = true
                        // indexOf finds the first matching entry, so with duplicates the earliest
                        // text is used.
                        dialogString = dialogTitle[permissionsNeed.indexOf(mPermissionList[i])]
                    }
                }

                //判断是否需要跳转到设置里面
                if(isShowDialog){//如果弹出 那么需要去到设置页主动打开权限
                    showPermissionDialog()
                    // Reset so the next result starts undecided.
                    isShowDialog = false
                }else{//禁止申请权限拒绝回调
                    permissionDenyCallBack?.callBack()
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch: cancel reports denial, and the
     * settings button opens the app details page, whose return reruns requestPermissions through
     * onActivityResult.
     */
    fun showPermissionDialog(){
        dialog = CommonDialog.Builder(this).title(dialogString)
            .leftBtn(getString(R.string.dialog_cancel), Color.BLACK, Color.WHITE,
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialog?.dismiss()
                        permissionDenyCallBack?.callBack()
                    }
                })
            .rightBtn(getString(R.string.dialog_setting), Color.BLACK, Color.WHITE,
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val uri = Uri.parse("package:$packageName")
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                        startActivityForResult(intent, SETTING_REQUEST)
                        dialog?.dismiss()
                    }
                }).build()
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * 判断是否是全面屏
     */
    fun isFullScreenThis() : Boolean{
        val dm = DisplayMetrics()
        windowManager.getDefaultDisplay().getRealMetrics(dm)
        val mRealWidth = dm.widthPixels * 1.0f
        val mRealHeight = dm.heightPixels * 1.0f
        val runScale = mRealHeight/mRealWidth
        // Height over width must exceed 16/9 (about 1.778): 1080x2340 gives 2.17 and returns true,
        // 1080x1920 equals the limit and returns false, and landscape is always false.
        return runScale>(16.0f/9.0f)
    }

    fun getScreenWidth() : Int{
        val dm = DisplayMetrics()
        windowManager.getDefaultDisplay().getRealMetrics(dm)
        // getRealMetrics gives the full display size, including system bars.
        return dm.widthPixels
    }

    fun getScreenHeight() : Int{
        val dm = DisplayMetrics()
        windowManager.getDefaultDisplay().getRealMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 根据软键盘的显示与隐藏调整悬浮窗的位置
     */
    fun possiblyResizeChildOfContent() {
        if (mFloatingView == null || mRootView == null)
            return
        // Visible frame height; it shrinks when the keyboard covers part of the window.
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = mFloatingView!!.rootView
            val usableHeightSansKeyboard = rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // More than a quarter hidden counts as keyboard shown: root 2000 and usable 1200 give
            // a difference of 800 > 500.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘弹起
                // keyboard probably just became visible
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {        //4.4
                    var statusHeight = 0
                    if (isFullScreen) {
                        statusHeight = getStatusHeight(this)
                    }
                    // With a fullscreen layout the frame's top is the status bar height, so adding
                    // it back gives the frame's bottom: 2000 - 800 + 60 = 1260, and the view sits
                    // with its bottom edge there.
                    val bottomValue = usableHeightSansKeyboard - heightDifference + statusHeight
                    mFloatingView!!.y = (bottomValue - mFloatingView!!.height).toFloat()
                } else {
                    mFloatingView!!.y = (usableHeightSansKeyboard - heightDifference - mFloatingView!!.height).toFloat()
                }
            } else {
                // 键盘隐藏
                // keyboard probably just became hidden
                if (isNeedDisappear)
                    // Hiding sets GONE when isNeedDisappear is set; nothing here makes the view
                    // visible again.
                    mFloatingView!!.visibility = View.GONE
                mFloatingView!!.y = (contentHeight - mFloatingView!!.height).toFloat()
            }
            mFloatingView!!.requestLayout()
            // Recorded so that later layout passes with the same height do nothing.
            usableHeightPrevious = usableHeightNow
        }
    }

    /**
     * Read and cleared by the layout listener in init, so contentHeight is taken only once.
     */
    private var isFirstGetContentHeight = true

    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    private fun getStatusHeight(context: Context?): Int {

        // Uses the top of the visible frame; if that is 0, reads the system status bar dimension
        // through reflection, and on any failure prints the error and returns 0. The context must
        // be an Activity.
        var statusHeight = 0
        val localRect = Rect()
        val window = (context as Activity).window
        window.getDecorView().getWindowVisibleDisplayFrame(localRect)
        statusHeight = localRect.top
        if (0 == statusHeight) {
            try {
                val localClass = Class.forName("com.android.internal.R\$dimen")
                val localObject = localClass.newInstance()
                val i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString())
                statusHeight = context.getResources().getDimensionPixelSize(i5)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return statusHeight
    }

    private fun computeUsableHeight(): Int {
        val localRect: Rect = Rect()
        mRootView!!.getWindowVisibleDisplayFrame(localRect)
        // Height of the part of the window not covered by system UI or the keyboard.
        return localRect.bottom - localRect.top
    }

    /**
     * 页面的生命周期观察者，为空时不注册
     * @return
     */
    abstract fun getLifecycleObserver() : LifecycleObserver?

    protected abstract fun getViewPage(): Int

    /**
     * Called from onCreate after setContentView and before the lifecycle observer, status-bar
     * setup and layout listener are applied.
     */
    protected abstract fun initPage()


}
