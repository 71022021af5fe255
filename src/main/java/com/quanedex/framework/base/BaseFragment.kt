/*
 * Provides an abstract fragment base that inflates a subclass-supplied layout, moves a floating
 * view as the soft keyboard opens and closes, and runs runtime permission requests with a fallback
 * dialog that sends the user to the app's settings page. After onViewCreated calls initPage, a
 * global layout listener on mRootView records the first content height and, on each layout pass,
 * moves mFloatingView and then runs funcSoftBoard. Permissions are registered through
 * setPermissions, checked by requestPermissions, answered in onRequestPermissionsResult, and
 * checked again when the settings screen returns through onActivityResult. One progress dialog is
 * created lazily and reused by the loading show and dismiss calls.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.R
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.ui.progressdialog.ProgressDialog
import com.quanedex.framework.util.ToastUtil

/**
 * The keyboard listener attaches only if mRootView is non-null when onViewCreated reaches that
 * step, so it has to be assigned in initPage or earlier; mFloatingView must also be non-null for
 * any repositioning to happen.
 */
abstract class BaseFragment : androidx.fragment.app.Fragment(){
    var mRootView:View?=null
    var mFloatingView:View?=null
    var funcSoftBoard:(()->Unit)?=null
    /**
     * When true, the floating view is set to GONE once the keyboard closes; otherwise it stays
     * visible and only moves back.
     */
    var isNeedDisappear:Boolean=false
    private var mProgressDialog: Dialog?=null
    open var fpermissionCallBack: FPermissionCallBack? = null
    private var isShowDialog: Boolean = false
    private val mPermissionList = mutableListOf<String>()
    private val permissionsNeed = mutableListOf<String>()
    /**
     * Request codes that tie onActivityResult and onRequestPermissionsResult back to the requests
     * this class starts.
     */
    private val SETTING_REQUEST = 18
    private val PERMISSIONS_REQUEST = 21
    private var dialog: Dialog? = null
    private var dialogString: String = ""
    /**
     * Parallel to permissionsNeed: the title at index i belongs to the permission at index i.
     */
    private var dialogTitle: MutableList<String> = mutableListOf()
    /**
     * When true, the status bar height is added to the floating view's position while the keyboard
     * is open.
     */
    var isFullScreenBase:Boolean=true
    private var mLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun onDestroyView() {
        // Detaches the listener before the view is torn down, so layout passes on the old
        // hierarchy no longer call back into this fragment.
        mLayoutListener?.let { mRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        mLayoutListener = null
        super.onDestroyView()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getViewPage(),container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPage()
        mLayoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The first measured root height is captured once and later used as the resting
                // position when the keyboard hides.
                if (isFirstGetContentHeight) {
                    contentHeight = mRootView!!.height;
                    isFirstGetContentHeight = false;
                }
                possiblyResizeChildOfContent()
                funcSoftBoard?.invoke()
            }
        }
        mRootView?.viewTreeObserver?.addOnGlobalLayoutListener(mLayoutListener)
       getLifecycleObserver()?.let {
           // Registers the subclass observer on the fragment's own lifecycle, and only when one is
           // returned.
           lifecycle.addObserver(getLifecycleObserver()!!)
       }

    }
    private var contentHeight = 0;
    private var isFirstGetContentHeight = true;
    private var usableHeightPrevious: Int = 0;
    //根据软键盘的弹起和收起调整浮动视图的位置
    fun possiblyResizeChildOfContent() {
        if (mFloatingView != null && mRootView != null && activity!=null) {

            val usableHeightNow = computeUsableHeight();
            // Reacts only when the visible height changed since the last pass, so ordinary layout
            // passes leave the view alone.
            if (usableHeightNow != usableHeightPrevious) {
                val rootHeight = mFloatingView!!.getRootView().getHeight();
                var statusHeight = 0
                var heightDifference = rootHeight - usableHeightNow;
                // A difference over a quarter of the root height counts as keyboard open. Example:
                // root 2000 and visible 1200 give 800 > 500, so open; visible 1940 gives 60, so
                // closed.
                if (heightDifference > rootHeight / 4) {
                    mFloatingView!!.visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 全屏时加上状态栏高度
                        if (isFullScreenBase){
                            statusHeight = getStatusHeight(this.activity!!)
                        }
                        // Example: root 2000, difference 800, status bar 60, floating view 100
                        // tall gives y = 2000 − 800 + 60 − 100 = 1160.
                        val calculatedKeyboardHeight = rootHeight - heightDifference + statusHeight;
                            mFloatingView!!.setY(calculatedKeyboardHeight - mFloatingView!!.height.toFloat())

                    } else {
                        // keyboard probably just became visible
                        val calculatedKeyboardHeight = rootHeight - heightDifference;
                        mFloatingView!!.setY(calculatedKeyboardHeight - mFloatingView!!.height.toFloat())
                    }
                } else {
                    // keyboard probably just became hidden
                    if (isNeedDisappear){
                        mFloatingView!!.visibility = View.GONE
                    }
                    // Returns to the first recorded content height; for example, contentHeight
                    // 1900 and a view height of 100 give y 1800.
                    mFloatingView!!.setY(contentHeight - mFloatingView!!.height.toFloat())
                }
                mFloatingView!!.requestLayout()
                // Stored so the next pass can skip an unchanged height.
                usableHeightPrevious = usableHeightNow;
            }
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mRootView!!.getWindowVisibleDisplayFrame(r)
        // This is the height of the window area not covered by system UI such as the keyboard.
        return r.bottom - r.top
    }

    //获取手机顶部状态栏高度
    private fun getStatusHeight(context: Context): Int {
        var statusHeight = 0
        val r = Rect()
        val win = (context as Activity).window
        win.decorView.getWindowVisibleDisplayFrame(r)
        val top = r.top
        if (top == 0) {//取不到时通过反射读取系统的status_bar_height
            try {

                // The reflection path runs only when the visible frame top is 0; any failure is
                // printed and 0 is returned.
                val c = Class.forName("com.android.internal.R\$dimen")
                val o = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = Integer.parseInt(field.get(o).toString())
                statusHeight = context.resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return statusHeight
        }
        // Otherwise the visible frame's top offset is used as the status bar height.
        return top
    }
    protected abstract fun getViewPage():Int
    protected abstract fun initPage()
    protected abstract fun getLifecycleObserver(): LifecycleObserver?
    interface FPermissionCallBack {
        fun callBack()
    }
    fun showLoadingDialog(){
        showLoadingDialog("")
    }
    fun showLoadingDialog(message:String){
        // Returns early if the dialog is already showing, so repeated calls do not stack dialogs.
        if (mProgressDialog!=null){
            if (mProgressDialog!!.isShowing) return
        }
        if (mProgressDialog==null){
            mProgressDialog =  ProgressDialog(activity!!)
        }
        if (message.length>0){
        //todo:dialog可设置显示提示信息
        }
        mProgressDialog!!.show()
    }
    fun dismissLoadingDialog(){
        if (mProgressDialog!=null){
            // Does nothing when no dialog has been created or it is already hidden.
            if (mProgressDialog!!.isShowing)  mProgressDialog!!.dismiss()

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the settings screen checks the permissions again, since the user may have
        // granted them there.
        if (requestCode == SETTING_REQUEST) {
            requestPermissions()
        }
    }
    fun showToast(msg:String?){
        // Null or blank messages and a detached fragment produce no toast.
        if(!msg.isNullOrEmpty()&&!msg.isNullOrBlank()&&activity!=null) ToastUtil.show(activity!!, msg!!)
    }
    fun setPermissions(permission: String, s: String) {
        // Duplicates are allowed; later lookups by indexOf find the first matching title.
        permissionsNeed.add(permission)
        dialogTitle.add(s)
    }

    fun requestPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            // Rebuilt on each call so it holds only the permissions still not granted, in
            // permissionsNeed order; onRequestPermissionsResult indexes it in parallel with
            // grantResults.
            mPermissionList.clear()
            for (permission in permissionsNeed) {
                // With no activity the check yields null, which is not PERMISSION_GRANTED, so the
                // permission is listed.
                if (activity?.let { ContextCompat.checkSelfPermission(it, permission) }
                        != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission)
                }
            }
            if (mPermissionList.size > 0) {//有权限没有通过，需要申请
                if (activity != null) requestPermissions(mPermissionList.toTypedArray(), PERMISSIONS_REQUEST);
            } else {
                //说明权限都已经通过，可以做你想做的事情去
                fpermissionCallBack?.callBack()
            }
        } else {
            // Below Android 6.0 permissions are granted at install, so the callback runs directly.
            fpermissionCallBack?.callBack()
        }

    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSIONS_REQUEST == requestCode) {
            // Empty results, such as an interrupted request, end here with neither callback nor
            // dialog.
            if (grantResults.isEmpty()) return
            var isClose = false
            for (i in grantResults) {
                // -1 is PackageManager.PERMISSION_DENIED, and one denial marks the whole request
                // as failed.
                if (i == -1) {
                    isClose = true
                }
            }
            if (!isClose) {
                //权限都已经通过
                fpermissionCallBack?.callBack()
            } else {
                //有一个权限被关闭，就弹出一个dialog,提示是否允许，不允许就去设置界面打开
                for (index in 0 until (mPermissionList.size)) {
                    // Skips granted entries and any index beyond the returned results.
                    if (index >= grantResults.size || grantResults[index] != PackageManager.PERMISSION_DENIED) continue
                    val show = activity?.let {
                        ActivityCompat.shouldShowRequestPermissionRationale(it,
                                mPermissionList[index])
                    } ?: throw NullPointerException()
                    // When the system will not show a rationale for a denied permission, the
                    // settings dialog is scheduled with that permission's title; if several
                    // qualify, the last one's title is used.
                    if (!show) {
                        isShowDialog = true
                        // 提示文字按权限在permissionsNeed中的位置取
                        dialogString = dialogTitle[permissionsNeed.indexOf(mPermissionList[index])]
                    }
                }
                if (isShowDialog) {
                    showPermissionDialog()
                    // Cleared so a later result starts without a pending dialog.
                    isShowDialog = false
                }
            }
        }
    }

    fun showPermissionDialog() {
        // With no activity the dialog stays null and nothing is shown.
        dialog = activity?.let {
            CommonDialog.Builder(it)
                    .title(dialogString)
                    .leftBtn(getString(R.string.dialog_cancel), Color.BLACK, Color.WHITE, View.OnClickListener {
                        dialog?.dismiss()
                    })
                    .rightBtn(getString(R.string.dialog_setting), Color.BLACK, Color.WHITE, View.OnClickListener {
                        val packageURI = Uri.parse("package:" + activity!!.packageName);
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        // Opens this app's details page in system settings; the result comes back
                        // through onActivityResult with SETTING_REQUEST.
                        startActivityForResult(intent, SETTING_REQUEST);
                        dialog?.dismiss()
                    }).build()
        }
        dialog?.show()
    }
}
