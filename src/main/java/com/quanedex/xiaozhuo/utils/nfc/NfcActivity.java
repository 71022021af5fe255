package com.quanedex.xiaozhuo.utils.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleObserver;

import com.quanedex.framework.base.BaseActivity;
import com.quanedex.framework.data.model.ICallBack;
import com.quanedex.framework.data.model.ModelManager;
import com.quanedex.framework.scheme.SchemeUtil;
import com.quanedex.framework.util.ToastUtil;
import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.XiaoZhuoApplication;
import com.quanedex.xiaozhuo.ui.home.HomeModel;
import com.quanedex.xiaozhuo.ui.home.QrcodeBean;
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity;
import com.quanedex.xiaozhuo.utils.nfc.read.ParsedNdefRecord;
import com.quanedex.xiaozhuo.utils.nfc.read.UriRecord;
import com.quanedex.xiaozhuo.utils.params.PublicParams;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * 处理用户的靠近事件
 */

public class NfcActivity extends BaseActivity {

    private static final String TAG = "NfcActivity";

    private NfcAdapter mNfcAdapter;
    /**
     * Relaunches this activity with `FLAG_ACTIVITY_SINGLE_TOP`, so a tag scanned while the screen
     * is on top arrives in `onNewIntent` instead of starting a new instance.
     */
    private PendingIntent mPendingIntent;
    /**
     * Set only in `onNewIntent`. `writeNFCToTag` reads the tag from it, so a tag must have been
     * delivered that way before writing.
     */
    private Intent intent;

