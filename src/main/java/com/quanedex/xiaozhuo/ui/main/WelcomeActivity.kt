/*
 * Runs the welcome screen shown at startup. Once the permission callback fires, it asks the server
 * for a banner and posts a two-second fallback that moves on to SplashActivity or Main2Activity.
 * If a banner image or video becomes ready first, the fallback is cancelled and the banner is
 * shown before moving on. Three Runnables posted on views drive these steps, and each later step
 * removes the pending earlier ones. getBanner fills bannerData, bitmap and isShowVideo for
 * showBanner and doLoginSomeThing to read. A VolumeChangeObserver, registered in onResume and
 * unregistered in onPause, keeps the video's volume in step with the media stream.
 */
package com.quanedex.xiaozhuo.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.dueeeke.videoplayer.player.VideoView
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.data.net.netclient.NetClient
import com.quanedex.framework.ui.floatingView.FloatingView
import com.quanedex.framework.util.AppUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.FileUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.splash.SplashActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_welcome.*

import java.io.File

class WelcomeActivity : BaseActivity(),VolumeChangeObserver.VolumeChangeListener {

    override fun getViewPage(): Int
        = R.layout.activity_welcome

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
    /**
     * Created in initPage, so onResume and onPause rely on initPage having run before them.
     */
    private lateinit var mVolumeChangeObserver: VolumeChangeObserver

    /**
     * Holds the banner request started in getBanner so that onDestroy can dispose it.
     */
    var dispose:Disposable?=null

