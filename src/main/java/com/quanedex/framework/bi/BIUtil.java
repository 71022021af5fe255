package com.quanedex.framework.bi;

import com.quanedex.framework.data.model.ModelManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: the shared public parameters (setMap) plus action, page, spm, ctx and type,
 * sent by execute() to the vp host or by newExecute() to the m host. A click's spm is kept as the
 * last click spm, which the next page to show reports once (BaseViewModel).
 */
public class BIUtil {
    private static Map<String, String> sMap = new HashMap<>();
    private static String sLastClickSpm = "";

    private String mAction;
    private String mPage;
    private String mSpm;
    private String mCtx;
    private String mType;

    public static void setMap(Map<String, String> map) {
        sMap = map == null ? new HashMap<String, String>() : map;
    }

    public static String getLastClickSpm() {
        return sLastClickSpm;
    }

    public static void setLastClickSpm(String spm) {
        sLastClickSpm = spm;
    }

    public BIUtil setAction(String action) {
        mAction = action;
        return this;
    }

    public BIUtil setPage(String page) {
        mPage = page;
        return this;
    }

    public BIUtil setSpm(String spm) {
        mSpm = spm;
        return this;
    }

    public BIUtil setCtx(String ctx) {
        mCtx = ctx;
        return this;
    }

    public BIUtil setType(String type) {
        mType = type;
        return this;
    }

    /**
     * The event as it is sent: the public parameters, then the fields that were set.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>(sMap);
        put(map, "action", mAction);
        put(map, "page", mPage);
        put(map, "spm", mSpm);
        put(map, "ctx", mCtx);
        put(map, "type", mType);
        return map;
    }

    /**
     * The event as it is sent (the demo page shows it).
     */
    @Override
    public String toString() {
        return toMap().toString();
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }

    public void execute() {
        if ("click".equals(mAction) && mSpm != null) sLastClickSpm = mSpm;
        ModelManager.INSTANCE.getModel(BaseBiModel.class).submitBiData(toMap());
    }

    public void newExecute() {
        ModelManager.INSTANCE.getModel(BaseBiModel.class).submitBiDataNew(toMap());
    }

    /**
     * Builds the ctx value: a JSON object of the pairs given; a null value is left out.
     */
    public static class CtxBuilder {
        private final JSONObject mJson = new JSONObject();

        public static String single(String key, String value) {
            return new CtxBuilder().kv(key, value).build();
        }

        public CtxBuilder kv(String key, Object value) {
            try {
                if (value != null) mJson.put(key, String.valueOf(value));
            } catch (JSONException ignored) {
            }
            return this;
        }

        public String build() {
            return mJson.toString();
        }
    }
}