    @Override
    protected void initPage() {
        // On Lollipop and newer, the status bar is drawn transparent with the layout extended
        // beneath it. KitKat falls back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        // The launch intent is parsed before the adapter is checked. A launch without NFC data
        // only shows a toast from `resolveIntent`.
        resolveIntent(getIntent());
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(this,
                0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);

        // Devices with no NFC hardware get a toast and the screen closes.
        if (null == mNfcAdapter) {
            ToastUtil.INSTANCE.show(this, "nfc is not available");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        if (mNfcAdapter != null) {
            // If NFC is switched off, only a toast is shown and foreground dispatch is not
            // enabled.
            if (!mNfcAdapter.isEnabled()) {
                ToastUtil.INSTANCE.show(this, "请打开nfc功能");
            } else {
                //开启前台调度系统
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, (IntentFilter[]) null, (String[][]) null);
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.intent = intent;

        Log.i(TAG, "onNewIntent: ");
        // `setIntent` replaces the stored intent, so `getIntent` in the next line returns the new
        // tag intent and not the original launch intent.
        setIntent(intent);

        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                ToastUtil.INSTANCE.show(this, "请打开nfc功能");
            } else {
                resolveIntent(getIntent());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Pairs with the `enableForegroundDispatch` in `onResume`; dispatch is only held while
            // this screen is resumed.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }


    /**
     * 解析从nfc标签传输过来的数据
     *
     * @param intent
     */
    private void resolveIntent(Intent intent) {

        // A null result is treated as a launch that did not come from an NFC tag.
        NdefMessage[] msgs = NfcUtil.getNdefMsg(intent);
        if (msgs == null) {
            ToastUtil.INSTANCE.show(this, "非NFC启动");
        } else {
            setNFCMsgView(msgs);
        }
    }

    private void setNFCMsgView(NdefMessage[] mMessage) {
        if (mMessage == null || mMessage.length == 0) return;
        //目前nfc标签中只有一个message
        NdefMessage msg = mMessage[0];
        //msg中包含若干个record记录，一般都只包含一个record记录
        List<ParsedNdefRecord> list_record = NdefMessageParser.parse(msg);
        int record_num = list_record.size();
        //这里利用for循环遍历了所有的record记录
        showLoadingDialog();
        // Tracks whether any URI record was found. Without one, nothing asynchronous is pending,
        // so the dialog is closed and the screen finishes here. With one, the request callback is
        // responsible for finishing.
        boolean hasUri = false;
        for (int i = 0; i < record_num; i++) {
            ParsedNdefRecord recd = list_record.get(i);
            if (recd instanceof UriRecord) {
                hasUri = true;
                String uriParseM = ((UriRecord) recd).getUri().toString();//如果record是uri类型,取出uri字符串
                // The first URI that lacks the prefix ends the whole loop. Every matching URI
                // record sends its own request.
                if (!uriParseM.startsWith("xiaozhuo://nfc.")) {
                    ToastUtil.INSTANCE.show(this, "暂不支持此nfc标签");
                    dismissLoadingDialog();
                    finish();
                    return;
                }
                /*
                 * 拿到唯一码
                 * */
                String webUrl = uriParseM.substring(15);

                /*
                 * 若未登录直接登录该页面
                 * */
                Map<String, String> stringStringMap = PublicParams.INSTANCE.getParamsMap();
                stringStringMap.put("qrcode", webUrl);
                // A logged-out user is sent to phone login and the loop stops. This screen stays
                // open instead of finishing.
                if (!XiaoZhuoApplication.Companion.getAccount().isLogin()) {
                    Intent loginIntent = new Intent(this, PhoneLoginActivity.class);
                    startActivity(loginIntent);
                    dismissLoadingDialog();
                    return;
                } else {
                    if (webUrl.contains("guard_")) {
                        //门禁请求
                        setPermissionCallBack(() -> {
                            XiaoZhuoApplication.Companion.getAddress(null, (name, address, longitude, latitude) -> {
                                stringStringMap.put("position_name", name);
                                stringStringMap.put("position_address", address);
                                stringStringMap.put("position_longitude", longitude);
                                stringStringMap.put("position_latitude", latitude);
                                requestQr(stringStringMap);
                                // The address callback is a Kotlin function type with a `Unit`
                                // result, so the Java lambda returns null.
                                return null;
                            });
                        });
                        setPermissions("android.permission.ACCESS_FINE_LOCATION", "请到设置中开启小着定位权限");
                        setPermissions("android.permission.ACCESS_COARSE_LOCATION", "请到设置中开启小着定位权限");
                        requestPermissions();
                    } else {
                        requestQr(stringStringMap);
                    }
                }


            }
        }
        if (!hasUri) {
            dismissLoadingDialog();
            finish();
        }
    }

    /*
     *
     * 请求标签数据
     * */
    private void requestQr(Map<String, String> stringStringMap) {

        // Reply handling: `error_code` 0 with `action_type` 1 opens the link value if it is
        // non-empty, and any other `action_type` shows the server message. Codes 4133201 and
        // 4150258 each get their own toast, and every other code, or a null reply, is treated as
        // an unsupported tag.
        ModelManager.INSTANCE.getModel(HomeModel.class)
                .getQrcodeData(stringStringMap, new ICallBack.CallBackImpl<QrcodeBean>() {
                    @Override
                    public void onNext(QrcodeBean qrcodeBean) {

                        if (qrcodeBean != null) {
                            if (qrcodeBean.getError_code() == 0) {
                                if (qrcodeBean.getData().getAction_type() == 1) {
                                    if (!TextUtils.isEmpty(qrcodeBean.getData().getLink_value())) {
                                        SchemeUtil.INSTANCE.openWebViewOrScheme(NfcActivity.this, qrcodeBean.getData().getLink_value(), null, 0);
                                    }
                                } else {
                                    ToastUtil.INSTANCE.show(NfcActivity.this, "" + qrcodeBean.getData().getMsg());
                                    PackageManager packageManager = getPackageManager();
                                    // Returns null when that package is not installed, so the
                                    // launch is skipped.
                                    Intent intent = packageManager.getLaunchIntentForPackage("com.lehe.anhao");
                                    if (intent != null) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                                dismissLoadingDialog();
                                finish();
                            } else if (qrcodeBean.getError_code() == 4133201) {
                                ToastUtil.INSTANCE.show(NfcActivity.this, "请先登录");
                                dismissLoadingDialog();
                                finish();
                            } else if (qrcodeBean.getError_code() == 4150258) {
                                ToastUtil.INSTANCE.show(NfcActivity.this, qrcodeBean.getMessage());
                                dismissLoadingDialog();
                                finish();
                            } else {
                                ToastUtil.INSTANCE.show(NfcActivity.this, "暂不支持此nfc标签");
                                dismissLoadingDialog();
                                finish();
                            }
                        } else {
                            ToastUtil.INSTANCE.show(NfcActivity.this, "暂不支持此nfc标签");
                            dismissLoadingDialog();
                            finish();
                        }

                    }
                });
    }

    /**
     * 传递数据给标签
     *
     * @param content
     * @throws IOException
     * @throws FormatException
     */
    public void writeNFCToTag(String content) throws IOException, FormatException {
        NdefMessage metaRecord = null;
        // `Ndef.get` returns null for tags without NDEF support.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = Ndef.get(tag);
        // The connection is opened before the try block, and the finally block closes it even when
        // the write throws.
        ndef.connect();
        try {
            // The content is written as a single URI record, replacing the NDEF message on the
            // tag.
            NdefRecord[] record = {NdefRecord.createUri(content)};
            metaRecord = new NdefMessage(record);
            ndef.writeNdefMessage(metaRecord);
        } finally {
            ndef.close();
        }
    }

    @Override
    public LifecycleObserver getLifecycleObserver() {
        // Returns null, so no lifecycle observer is supplied for this screen.
        return null;
    }

    @Override
    protected int getViewPage() {
        return R.layout.activity_nfc;
    }

}