    override fun initPage() {
        mVolumeChangeObserver= VolumeChangeObserver(this)
        mVolumeChangeObserver.setVolumeChangeListener(this)
        FloatingView.get().remove()
        val layoutParams = img_welcome_logo.layoutParams as ViewGroup.MarginLayoutParams
        // Top margins are in dp and depend on isFullScreenThis(): 200 or 145 for the logo, and 65
        // or 55 for the second image.
        layoutParams.topMargin=DensityUtil.dip2px(this,if (isFullScreenThis()) 200 else 145)
        val layoutParams1 = img_welcome_xiaozhuo.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams1.topMargin=DensityUtil.dip2px(this,if (isFullScreenThis()) 65 else 55)
        // Startup work runs only through this callback: banner request, the two-second fallback,
        // public parameters and the HTTP cache folder.
        permissionCallBack = (object :PermissionCallBack{
            override fun callBack() {
                getBanner()
                cl_welcome_root_view.postDelayed(bannerRunnable,2000)
                PublicParams.retrievePublicInfo(this@WelcomeActivity)
                // The cache folder under the root path is created and handed to NetClient only
                // when storage write permission is granted; otherwise NetClient.cacheFile is left
                // unchanged.
                if (ActivityCompat.checkSelfPermission(this@WelcomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val filePath =
                        FileUtil.getRootPath(this@WelcomeActivity) + "/xiaozhuo/okhttpcache/"
                    val file = File(filePath)
                    if (!file.exists()) {
                        FileUtil.createFile(filePath)
                    }
                    NetClient.cacheFile = file
                }
            }
        })
        // The denial callback closes the screen, so no banner is fetched and no next screen is
        // opened.
        permissionDenyCallBack = (object :PermissionCallBack{
            override fun callBack() {
                finish()
            }
        })
        setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启${AppUtil.getAppName(this)}存储权限")
        setPermissions(Manifest.permission.READ_PHONE_STATE, "请到设置中开启${XiaoZhuoApplication.app_name}获取设备信息权限")
        requestPermissions()
    }

    override fun onResume() {
        super.onResume()
        mVolumeChangeObserver.registerReceiver()
        if (isShowVideo){
            video_welcome_event.resume()
        }
        // Startup time counts from XiaoZhuoApplication.createTime. It is reported once, because
        // the flag is cleared, and only if under 5000 ms. For example, 3200 ms is sent as
        // start_time "3200".
        val currentTimeMillis = System.currentTimeMillis()-XiaoZhuoApplication.createTime
        if (XiaoZhuoApplication.isPostStartTime&&currentTimeMillis < 5000) {
            XiaoZhuoApplication.isPostStartTime=false
            BIUtil.setMap(PublicParams.paramsMap)
            BIUtil().setAction("start_app")
                .setType("performance")
                .setCtx(BIUtil.CtxBuilder.single("start_time", currentTimeMillis.toString()))
                .newExecute()
        }
    }

    override fun onPause() {
        super.onPause()
        mVolumeChangeObserver.unregisterReceiver()
        if (isShowVideo){
            video_welcome_event.pause()
        }
    }

    /**
     * Banner image loaded by Glide in getBanner; showBanner displays it only when no video was
     * chosen.
     */
    var bitmap:Bitmap?=null

    /**
     * Becomes true only in getBanner's video branch; it decides whether showBanner plays the video
     * and whether onResume and onPause resume and pause it.
     */
    var isShowVideo=false

    /**
     * Fallback posted for 2000 ms in the permission callback; a ready banner removes it before it
     * fires.
     */
    val bannerRunnable=Runnable {
        if (PreferenceUtils.isFirstOpenGuide())
        {
            startActivity(Intent(this@WelcomeActivity, SplashActivity::class.java))
            finish()
        }else{
            doLoginSomeThing()
        }
    }

    val showBannerRunnable=Runnable {
        showBanner()
    }

    val runnable=Runnable {
        doLoginSomeThing()
    }

    /**
     * Both pending startup callbacks are removed first, so the fallback can no longer open another
     * screen while the banner is visible.
     */
    private fun showBanner(){
        cl_welcome_root_view.removeCallbacks(bannerRunnable)
        cl_welcome_root_view.removeCallbacks(showBannerRunnable)
        fl_welcome_event.visibility=View.VISIBLE
        if (isShowVideo){
            video_welcome_event.setOnStateChangeListener(object :VideoView.SimpleOnStateChangeListener(){
                override fun onPlayStateChanged(playState: Int) {
                    // For video, leaving the screen waits for playback to complete rather than for
                    // a timer.
                    if (playState== VideoView.STATE_PLAYBACK_COMPLETED){
                        runnable.run()
                    }
                }
            })
            iv_welcome_event.visibility=View.GONE
            cb_welcome_event_quiet.visibility=View.VISIBLE
            cb_welcome_event_quiet.isChecked=PreferenceUtils.isWelcomeVideoQuiet()
            cb_welcome_event_quiet.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked){
                    video_welcome_event.setVolume(0f,0f)
                }else{
                    val audioManager = this@WelcomeActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // Volume is the media stream's current level over its maximum; for example, 9
                    // of 15 gives 0.6 on both channels.
                    video_welcome_event.setVolume((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/max.toFloat()),(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/max.toFloat()))
                }
                PreferenceUtils.setWelcomeVideoQuiet(isChecked)
            }
            video_welcome_event.setEnableAudioFocus(false)
            video_welcome_event.start()
            // Muting is applied after start(), so a saved muted choice takes effect even though
            // the checkbox listener only runs on changes.
            if (cb_welcome_event_quiet.isChecked){
                video_welcome_event.setVolume(0f,0f)
            }
        }else{
            video_welcome_event.visibility=View.GONE
            cb_welcome_event_quiet.visibility=View.GONE
            video_welcome_event.release()
            iv_welcome_event.setImageBitmap(bitmap)
            // An image banner stays for 3000 ms, then the same path as skipping runs.
            fl_welcome_event.postDelayed(runnable,3000)
        }
        fl_welcome_event.clickDelay {
            // Tapping the banner cancels the timer and passes true, so the banner's scheme_url is
            // forwarded to Main2Activity.
            fl_welcome_event.removeCallbacks(runnable)
            doLoginSomeThing(true)
            video_welcome_event.release()
        }
        tv_welcome_event_skip.clickDelay {
            fl_welcome_event.removeCallbacks(runnable)
            doLoginSomeThing()
            video_welcome_event.release()
        }
    }

    /**
     * Final step for every banner path and for the fallback when the guide flag is not set.
     * event_url is added only for a banner tap with a non-null scheme_url.
     */
    fun doLoginSomeThing(isClickEvent:Boolean=false){
        if (XiaoZhuoApplication.account.isLogin()){
            XiaoZhuoApplication.updateCartCount()
        }
        val intent= Intent(this, Main2Activity::class.java)
        if (bannerData?.banner?.scheme_url!=null&&isClickEvent){
            intent.putExtra("event_url",bannerData!!.banner.scheme_url)
        }
        startActivity(intent)
        finish()
    }

    var bannerData:BannerData?=null

    fun getBanner(){
        val paramsMap = PublicParams.paramsMap
        // Adds the screen-shape flag to the map from PublicParams.paramsMap before the request
        // uses it.
        paramsMap.put("android_use_high_ratio",if (isFullScreenThis()) "1" else "0")
        dispose=ModelManager.getModel(MainModel::class.java).getBanner(paramsMap,object: ICallBack.CallBackImpl<ResponseBean<BannerData>>(){
            override fun onNext(data: ResponseBean<BannerData>?) {
                // The image branch wins and returns early, so video_url is considered only when
                // image_original is null or empty.
                if (data?.error_code==0&&data.data?.banner?.banner_pic?.image_original!=null&&data.data?.banner?.banner_pic?.image_original!!.isNotEmpty()){
                    bannerData=data.data
                    Glide.with(this@WelcomeActivity).asBitmap().load(bannerData!!.banner.banner_pic.image_original).into(object : CustomTarget<Bitmap>(){
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            bitmap=resource
                            cl_welcome_root_view.removeCallbacks(bannerRunnable)
                            // After the image loads, the two-second fallback is replaced by
                            // showing the banner after 1000 ms.
                            cl_welcome_root_view.postDelayed(showBannerRunnable,1000)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                    return
                }
                if (data?.error_code==0&&!data.data?.banner?.video_url.isNullOrEmpty()){
                    bannerData=data.data
                    val videoUrl = data.data!!.banner.video_url!!
                    // If is_show_video is not 1, bannerData is stored but nothing is scheduled, so
                    // the two-second fallback still decides where to go.
                    if (data.data!!.is_show_video==1)
                    ImageUtil.getBitmap(this@WelcomeActivity,videoUrl) { bitmap ->
                        // Size the video so it covers the whole screen, keeping the cover image's ratio
                        val w = bitmap.height.toFloat()/bitmap.width
                        val h = getScreenHeight().toFloat()
                        val wi = getScreenWidth().toFloat()
                        val layoutParams = video_welcome_event.layoutParams
                        // w is the cover's height over width. For example, with a 1080×1920 cover,
                        // w is 1.778. On a 1080×2340 screen, h/wi is 2.167, so height becomes 2340
                        // and width becomes 1316 + 10 = 1326. With a 1080×2400 cover, w is 2.222,
                        // so width becomes 1090 and height becomes 2400.
                        if (w<h/wi){
                            layoutParams.height=h.toInt()
                            layoutParams.width=((h/w).toInt()+10)
                        }else{
                            layoutParams.width=(wi.toInt()+10)
                            layoutParams.height=(wi*w).toInt()
                        }
                        video_welcome_event.layoutParams=layoutParams
                        video_welcome_event.setVideoBackground(bitmap)
                        // The player is given the proxy URL from XiaoZhuoApplication.getProxy
                        // rather than the raw video_url.
                        val proxyUrl = XiaoZhuoApplication.getProxy(this@WelcomeActivity).getProxyUrl(videoUrl)
                        video_welcome_event.setUrl(proxyUrl)
                        isShowVideo=true
                        cl_welcome_root_view.removeCallbacks(bannerRunnable)
                        cl_welcome_root_view.postDelayed(showBannerRunnable,1000)
                    }
                }
            }
        })
    }

    /**
     * All three Runnables are removed here so that none can start an activity or touch views after
     * the screen is destroyed.
     */
    override fun onDestroy() {
        dispose?.dispose()
        video_welcome_event.release()
        fl_welcome_event.removeCallbacks(runnable)
        cl_welcome_root_view.removeCallbacks(bannerRunnable)
        cl_welcome_root_view.removeCallbacks(showBannerRunnable)
        super.onDestroy()
    }

    /**
     * Called by VolumeChangeObserver. It applies the same level-over-maximum ratio as the
     * checkbox, but only while not muted.
     */
    override fun onVolumeChanged(volume: Int) {
        if(!cb_welcome_event_quiet.isChecked){
            val audioManager = this@WelcomeActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            video_welcome_event.setVolume((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/max.toFloat()),(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/max.toFloat()))
        }
    }

}
