/*
 * Handles Xiaomi push callbacks. Pass-through messages are only logged. Notification content is
 * cut up to get a url and, when present, a push id. Arrival and click are each reported through
 * PushModel with their own type code, and a click also opens Main2Activity with the url. A
 * successful registration stores the returned id. The content is read by fixed character offsets
 * rather than a JSON parser, so it depends on the exact layout shown in the sample comments.
 */
package com.quanedex.xiaozhuo.xmpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanedex.framework.data.model.ModelManager;
import com.quanedex.xiaozhuo.ui.main.Main2Activity;
import com.quanedex.xiaozhuo.utils.params.PublicParams;
import com.quanedex.xiaozhuo.utils.xg.PushModel;
import com.quanedex.xiaozhuo.utils.xg.PushUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XzMessageReceiver extends PushMessageReceiver {

    private static String XG_PUSH = "xgscheme://click/dispatch?url=";
    //推送跳转：活动
    private static String KEY_ACTIVITY = "activity", KEY_PARAMS = "params", KEY_PARAM_KEY = "param_key", KEY_PARAM_VALUE = "params_value";

    //透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i("xmpushtest", "透传消息到达了");
        Log.i("xmpushtest", "透传消息是" + message.toString());

    }

    //通知消息的展示
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.i("xmpushtest", "通知消息到达了----");
        Log.i("xmpushtest", "通知消息是" + message.toString());
        String title = message.getContent();
        int urlIndex = title == null ? -1 : title.indexOf("url");
        // Returns when there is no "url" or when the url span would be negative, so the substring
        // below never starts past its end. For the sample content, "url" at index i gives a start
        // of i+6, which skips url":", and an end of length-2, which drops the closing "}.
        if (urlIndex < 0 || urlIndex + 6 > title.length() - 2) {
            return;
        }

        String url = title.substring(urlIndex+6, title.length()-2);
        //通知上报
        Map<String,String> params = PublicParams.INSTANCE.getPushParamsMap();
        //{"push_id":"abc123","url":"http://www.baidu.com/"}
        if(title.startsWith("{\"push_id\"")){
            // Offset 10 skips push_id":" and urlIndex-3 steps back over the "," separator, so the
            // sample yields abc123.
            int idStart = title.indexOf("push_id")+10;
            int idEnd = urlIndex-3;
            if (idStart <= idEnd) {
                params.put("push_id",title.substring(idStart,idEnd));
            }
        }
        // Type 1 marks an arrival report; the click handler sends type 2 with the same kind of
        // parameter map.
        params.put("type","1");
        ModelManager.INSTANCE.getModel(PushModel.class).pushReport(params,null);
    }

    //通知消息的点击
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i("xmpushtest", "用户点击了通知消息");
        Log.i("xmpushtest", "通知消息是" + message.toString());
        Log.i("xmpushtest", "点击后,会进入应用");
        String title = message.getContent();
        int urlIndex = title == null ? -1 : title.indexOf("url");
        if (urlIndex < 0 || urlIndex + 6 > title.length() - 2) {
            return;
        }
        Map<String,String> params = PublicParams.INSTANCE.getPushParamsMap();
        //打开哪个url在外面
        String url = title.substring(urlIndex+6,title.length()-2);
        //{"push_id":"abc123","url":"http://www.baidu.com/"}
        if(title.startsWith("{\"push_id\"")){
            int idStart = title.indexOf("push_id")+10;
            int idEnd = urlIndex-3;
            if (idStart <= idEnd) {
                params.put("push_id",title.substring(idStart,idEnd));
            }
        }
        Log.i("xmpushtest", url+"---");
        params.put("type","2");
        ModelManager.INSTANCE.getModel(PushModel.class).pushReport(params,null);
        Intent intent = new Intent(context, Main2Activity.class);
        intent.putExtra("url", url);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
        // reuses an existing Main2Activity and closes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /*
    * 命令结果回调，注册结果在这里处理
    * */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        System.out.println(command);
        List<String> arguments = message.getCommandArguments();
        // The token is null when the command carries no arguments.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // A result code of 0 means the command succeeded.
            if (message.getResultCode() == 0L) {
                Log.i("xmpushtest", "注册成功"+token);
                PublicParams.INSTANCE.setReg_id(token);
                PushUtil.INSTANCE.updateDeviceToken();
                //注册成功后是要把token穿给服务器
            } else {
                Log.i("xmpushtest", "注册失败");
            }
        } else {
            Log.i("xmpushtest", "其他情况"+message.getReason());
        }
    }
}
