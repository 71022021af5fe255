/*
 * Demo screen that connects buttons on one layout to framework helpers: a loading dialog, a file
 * download gated by a storage permission, a custom dialog, an analytics string builder, remote
 * image loading, scheme or web links, and navigation to other screens. Everything is wired once in
 * initPage, and the handlers only run on user taps. The download path depends on call order: the
 * permission callback is stored first, then the permission is configured and requested. The
 * download itself starts only inside that callback.
 */
package com.quanedex.xiaozhuo.ui.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.download.DownloadInfo
import com.quanedex.framework.download.DownloadUtil
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import com.quanedex.xiaozhuo.ui.im.session.SessionActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileActivity
import com.quanedex.xiaozhuo.ui.mine.profileEdit.tag.TagActivity
import com.quanedex.xiaozhuo.ui.test.RefreshActivity
import com.quanedex.xiaozhuo.ui.topic.topiclist.TopicActivity

class MainActivity : BaseActivity() {

    /**
     * Returns the layout resource that the base class uses for this screen. All the view ids
     * looked up in initPage must exist in it.
     */
    override fun getViewPage(): Int {
        return R.layout.main_activity
    }

    /**
     * Wires every view in a single pass. The click lambdas look up their views again with
     * findViewById each time they run, so no view references are kept as fields.
     */
    override fun initPage() {
        findViewById<Toolbar>(R.id.common_toolbar).navigationIcon =
            BitmapUtil.getNavigationIcon(this)

        // The toolbar's back arrow closes this screen instead of moving up in the screen stack.
        findViewById<Toolbar>(R.id.common_toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_common_toolbar_title).text = "TEST"
        findViewById<TextView>(R.id.tv_common_toolbar_subtitle).text = "subTest"

        findViewById<Button>(R.id.btn_loading).setOnClickListener {
            showLoadingDialog()
        }
        findViewById<Button>(R.id.btn_download).setOnClickListener {
            // The callback is assigned to permissionCallBack before requestPermissions is called,
            // so it is already in place when the permission flow invokes callBack. The download is
            // created only there, which means nothing is downloaded while the permission is still
            // unresolved.
            permissionCallBack = (object : PermissionCallBack {
                override fun callBack() {
                    findViewById<TextView>(R.id.tv_downloading).text = "下载开始..."
                    // The target path is built from FileUtil's root path for this activity plus a
                    // fixed subfolder and file name. Repeated taps therefore write to the same
                    // file.
                    DownloadUtil.download(
                        XiaoZhuoApplication.demoDownloadUrl,
                        FileUtil.getRootPath(this@MainActivity) + "/TestDownLoad/test.exe",
                        object : ICallBack.CallBackImpl<DownloadInfo>() {
                            override fun onDownloadProgress(downloadInfo: DownloadInfo) {
                                // The text joins DownloadInfo's string form directly with a
                                // percentage. The multiplication comes before the division, so
                                // with integer counts 512 of 2048 bytes gives 512*100/2048 = 25.
                                val s = "${downloadInfo}${
                                    downloadInfo.nowCount * 100 / downloadInfo.contentLength
                                }"
                                findViewById<TextView>(R.id.tv_downloading).text =
                                    s
                            }

                            override fun onDownloadFinish() {
                                findViewById<TextView>(R.id.tv_downloading).text =
                                    "完成"
                            }

                            // Shows the raw error string from the download utility in place of the
                            // progress text.
                            override fun onError(e: String) {
                                findViewById<TextView>(R.id.tv_downloading).text = e
                            }
                        })
                }
            })
            // Gives the permission to request and the message that points the user to system
            // settings. The message includes the app name from XiaoZhuoApplication.
            setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "请到设置中开启${XiaoZhuoApplication.app_name}存储权限"
            )
            requestPermissions()
        }

        findViewById<Button>(R.id.btn_dialog).setOnClickListener {
            CommonDialog.Builder(this)
                .title("标题", Color.GREEN, true)
                .content(
                    "       票房已破20亿元的热映电影《中国机长》,让公众再次聚焦2018年5月14日川航3U8633特情处置事件。 ",
                    Color.RED
                )
                .leftBtn(
                    "left",
                    Color.BLACK,
                    Color.BLUE
                ) {
                    showToast("left")
                }
                .build().show()
        }

        findViewById<Button>(R.id.btn_bi).setOnClickListener {
            // Builds an analytics record with an action, a context of two key-value pairs, a page
            // and an spm value. The label shows whatever BIUtil's toString produces, so the
            // on-screen format comes entirely from that class.
            findViewById<TextView>(R.id.tv_bi).text = BIUtil().setAction("click").setCtx(
                BIUtil.CtxBuilder().kv("k0", "v0").kv(
                    "k1",
                    "v1"
                ).build()
            ).setPage("page").setSpm("spm").toString()
        }
        findViewById<ImageView>(R.id.imageview).setOnClickListener {
            startActivity(
                Intent(this, TopicActivity::class.java)
            )
        }
        // Loads a remote image into the same ImageView that opens TopicActivity when tapped,
        // passing 10f as the final argument.
        ImageUtil.showFilletImage(
            this,
            findViewById<ImageView>(R.id.imageview),
            "https://pic.sample.example/pic/_o/c3/35/43583a0f1436104cc18206ec49d2_750_750.cz.jpg_1f8371f8_s1_375_2000.jpg",
            10f
        )
        // Prefills the field with a sample scheme link. The button reads the field's text at click
        // time, so whatever the user types in place of the sample is what gets opened.
        findViewById<EditText>(R.id.et_scheme).setText("higo://test.higo?json_params=%7B%22test%22:%221565906%22%7D")
        findViewById<Button>(R.id.btn_scheme).setOnClickListener {
            SchemeUtil.openWebViewOrScheme(
                this,
                findViewById<EditText>(R.id.et_scheme).text.toString(),
                null
            )
        }
        // Same pattern as the scheme field, but with a web address. Both fields go through the
        // same openWebViewOrScheme call with a null third argument.
        findViewById<EditText>(R.id.et_webview).setText("http://www.goodkuaidi.com/TrackingInfo?TrackginNO=GD19100801833US")
        findViewById<Button>(R.id.btn_webview).setOnClickListener {
            SchemeUtil.openWebViewOrScheme(
                this,
                findViewById<EditText>(R.id.et_webview).text.toString(),
                null
            )
        }
        findViewById<Button>(R.id.btn_refresh).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    RefreshActivity::class.java
                )
            )
        }
        findViewById<Button>(R.id.btn_topic).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    TagActivity::class.java
                )
            )
        }
        findViewById<Button>(R.id.btn_album).setOnClickListener {
            // ACTION_PICK restricted to external image media opens the system picker for images
            // only.
            val intent = Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            // Request code 2 tags the result of this pick when the picker returns.
            startActivityForResult(intent, 2)
        }


        findViewById<Button>(R.id.btn_session).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    SessionActivity::class.java
                )
            )
        }


        findViewById<Button>(R.id.btn_login).setOnClickListener {
            startActivity(
                Intent(this, PhoneLoginActivity::class.java)
            )
        }

        findViewById<Button>(R.id.btn_chat).setOnClickListener {
            startActivity(
                Intent(this, ChatActivity::class.java)
            )
        }

        findViewById<Button>(R.id.btn_profile).setOnClickListener {
            startActivity(
                Intent(this, ProfileActivity::class.java)
            )
        }

        findViewById<Button>(R.id.btn_address).setOnClickListener {
            startActivity(
                Intent(this, AddressListActivity::class.java)
            )
        }
    }

    /**
     * Returns null, so this screen supplies no lifecycle observer to the base class.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
}
