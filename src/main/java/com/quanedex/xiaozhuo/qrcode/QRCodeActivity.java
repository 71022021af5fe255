/*
 * Runs a camera scanner for QR and Code 39 barcodes and turns each decoded text into an action:
 * opening a link, calling a caller-supplied listener, or showing a server message. Text comes from
 * the live camera callback or from a picture picked in a gallery screen and decoded off the main
 * thread. Most texts go to parseQRCode, which sends them to the home model's qrcode request,
 * adding location for guard codes. requestQr then acts on the reply. The static listener set by
 * q() must be in place, or parseQRCode does nothing. Scanning is paused while a request runs and
 * resumed by onResume or by closing the error dialog.
 */
package com.quanedex.xiaozhuo.qrcode;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.quanedex.framework.base.BaseActivity;
import com.quanedex.framework.data.model.ICallBack;
import com.quanedex.framework.data.model.ModelManager;
import com.quanedex.framework.scheme.SchemeUtil;
import com.quanedex.framework.ui.commondialog.CommonDialog;
import com.quanedex.framework.util.ToastUtil;
import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.XiaoZhuoApplication;
import com.quanedex.xiaozhuo.ui.home.HomeModel;
import com.quanedex.xiaozhuo.ui.home.QrcodeBean;
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity;
import com.quanedex.xiaozhuo.ui.photogallery.PhotoJustGalleryActivity;
import com.quanedex.xiaozhuo.utils.params.PublicParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QRCodeActivity extends BaseActivity {
    /**
     * Tracks whether the torch is on, so the flashlight button can toggle it.
     */
    private boolean isLight = false;
    /**
     * Request code that links the gallery launch in scanerClick to its result in onActivityResult.
     */
    private static final int PHOTO_REQUEST = 88;
    /**
     * Intent extra key under which the gallery screen returns the chosen picture's path.
     */
    private static final String PHOTO_EXTRA = "photo_extra";
    private DecoratedBarcodeView barcodeView;
    /**
     * Collects the subscriptions from photo decoding and qrcode requests so that onDestroy can
     * dispose of them together.
     */
    private CompositeDisposable mCompositeDisposable;
    private ImageView imgQr;
    /**
     * Static, so it outlives this activity; q() assigns it before starting the screen, and
     * parseQRCode ignores every text while it is null.
     */
    public static QRResultListener sQResultListener;
    private HomeModel model;
    /**
     * Decides whether requestQr closes the screen after a successful reply; barcodeResult sets it
     * to true only when the text contains "guard".
     */
    private boolean isFinish = true;

    public interface QRResultListener {
        void qrResult(String url);
    }

    private ObjectAnimator alphaAnim;
    private CommonDialog commonDialog;

    @Override
    protected int getViewPage() {
        return R.layout.qrcodelayput;
    }

    @Override
    protected void initPage() {
        model = ModelManager.INSTANCE.getModel(HomeModel.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
    }

    @Override
    public LifecycleObserver getLifecycleObserver() {
        return null;
    }

    protected void initViews() {
        barcodeView = findViewById(R.id.barcode_scanner);
        imgQr = findViewById(R.id.img_qr);
        // Moves the scan line vertically from -226 dp to +113 dp; at density 3.0 that is -678 px
        // to 339 px.
        alphaAnim = ObjectAnimator.ofFloat(imgQr, "translationY", -dip2px(this, 226), dip2px(this, 226) / 2f);
        // A repeat count of -1 is ValueAnimator.INFINITE, so the line keeps sweeping until
        // onDestroy cancels it.
        alphaAnim.setRepeatCount(-1);
        alphaAnim.setRepeatMode(-1);
        alphaAnim.setDuration(1800);
        alphaAnim.start();
        // Only these two formats are decoded, so other barcode types produce no callback.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Continuous decoding calls the callback for every hit rather than stopping after the
        // first one.
        barcodeView.decodeContinuous(callback);
        barcodeView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                ToastUtil.INSTANCE.show(QRCodeActivity.this, "onTorchOn");
            }

            @Override
            public void onTorchOff() {
                ToastUtil.INSTANCE.show(QRCodeActivity.this, "onTorchOff");
            }
        });
        // Created here and not in the field initializer, so it exists before any gallery result or
        // request can add to it.
        mCompositeDisposable = new CompositeDisposable();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, such as backing out of the gallery.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST:
                    if (requestCode == PHOTO_REQUEST) {
                        if (data != null) {
                            final String path = data.getStringExtra(PHOTO_EXTRA);
                            // The camera is paused so that live hits do not compete with the photo
                            // being decoded.
                            barcodeView.pause();
                            // Decoding the file runs on the io scheduler, and its result is
                            // delivered on the main thread, where views and navigation are
                            // touched.
                            Observable.create(new ObservableOnSubscribe<Result>() {
                                @Override
                                public void subscribe(ObservableEmitter<Result> e) throws Exception {
                                    e.onNext(PicUtils.scanningImage(path));
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Result>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            mCompositeDisposable.add(d);
                                        }

                                        @Override
                                        public void onNext(Result s) {
                                            if (s.getText().contains("https://")) {
                                                if (isPartnerUrl(s.getText())) {
                                                    SchemeUtil.INSTANCE.openWebViewOrScheme(QRCodeActivity.this, s.getText(), null, 0);
                                                }
                                            } else {
                                                parseQRCode(s.getText(), new Bundle());
                                            }
                                        }

                                        // Any failure while decoding resumes the camera so the
                                        // user can keep scanning.
                                        @Override
                                        public void onError(Throwable e) {
                                            barcodeView.resume();
                                            ToastUtil.INSTANCE.show(QRCodeActivity.this, "照片中未识别到二维码");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                    break;
            }
        }

    }


    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Empty decodes are dropped before any state changes.
            if (result.getText() == null) {
                return;
            }
            // Echoes the decoded text in the scanner's status line.
            barcodeView.setStatusText(result.getText());
            if (result.getText().contains("guard")) {
                isFinish = true;
            } else {
                isFinish = false;
            }
            // A scan while logged out goes to the login screen instead, and the code is not
            // processed.
            if (!XiaoZhuoApplication.Companion.getAccount().isLogin()) {
                startActivity(new Intent(QRCodeActivity.this, PhoneLoginActivity.class));
                return;
            }
            if (result.getText().contains("drinkpay") || result.getText().contains("guard") || result.getText().contains("goodspay") ||
                    result.getText().contains("book")) {

            }

            // Only https links on partner hosts open directly; any other text is resolved by the
            // server via parseQRCode.
            if (result.getText().contains("https://")) {
                if (isPartnerUrl(result.getText())) {
                    SchemeUtil.INSTANCE.openWebViewOrScheme(QRCodeActivity.this, result.getText(), null, 0);
                } else {
                    parseQRCode(result.getText(), new Bundle());
                }
            } else {
                parseQRCode(result.getText(), new Bundle());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private static boolean isPartnerUrl(String text) {
        Uri uri = Uri.parse(text);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        // The root locale keeps lowercasing independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("partner.example") || host.endsWith(".partner.example");
    }

    /**
     * Sends a scanned text to the server, but only when a listener exists, since a successful
     * reply may need to call it. The bundle argument is not read.
     */
    private void parseQRCode(String s, Bundle bundle) {
        if (sQResultListener != null) {
            // The scan line is hidden while the request is pending; onResume and the error dialog
            // make it visible again.
            imgQr.setVisibility(View.GONE);
            if (TextUtils.isEmpty(s)) {
                ToastUtil.INSTANCE.show(this, "照片中未识别到二维码");
            } else {
                showLoadingDialog();
                // Called directly to pause the camera, so that further hits do not start duplicate
                // requests while this one runs.
                onPause();
                // The shared public parameters are extended with the scanned text under the
                // "qrcode" key.
                final Map<String, String> paramsMap = PublicParams.INSTANCE.getParamsMap();
                paramsMap.put("qrcode", s);
                if (s.contains("guard_")) {
                    // Guard codes also send the current location
                    setPermissionCallBack(() -> {
                        XiaoZhuoApplication.Companion.getAddress(null, (name, address, longitude, latitude) -> {
                            paramsMap.put("position_name", name);
                            paramsMap.put("position_address", address);
                            paramsMap.put("position_longitude", longitude);
                            paramsMap.put("position_latitude", latitude);
                            requestQr(paramsMap);
                            return null;
                        });
                    });
                    setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, "请到设置中开启" + XiaoZhuoApplication.Companion.getApp_name() + "定位权限");
                    setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, "请到设置中开启" + XiaoZhuoApplication.Companion.getApp_name() + "定位权限");
                    // Must follow the setPermissions calls, because it asks for the permissions
                    // registered so far.
                    requestPermissions();
                } else {
                    requestQr(paramsMap);
                }
            }
        }
    }

    /**
     * Sends the parameters to the home model and reacts on success: action type 1 opens the
     * returned link; any other type passes image_url to the listener, or shows msg when there is
     * no image. The subscription is kept in mCompositeDisposable for disposal.
     */
    private void requestQr(Map<String, String> paramsMap) {
        mCompositeDisposable.add(model.getQrcodeData(paramsMap, new ICallBack.CallBackImpl<QrcodeBean>() {
            @Override
            public void onNext(final QrcodeBean bean) {
                if (bean.getData() != null && bean.getError_code().intValue() == 0) {
                    if (bean.getData().getAction_type() == 1) {
                        if (!TextUtils.isEmpty(bean.getData().getLink_value())) {
                            SchemeUtil.INSTANCE.openWebViewOrScheme(QRCodeActivity.this, bean.getData().getLink_value(), null, 0);
                        }
                    } else {
                        if (!TextUtils.isEmpty(bean.getData().getImage_url())) {
                            sQResultListener.qrResult(bean.getData().getImage_url());
                        } else {
                            ToastUtil.INSTANCE.show(QRCodeActivity.this, bean.getData().getMsg() + "");
                        }
                    }
                    // Camera scans of guard codes, and every gallery scan, leave isFinish true and
                    // close the screen after success. Other camera scans keep it open.
                    if (isFinish) {
                        finish();
                    }
                } else if (bean.getError_code().intValue() == 4161222 || bean.getError_code().intValue() == 4161240 || bean.getError_code().intValue() == 4161241) {

                } else {
                    // For other error codes, the server message is shown in a dialog. Its button
                    // and its dismissal both restore scanning, the scan line and the loading
                    // state.
                    commonDialog = new CommonDialog.Builder(QRCodeActivity.this).title(bean.getMessage() + "").leftBtn("知道了", getResources().getColor(R.color.main_color),
                            getResources().getColor(R.color.white), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            barcodeView.resume();
                            alphaAnim.start();
                            imgQr.setVisibility(View.VISIBLE);
                            dismissLoadingDialog();
                            commonDialog.dismiss();
                        }
                    }).build();
                    commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            barcodeView.resume();
                            alphaAnim.start();
                            imgQr.setVisibility(View.VISIBLE);
                            dismissLoadingDialog();
                            commonDialog.dismiss();
                        }
                    });
                    commonDialog.show();

                }
            }
        }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the whole scanning UI each time the screen becomes visible, including when
        // returning from a link, the login screen or the gallery.
        dismissLoadingDialog();
        barcodeView.resume();
        alphaAnim.start();
        imgQr.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the activity pauses; parseQRCode also relies on this by
        // calling onPause itself.
        barcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the scanner view the first chance to handle key presses, and falls back to the
        // default handling otherwise.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Shared click handler that branches on the tapped view's id. The gallery button first gets
     * storage permission and then opens the picker for PHOTO_REQUEST, and the flashlight button
     * toggles the torch.
     */
    public void scanerClick(View view) {
        switch (view.getId()) {
            case R.id.tv_zxing_gallery:
                setPermissionCallBack(new PermissionCallBack() {
                    @Override
                    public void callBack() {
                        startActivityForResult(new Intent(QRCodeActivity.this, PhotoJustGalleryActivity.class), PHOTO_REQUEST);
                    }
                });
                setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启小着存储权限");
                requestPermissions();

                break;
            case R.id.tv_zxing_flashlight:
                if (!isLight) {
                    barcodeView.setTorchOn();
                    isLight = true;
                } else {
                    isLight = false;
                    barcodeView.setTorchOff();
                }
                break;
        }
    }

    public void qrcodeBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the infinite animation from running after the screen is gone.
        alphaAnim.cancel();
        // The null check covers a second pass, since the field is set to null after disposal.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    /**
     * Entry point: stores the listener in the static field before launching, so parseQRCode and
     * requestQr can use it.
     */
    public static void q(Activity activity, QRResultListener qrResultListener) {
        sQResultListener = qrResultListener;
        Intent intent = new Intent(activity, QRCodeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel; for example, 226 dp at density 2.75
     * gives 621.5 + 0.5 = 622.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
