/*
 * Full-screen bottom-sheet picker that lets the user choose a province, a city and, optionally, a
 * district from three linked wheels. The constructor inflates the layout and attaches the picker,
 * hidden, to the activity's FrameLayout with id rootView. It then loads address JSON from a cached
 * file or the bundled area.txt asset. initProvinceDatas turns that JSON into a province-name array
 * plus name arrays keyed by province code and city code. Wheel changes cascade through
 * updateCities and updateAreas, which keep the three current names in step, and confirm hides the
 * picker and hands those names to the listener.
 */
package com.quanedex.xiaozhuo.utils.wheel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanedex.framework.util.cache_path.PathManager;
import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.ui.photogallery.video.videoedit.utils.ToastUtil;
import com.quanedex.xiaozhuo.utils.wheel.adapters.ArrayWheelAdapter;
import com.quanedex.xiaozhuo.utils.wheel.address_model.AddressModel;
import com.quanedex.xiaozhuo.utils.wheel.address_model.AreaModel;
import com.quanedex.xiaozhuo.utils.wheel.address_model.CityModel;
import com.quanedex.xiaozhuo.utils.wheel.address_model.ProvinceModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class AddressPicker extends FrameLayout implements View.OnClickListener,
        OnWheelChangedListener {

    private HCAddressPickerListener listener;

    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /**
     * key - 市 value - 区
     */
    protected Map<String, String[]> mAreaDatasMap = new HashMap<>();

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName = "";
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName = "";
    /**
     * 当前区的名称
     */
    protected String mCurrentAreaName = "";

    /**
     * Models of the selected province and city; their codes are the keys into mCitisDatasMap and
     * mAreaDatasMap.
     */
    protected ProvinceModel mCurrentProvinceModel;
    protected CityModel mCurrentCityModel;

    private LinearLayout containerLL;

    private  RelativeLayout rlPicker;

    private TextView mBtnConfirm, title;// OK label


    private TextView btn_cancel;// 取消 label

    private FrameLayout rootView;
    private AddressModel addressModel;
    private WheelView mViewProvince, mViewCity, mViewDistrict;

    private Activity activity;

    /**
     * The activity's layout must contain a FrameLayout with id rootView; otherwise rootView is
     * null and addView throws.
     */
    public AddressPicker(Activity context, HCAddressPickerListener listener, boolean showDistrict) {
        super(context);
        this.activity = context;
        LayoutInflater.from(context).inflate(R.layout.address_picker, this, true); // 添加根布局

        // 根据 id 查找对应的组件
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        containerLL = (LinearLayout) findViewById(R.id.containerLL);
        rlPicker = (RelativeLayout) findViewById(R.id.rlPicker);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        title = (TextView) findViewById(R.id.title);
        // Hiding the district wheel only changes what is shown; district data is still loaded and
        // the current district name is still passed to the listener.
        if (showDistrict) {
            title.setText("选择地区");
            mViewDistrict.setVisibility(VISIBLE);
        } else {
            title.setText("选择家乡");
            mViewDistrict.setVisibility(GONE);
        }

        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        mBtnConfirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        rootView =  getRootView(context);
        // -1 is MATCH_PARENT on both sides, so the overlay covers the whole root frame.
        setLayoutParams(new LayoutParams(-1, -1));
        // getDlgView looks the picker up by this id.
        setId(R.id.address_picker);
        rootView.addView(this);
        setVisibility(GONE);

        this.listener = listener;
        // Data is loaded only after the wheels and their listeners are wired, because setUpData
        // fills the wheels' adapters.
        setUpData();
        // rlPicker is the area around the sheet; tapping it closes the picker without calling the
        // listener.
        rlPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 加载省市区数据并初始化各个WheelView
     */

    private void setUpData() {

        initProvinceDatas();

        // The province adapter must exist before updateCities, which reads the province wheel's
        // current position.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<>(getContext(), mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
        updateAreas();
    }

    /**
     * 解析省市区的本地的JSON数据
     */

    protected void initProvinceDatas() {
        Gson gson = new Gson();
        String address = "";
        try {
            // When the file at PathManager's area path exists, it is used instead of the bundled
            // asset.
            File realFile = PathManager.INSTANCE.getAreaRealFile(activity);
            if (realFile.exists()) {
                FileInputStream fin = new FileInputStream(realFile);
                // available() is taken as the whole length, and the content is read in a single
                // call.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                address = EncodingUtils.getString(buffer, "utf-8");
                fin.close();
            } else {
                InputStream in = getResources().getAssets().open("area.txt");
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                address = EncodingUtils.getString(buffer, "utf-8");
                in.close();
            }
        } catch (Exception e) {

        }
        // If neither source was read, address stays empty and Gson returns null for it.
        addressModel = gson.fromJson(address, AddressModel.class);
        try {
            if (addressModel != null &&
                    addressModel.province != null &&
                    addressModel.province.size() > 0) {
                // Preselects the first province, city and area, so the current names are filled
                // before any wheel moves.
                mCurrentProviceName = addressModel.province.get(0).name;
                List<CityModel> cityList = addressModel.province.get(0).city;
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).name;
                    List<AreaModel> firstAreas = cityList.get(0).area;
                    if (firstAreas != null && !firstAreas.isEmpty()) {
                        mCurrentAreaName = firstAreas.get(0).name;
                    }
                }
            }

            // Index i of mProvinceDatas matches index i of addressModel.province; updateCities
            // relies on this to map one wheel position to both a name and a model.
            mProvinceDatas = new String[addressModel.province.size()];
            for (int i = 0; i < addressModel.province.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = addressModel.province.get(i).name;
                List<CityModel> cityList = addressModel.province.get(i).city;
                if (cityList != null && cityList.size() > 0) {
                    String[] cityNames = new String[cityList.size()];
                    for (int j = 0; j < cityList.size(); j++) {
                        // 遍历省下面的所有市的数据
                        cityNames[j] = cityList.get(j).name;
                        List<AreaModel> areaList = cityList.get(j).area;
                        if (areaList != null && areaList.size() > 0) {
                            String[] areaNames = new String[areaList.size()];
                            for (int k = 0; k < areaList.size(); k++) {
                                areaNames[k] = areaList.get(k).name;
                            }
                            // Area arrays are keyed by city code, so a repeated code keeps only
                            // the last array stored; cities with no areas get no entry.
                            mAreaDatasMap.put(cityList.get(j).code, areaNames);
                        }
                    }
                    // Provinces without cities get no entry, and updateCities then shows a single
                    // blank item.
                    mCitisDatasMap.put(addressModel.province.get(i).code, cityNames);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            if (mCurrentCityModel != null) {
                // newValue indexes the same array the district adapter was built from, so it
                // matches that wheel's position.
                mCurrentAreaName = mAreaDatasMap.get(mCurrentCityModel.code)[newValue];
            } else {
                mCurrentAreaName = "";
            }
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // The city wheel position indexes both the city-name array and mCurrentProvinceModel.city,
        // which were built in the same order.
        int pCurrent = mViewCity.getCurrentItem();
        if (mCurrentProvinceModel != null && mCitisDatasMap.get(mCurrentProvinceModel.code) != null) {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProvinceModel.code)[pCurrent];
        } else {
            mCurrentCityName = "";
        }
        String cityCode = "";
        if (mCurrentProvinceModel != null &&
                mCurrentProvinceModel.city != null &&
                mCurrentProvinceModel.city.size() > 0) {
            mCurrentCityModel = mCurrentProvinceModel.city.get(pCurrent);
            cityCode = mCurrentCityModel.code;
        }

        String[] areas = mAreaDatasMap.get(cityCode);

        // A one-item blank array keeps the wheel non-empty and areas[0] valid; the listener then
        // gets an empty district name.
        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<>(this.getContext(), areas));
        // Each city change resets the district wheel to its first entry, and mCurrentAreaName
        // follows it.
        mViewDistrict.setCurrentItem(0);
        mCurrentAreaName = areas[0];
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {

        int pCurrent = mViewProvince.getCurrentItem();
        // The wheel position indexes mProvinceDatas directly, so that array must already be
        // filled.
        mCurrentProviceName = mProvinceDatas[pCurrent];

        String provinceCode = "";
        if (addressModel != null &&
                addressModel.province != null &&
                addressModel.province.size() > 0) {
            mCurrentProvinceModel = addressModel.province.get(pCurrent);
            provinceCode = mCurrentProvinceModel.code;
        }

        String[] cities = mCitisDatasMap.get(provinceCode);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<>(this.getContext(), cities));
        // Reset to the first city before updateAreas reads the city wheel's position.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the picker; only confirm passes the current names on, and cancel
        // reports nothing.
        dismiss();
        if (v.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirmClicked(mCurrentProviceName, mCurrentCityName, mCurrentAreaName);
            }
        }
    }

    private void showSelectedResult() {
        ToastUtil.show(this.getContext(),
                mCurrentProviceName + "," + mCurrentCityName
                        + "," + mCurrentAreaName);

    }

    /**
     * 窗口返回时，隐藏窗口
     * @return 是否隐藏Dlg， 点击过Dlg后，还有保持窗口，不继续向上层Activity传递处理
     */
    public static boolean onBackPressed(Activity activity) {
        // Returns true when an open picker was closed, so the caller can consume the back press;
        // false leaves it to normal handling.
        AddressPicker dlgView = getDlgView(activity);
        if (dlgView != null && dlgView.isShowing()) {
            dlgView.dismiss();
            return true;
        }
        return false;
    }

    /**
     * True once a picker is attached to this activity, whether visible or not.
     */
    public static boolean hasDlg(Activity activity) {
        return getDlgView(activity) != null;
    }

    public static boolean isShowing(Activity activity) {
        AddressPicker dlgView = getDlgView(activity);
        if (dlgView != null && dlgView.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null activity, for a layout without rootView, or when no picker is
     * attached.
     */
    public static AddressPicker getDlgView(Activity activity) {
        if (activity == null) {
            return null;
        }
        return getRootView(activity) == null ? null : ((AddressPicker) getRootView(activity).findViewById(R.id.address_picker));
    }

    private static FrameLayout getRootView(Activity activity) {
        return (FrameLayout) (activity.findViewById(R.id.rootView));
    }

    public boolean isShowing() {
        return this.getVisibility() ==  VISIBLE;
    }

    public void show() {
        this.setVisibility(VISIBLE);
        // The sheet starts 1024 px below its place and slides up over 500 ms, while the overlay
        // itself appears at once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLL,"translationY",1024,0);
        animator.setDuration(500);
        animator.start();
    }

    public void dismiss() {
        // Does nothing while the picker has no parent.
        if (this.getParent() == null) {
            return;
        }
        this.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch that reaches the overlay keeps it from passing to the views
        // beneath.
        return true;
    }

    /**
     * Receives the three current names; a city or district with no data arrives as an empty
     * string.
     */
    public interface HCAddressPickerListener {
        void onConfirmClicked(String province, String city, String area);
    }
}
