/*
 * Slide-up overlay that lets the user pick one value per SKU property and a quantity, then reports
 * the chosen SKU through GoodsSkuListener. setData turns the SkuInfo list into per-property value
 * lists, gives every (property index, value) pair its own prime, stores each in-stock SKU as the
 * product of its primes, and builds one SkuItemContainer per property. Each selection change comes
 * back through onDataChanged, which hands prime products to the containers and, once every
 * property has a value, looks up the SKU by its joined values to load price, stock and image.
 * Quantity edits all pass through refreshState, which clamps the count. The view attaches to the
 * activity's R.id.rootView FrameLayout on show and removes itself after the exit animation.
 */
package com.quanedex.xiaozhuo.ui.juicemenu.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanedex.framework.util.DensityUtil;
import com.quanedex.framework.util.ImageUtil;
import com.quanedex.framework.util.ToastUtil;
import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo;
import com.quanedex.xiaozhuo.ui.juicemenu.SkuProps;
import com.quanedex.xiaozhuo.utils.params.PublicParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class GoodsSkuPicker extends FrameLayout implements View.OnClickListener, DataChangeNotify {
    private LinearLayout skuContainer;
    private EditText tvNum;
    private TextView tvPrice;
    private TextView tv_colorsize;
    private ImageView ivAdd;
    private ImageView ivReduce;
    private ImageView ivClose;
    private ImageView imgGoods;
    private TextView btn_complete;
    //当前的购买数量
    private int mCurrentCount;
    //最大购买数量
    private int mMaxCount = Integer.MAX_VALUE;
    //最小购买数量
    private int mMinCount = 1;
    private LinearLayout containerLL;
    private RelativeLayout rl;
    /**
     * skuId, goodsId, price and kuCun are filled only by shouldRefreshPrice when every property
     * has a value; buy reads them.
     */
    private String skuId;
    private String goodsId;
    private String price;
    private String newPrice;
    private View viewBg;
    private int kuCun = 0;
    /**
     * One single-entry map per property, title to picked value, in container order; rebuilt by
     * initSkuStr and passed to onSureClicked.
     */
    private List<LinkedHashMap<String, String>> skuStrList = new ArrayList<>();
    //渠道
    private int cartType;

    public void setGoodsImg(String goodsImg) {
        if (!TextUtils.isEmpty(goodsImg)) {
            imgGoods.setVisibility(View.VISIBLE);
            ImageUtil.INSTANCE.showImageView(activity,imgGoods,goodsImg);
        } else {
            imgGoods.setVisibility(View.GONE);
        }
    }

    public void setLiveBtn() {
        btn_complete.setVisibility(View.GONE);
    }

    /**
     * The setup steps must run in this order: the primes need the value count from
     * initCategoryData, the prime map needs the primes, and the SKU products need both the grid
     * and the prime map. A null or empty list returns before any of them.
     */
    public void setData(List<SkuInfo> list, String price, String colorsize, String goodsName) {
        this.goodsSkuModel = list;
        this.goodsName = goodsName;
        this.newPrice = price;
        if (goodsSkuModel == null || goodsSkuModel.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(this.newPrice)) {
            tvPrice.setText("¥ " + newPrice);
        }
        tv_colorsize.setText(colorsize);
        initCategoryData();
        generateSuShu();//生成质数
        installSkuInfoModel();//根据质数生成参数model
        initSkuErWeiArray();//初始化可选的二维数组
        initCanSeleectedSkuProduct();//初始化可选sku商品列表：每个sku下对应当前对应的参数选项
        initViewBySkuInfoMap();//根据有多少质数，添加多少个容器
    }

    private String oldSkuId;
    /**
     * Assigned only in categoryOnlyContainOneItemDefaultChoose; buy copies it into the chosen
     * SkuInfo.
     */
    private String shopId;//店铺id
    private String goodsName;//商品名称
    private float skuPrice;

    /**
     * Keys run 0 to n-1 in property order, which initSkuStr relies on when it reads the map by
     * index.
     */
    private LinkedHashMap<Integer, SkuItemContainer> skuItemContainerMap = new LinkedHashMap<>();

    /**
     * Adds one container per property in skuInfoMap key order, so container i matches property
     * position i; each container after the first gets a 30dp top margin and reports selection
     * changes back through onDataChanged.
     */
    private void initViewBySkuInfoMap() {
        if (skuInfoMap.size() > 0) {
            Set<String> keySet = skuInfoMap.keySet();
            int i = 0;
            for (String key : keySet) {
                SkuItemContainer skuItemContainer = new SkuItemContainer(getContext());
                skuItemContainer.setDataChangeNotifyListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.topMargin = DensityUtil.INSTANCE.dip2px(getContext(), 30);
                }
                skuItemContainer.setData(i, key, skuInfoMap.get(key));
                skuContainer.addView(skuItemContainer, params);
                skuItemContainerMap.put(i, skuItemContainer);
                i++;
            }

        }
    }

    /**
     * Needs setData to have built the containers. Lets each container make its own default choice,
     * then runs the filter so availability and price follow those choices.
     */
    public void categoryOnlyContainOneItemDefaultChoose(String shopId) {
        for (SkuItemContainer skuItemContainer : skuItemContainerMap.values()) {
            skuItemContainer.containOneItemDefaultChoose();
        }
        this.shopId = shopId;
        onDataChanged();
    }

    public void setCartType(int cartType) {
        this.cartType = cartType;
    }

    @Override
    public void onDataChanged() {
        filterSku();

    }

    /**
     * skuContainerData= { 颜色 size  } 的集合
     */
    private LinkedHashMap<String, List<String>> skuContainerData = new LinkedHashMap<>();
    /**
     * skuOrderKeys=  ["颜色","size"] 根据在skuContainerData加入的先后，来决定
     */
    private List<String> skuOrderKeys = new ArrayList<>();

    /**
     * Property names and their order come from the first SkuInfo only. Each SKU's values are added
     * to its property's list without repeats, and the SKU goes into skuMap under its values joined
     * with no separator in its own prop order, e.g. Red and M give "RedM"; shouldRefreshPrice
     * rebuilds the same key from the picks.
     */
    private void initCategoryData() {
        skuContainerData.clear();
        skuOrderKeys.clear();
        skuItemContainerMap.clear();
        skuMap.clear();
        //商品信息
        SkuInfo skuInfo = goodsSkuModel.get(0);
        // With no props on the first SKU, the maps stay empty and no containers are built.
        if (skuInfo == null || skuInfo.getSku_props_list() == null || skuInfo.getSku_props_list().size() == 0) {
            return;
        }
        for (SkuProps skuProps : skuInfo.getSku_props_list()) {
            skuContainerData.put(skuProps.getName(), new ArrayList<String>());
            skuOrderKeys.add(skuProps.getName());
        }
        //把skuInfo 所有的规则 添加进 skuContainerData对应的key中。
        // skuContainerData=  {"颜色" ：["红色1","绿色"],"size":["S","M","L","XL"]}
        StringBuilder sb = new StringBuilder();
        for (SkuInfo info : goodsSkuModel) {
            sb.setLength(0);
            for (SkuProps props : info.getSku_props_list()) {
                sb.append(props.getValue());
                List<String> skuprops = skuContainerData.get(props.getName());// name = 颜色+size
                // A prop name the first SKU did not list has no list here, so its value only ends
                // up in the skuMap key.
                if (skuprops != null && !skuprops.contains(props.getValue())) {
                    //防止重复存入数据
                    skuprops.add(props.getValue());
                }
            }
            skuMap.put(sb.toString(), info);
        }
    }

    private List<Integer> suShuList = new ArrayList<>();

    /**
     * Collects the first needCount primes, one per distinct value across all properties, by trial
     * division up to the square root. The inner loop would not run for 2 and 3, so they are added
     * directly; for larger i a prime is added when j reaches k without a divisor. Example: 2
     * colors and 3 sizes need 5 primes: 2, 3, 5, 7, 11.
     */
    private void generateSuShu() {
        int needCount = 0;
        for (List<String> list : skuContainerData.values()) {
            needCount += list.size();
        }
        suShuList.clear();
        for (int i = 2; i <= 1000000; i++) {
            int k = (int) Math.sqrt(i);
            if (i <= 3) {
                suShuList.add(i);
                if (suShuList.size() >= needCount) {
                    return;
                }
            } else {
                for (int j = 2; j <= k; j++) {
                    if (i % j == 0) {//如果可以被整除则说明为非质数（跳出本次循环）
                        break;
                    } else {
                        if (j >= k) {
                            suShuList.add(i);
                            if (suShuList.size() >= needCount) {
                                return;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 参数详情
     */
    private LinkedHashMap<String, List<SkuInfoModel>> skuInfoMap = new LinkedHashMap<>();
    /**
     * key=位置+参数值 value=对应质数
     */
    private HashMap<String, Integer> skuSuShuMap = new HashMap<>();

    /**
     * Hands out primes in sequence, property by property, storing each in its SkuInfoModel and in
     * skuSuShuMap under property index plus value. In the example Red and Green get 2 and 3 as
     * "0Red" and "0Green", and S, M, L get 5, 7, 11 as "1S", "1M", "1L". The index prefix keeps
     * equal text in two properties on separate primes.
     */
    public void installSkuInfoModel() {
        skuInfoMap.clear();
        skuSuShuMap.clear();
        for (String key : skuOrderKeys) {
            skuInfoMap.put(key, new ArrayList<SkuInfoModel>());
        }
        //另一种便利方法 EntryKey = 颜色,size
        int suShuStartIndex = 0;
        int position = 0;
        for (String key : skuContainerData.keySet()) {
            for (String content : skuContainerData.get(key)) {
                SkuInfoModel skuInfoModel = new SkuInfoModel();
                skuInfoModel.content = content;
                skuInfoModel.suShu = suShuList.get(suShuStartIndex);
                skuInfoModel.position = position;
                skuInfoMap.get(key).add(skuInfoModel);
                skuSuShuMap.put(position + content, suShuList.get(suShuStartIndex));
                suShuStartIndex++;
            }
            position++;
        }
    }

    /**
     * 可选择的sku属性集合 用来标记 商品是否可选
     */
    private String canSelectedSku[][];

    /**
     * One row per SKU and one column per property; each cell holds column index plus value, the
     * same key format as skuSuShuMap, and stays null past the end of that SKU's prop list. Keys
     * line up only when every SKU lists its props in the first SKU's order.
     */
    private void initSkuErWeiArray() {
        canSelectedSku = new String[goodsSkuModel.size()][skuOrderKeys.size()];
        for (int i = 0; i < goodsSkuModel.size(); i++) {
            for (int j = 0; j < skuOrderKeys.size(); j++) {
                if (goodsSkuModel.get(i).getSku_props_list() != null && j < goodsSkuModel.get(i).getSku_props_list().size()) {
                    SkuProps skuProps = goodsSkuModel.get(i).getSku_props_list().get(j);
                    //加上第几列  避免 对 可选状态的 还原问题
                    canSelectedSku[i][j] = j + skuProps.getValue();
                }
            }
        }
    }

    private List<Integer> canSelectSkuProducts = new ArrayList<>();

    /**
     * Gives each SKU, in list order, the product of its values' primes if it has stock, else 1. An
     * in-stock Green M becomes 3 × 7 = 21; since every value has its own prime, a product of
     * picked primes divides 21 only when all those values are among Green and M. A cell with no
     * prime makes the product 0, and an exception is printed and ends the list where it stands.
     */
    private void initCanSeleectedSkuProduct() {
        try {
            canSelectSkuProducts.clear();
            int skuCombineAttrCount = canSelectedSku.length;
            // Row 0 exists because setData returns before this on an empty list.
            int skuItemSize = canSelectedSku[0].length;
            for (int i = 0; i < skuCombineAttrCount; i++) {
                int itemCount = goodsSkuModel.get(i).getSku_repertory();
                if (itemCount > 0) { //有库存
                    int sullu = 1;
                    for (int j = 0; j < skuItemSize; j++) {
                        Integer suShu = skuSuShuMap.get(canSelectedSku[i][j]);
                        if (suShu == null) {
                            suShu = 0;
                        }
                        sullu *= suShu;
                    }
                    canSelectSkuProducts.add(sullu);//求出当前第几个sku下的 所有 数之相乘
                } else {
                    canSelectSkuProducts.add(1);//无库存的sku记为1
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 根据选中的商品 来看这几个商品有没有可能是一个sku的
     */
    private void filterSku() {
        List<SkuInfoModel> list = new ArrayList<>();
        List<SkuItemContainer> selectedContainers = new ArrayList<>();
        List<SkuItemContainer> emptySelectedContainers = new ArrayList<>();
        List<SkuItemContainer> allSkuContainers = new ArrayList<>();
        for (SkuItemContainer skuItemContainer : skuItemContainerMap.values()) {
            if (skuItemContainer.getSelectedSkuInfoModel() != null) {
                list.add(skuItemContainer.getSelectedSkuInfoModel());
                selectedContainers.add(skuItemContainer);
            } else {
                emptySelectedContainers.add(skuItemContainer);
            }
            allSkuContainers.add(skuItemContainer);
        }

        // Nothing picked resets every container; exactly one pick runs recoviryOtherOriginState on
        // that container; with two or more no reset happens here.
        if (list.size() == 0) { //如果什么都没选。则全部恢复到原始状态
            for (SkuItemContainer skuItemContainer : skuItemContainerMap.values()) {
                skuItemContainer.recoviryOriginState();
            }
        } else if (list.size() == 1) {
            for (SkuItemContainer skuItemContainer : skuItemContainerMap.values()) {
                if (skuItemContainer.getSelectedSkuInfoModel() != null) {
                    skuItemContainer.recoviryOtherOriginState();
                }
            }
        }
        //筛选器 参考值
        int filerNum = 1;
        // filerNum is the product of all picked primes, 1 when nothing is picked; unselected
        // containers are filtered with it, then every container is filtered with it again.
        for (SkuItemContainer skuItemContainer : selectedContainers) {
            filerNum *= skuItemContainer.getSelectedSkuInfoModel().suShu;//选中的 的质数相乘 获得 当前筛选器
        }
        for (SkuItemContainer skuItemContainer : emptySelectedContainers) { //未选中的。 则将筛选器参考值 乱 传个遍
            skuItemContainer.filter(filerNum, canSelectSkuProducts);
        }
        for (SkuItemContainer skuItemContainer : allSkuContainers) { //全部容器 再传一遍筛选器参考值
            skuItemContainer.filter(filerNum, canSelectSkuProducts);
        }
        //防止已选中的值 被过滤
        List<List<SkuItemContainer>> fillterSelectedContainerLists = new ArrayList<>();
        List<SkuItemContainer> holeItems = new ArrayList<>();
        for (int i = 0; i < selectedContainers.size(); i++) {
            holeItems.add(selectedContainers.get(i));
            List<SkuItemContainer> list1 = new ArrayList<>();
            for (int j = 0; j < selectedContainers.size(); j++) {//根据游标获取同白名单中的另两个如：（1，2，），（0，2），（0，1）
                if (j != i)
                    list1.add(selectedContainers.get(j));
            }
            fillterSelectedContainerLists.add(list1);
        }
        // Each selected container is filtered with the product of the other picks' primes, leaving
        // its own out. Example: containers 0 and 2 picked on primes 2 and 11 filter with 11 and 2
        // respectively; a single pick filters with 1.
        for (int i = 0; i < fillterSelectedContainerLists.size(); i++) { //一次定位到一个元素

            List<SkuItemContainer> itemContainers = fillterSelectedContainerLists.get(i);
            int noFillterNum = 1;
            for (SkuItemContainer skuItemContainer : itemContainers) {
                noFillterNum *= skuItemContainer.getSelectedSkuInfoModel().suShu;
            }
            SkuItemContainer skuItemContainer = holeItems.get(i);
            skuItemContainer.filter(noFillterNum, canSelectSkuProducts);
        }
        //刷新价格库存 以及 可加购数量 uniqueSkuInfoModels == skuInfoMap.size()
        shouldRefreshPrice(list);//判断是否刷新价格
    }

    private List<SkuInfo> goodsSkuModel;

    /**
     * The selection counts as complete when the number of picks equals the container count. The
     * skuMap key is then rebuilt by joining the picks in container order, the SKU's ids, price,
     * stock and image are loaded, and the count resets to 1. Otherwise the box is disabled and
     * min, max and count all become 1, so refreshState greys out both buttons.
     */
    private void shouldRefreshPrice(List<SkuInfoModel> list) {
        //判断哪些contaniner 被选中

        if (list.size() == skuItemContainerMap.values().size()) {
            //说明所有的container 都已经 选中 那么依次判断 根据所有选中项 创建的skuId
            tvNum.setEnabled(true);
            String currentSkuValues = "";
            StringBuilder sb = new StringBuilder();
            for (SkuItemContainer itemContainer : skuItemContainerMap.values()) {
                sb.append(itemContainer.getSelectedSkuInfoModel().content);
            }
            currentSkuValues = sb.toString();
            //商品信息
            SkuInfo info = skuMap.get(currentSkuValues);
            //sku id 更改 标注当前选中的 双color size
            skuId = info.getSku_id();
            goodsId = info.getGoods_id();
            price = info.getSku_final_price();
            kuCun = Integer.valueOf(info.getSku_repertory());
            // Example: stock 150 gives 99, stock 5 gives 5.
            mMaxCount = info.getSku_repertory() > 99 ? 99 : info.getSku_repertory();
            initSkuStr();
            // setText runs the TextWatcher at once, which sets the count to 1 and refreshes if it
            // differed; the lines after repeat that reset.
            tvNum.setText("1");
            tvNum.setSelection(1);
            mCurrentCount = 1;
            //商品信息中 只是该商品 的 谁品第一个sku 属性。而当前用户对商品进行了选择。故要以选择后筛选sku的属性图片
            ImageUtil.INSTANCE.showImageView(getContext(), imgGoods, info.getSku_image().getImage_middle());
            String shop_price = info.getSku_final_price();
            tvPrice.setText("¥ " + shop_price);
            refreshState();
        } else {
            tvNum.setEnabled(false);
            mMaxCount = 1;
            mMinCount = 1;
            mCurrentCount = 1;
            refreshState();
        }



    }

    /**
     * 存储详细的已经选择的sku
     */
    private void initSkuStr() {
        // Reads every container's picked model, so it runs only once all properties have a value.
        skuStrList.clear();
        for (int i = 0; i < skuItemContainerMap.size(); i++) {
            SkuItemContainer container = skuItemContainerMap.get(i);
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put(container.getTitleStr(), container.getSelectedSkuInfoModel().content);
            skuStrList.add(linkedHashMap);

        }

    }

    //key=  sku0314 value= skuinfo
    private HashMap<String, SkuInfo> skuMap = new HashMap<>();

    /**
     * Only calls super: nothing is inflated and no views, listener or root view are set, so the
     * view methods need the Activity constructor.
     */
    public GoodsSkuPicker(Context context) {
        super(context);
    }

    private GoodsSkuListener listener;

    /**
     * onShow fires before the view is attached, onDismiss after the exit animation ends, and
     * onSureClicked from buy once all checks pass.
     */
    public interface GoodsSkuListener {
        void onShow();

        void onDismiss();

        void onSureClicked(String skuId, String goodsId, String price, String num, SkuInfo skuInfo, List<LinkedHashMap<String, String>> skuStrList, boolean isBuy);
    }

    private FrameLayout rootView;
    private Activity activity;

    /**
     * Inflates the layout into this view, binds children and click handlers, and looks up the root
     * FrameLayout that show and dismiss attach to. The fixed id set here lets the static helpers
     * find an attached picker.
     */
    public GoodsSkuPicker(final Activity activity, GoodsSkuListener listener, String buttonStr) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.goods_sku_picker, this, true);

        containerLL = findViewById(R.id.containerLL);
        rl = findViewById(R.id.rl);
        viewBg = findViewById(R.id.viewBg);
        skuContainer = findViewById(R.id.skuContainer);
        tvPrice = findViewById(R.id.tvPrice);
        tv_colorsize = findViewById(R.id.tv_colorsize);
        ivReduce = findViewById(R.id.iv_reduce);
        ivClose = findViewById(R.id.iv_close);
        tvNum = findViewById(R.id.tv_num);
        ivAdd = findViewById(R.id.iv_add);
        imgGoods = findViewById(R.id.img_goods);
        btn_complete = findViewById(R.id.btn_complete);
        btn_complete.setText(buttonStr);

        ivReduce.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btn_complete.setOnClickListener(this);

        rootView = getRootView(activity);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setId(R.id.goods_sku_picker);
        this.listener = listener;
        tvNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Typed counts go through refreshState, which clamps and writes the text back; that
            // re-enters here but stops because the count now matches, e.g. typing 150 with max 99
            // ends at "99". Clearing the box sets the count to 0 without a refresh, so buy then
            // asks for at least one item.
            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                if(!TextUtils.isEmpty(string)){
                    int count = Integer.parseInt(string);
                    if(mCurrentCount != count){
                        mCurrentCount = count;
                        refreshState();
                    }
                }else {
                    mCurrentCount = 0;
                }
            }
        });
    }

    public static GoodsSkuPicker showDlg(Activity activity, GoodsSkuListener listener, String buttonStr) {
        GoodsSkuPicker goodsSkuPicker = new GoodsSkuPicker(activity, listener, buttonStr);
        goodsSkuPicker.show();
        return goodsSkuPicker;
    }

    /**
     * Returns true only when it dismissed an attached, visible picker, so the caller can skip its
     * own back handling.
     */
    public static boolean onBackPressed(Activity activity) {
        GoodsSkuPicker goodsSkuPicker = getDlgView(activity);
        if (goodsSkuPicker != null && goodsSkuPicker.isShowing()) {
            goodsSkuPicker.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Stays true during the exit animation, since the view is detached only after it ends.
     */
    public static boolean hasDlg(Activity activity) {
        return getDlgView(activity) != null;
    }

    public static boolean isShowing(Activity activity) {
        GoodsSkuPicker goodsSkuPicker = getDlgView(activity);
        return goodsSkuPicker != null && goodsSkuPicker.isShowing();
    }

    public static GoodsSkuPicker getDlgView(Activity activity) {
        return getRootView(activity).findViewById(R.id.goods_sku_picker);
    }

    private static FrameLayout getRootView(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private boolean isAnim = false;

    /**
     * Does nothing if already attached; otherwise notifies the listener, attaches to the root view
     * and slides containerLL up from the PublicParams height to 0 over 500 ms.
     */
    public void show() {
        if (getParent() != null) {
            return;
        }
        listener.onShow();
        rootView.addView(this);
        viewBg.setVisibility(VISIBLE);
        rl.setVisibility(VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(containerLL, "translationY",
                PublicParams.INSTANCE.getHeight(), 0);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Plays translate_out on containerLL; when it ends the listener is told, the view hidden, and
     * its removal posted to the main looper so it runs after the animation callback returns. Once
     * started, isAnim keeps a second call from restarting the animation.
     */
    public void dismiss() {
        if (getParent() == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnim = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onDismiss();
                setVisibility(GONE);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> rootView.removeView(GoodsSkuPicker.this));
                isAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (!isAnim) {
            containerLL.startAnimation(animation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside containerLL's on-screen bounds dismisses the picker; returning true for
        // every event keeps touches from reaching views underneath the overlay.
        float x = event.getRawX();
        float y = event.getRawY();
        Rect outRect = new Rect();
        containerLL.getGlobalVisibleRect(outRect);
        if (!outRect.contains((int) x, (int) y)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
        }
        return true;
    }

    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        // Plus and minus step by one and leave the bounds to refreshState, so minus at 1 stays 1.
        if (v.getId() == R.id.iv_reduce) {
            mCurrentCount--;
            refreshState();
        } else if (v.getId() == R.id.iv_add) {
            mCurrentCount++;
            refreshState();
        } else if (v.getId() == R.id.btn_complete) {
            buy(false);
        } else if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    /**
     * Ignores calls within 300 ms of the last, even failed ones, then needs a nonzero count, a
     * pick for every property and stock above 0, toasting on the first failure. On success it
     * dismisses, writes a count of 1, goods name, shop id and cart type into the matching SkuInfo,
     * and passes the entered count as a string; skuInfo stays null if no id matches.
     */
    private void buy(boolean isBuy) {
        if(System.currentTimeMillis() - lastTime < 300){
            return;
        }
        lastTime = System.currentTimeMillis();
        if (mCurrentCount == 0) {
            ToastUtil.INSTANCE.show(getContext(), "请至少选择一件商品");
            return;
        }
        for (SkuItemContainer skuItemContainer : skuItemContainerMap.values()) {
            if (skuItemContainer.getSelectedSkuInfoModel() == null) {
                ToastUtil.INSTANCE.show(getContext(), "请选择" + skuItemContainer.getTitleStr());
                return;
            }
        }
        if (kuCun <= 0) {
            ToastUtil.INSTANCE.show(getContext(), "没有库存了");
            return;
        }
        dismiss();
        if (listener != null) {
            SkuInfo skuInfo = null;
            for (SkuInfo skuInfo1 : goodsSkuModel) {
                if (skuId.equals(skuInfo1.getSku_id())) {
                    skuInfo = skuInfo1;
                    skuInfo.setSku_count(1);
                    skuInfo.setGoods_name(goodsName);
                    skuInfo.setShop_id(shopId);
                    skuInfo.setShopping_cart_type(cartType);
                    break;
                }
            }

            listener.onSureClicked(skuId, goodsId, price, mCurrentCount + "", skuInfo, skuStrList, isBuy);
        }
    }

    /**
     * Re-enables both buttons, clamps the count into [mMinCount, mMaxCount], greys plus at the
     * maximum and minus at the minimum, then writes the count back with the cursor at the end.
     * Example: max 5 and count 7 become 5 with plus disabled.
     */
    public void refreshState() {
        ivReduce.setEnabled(true);
        ivAdd.setEnabled(true);
        ivReduce.setImageResource(R.drawable.shop_cart_minus_black);
        ivAdd.setImageResource(R.drawable.shop_cart_plus);

        //控制输入框
        if (mCurrentCount < mMinCount) {
            mCurrentCount = mMinCount;
        }
        if (mCurrentCount > mMaxCount) {
            mCurrentCount = mMaxCount;
        }

        if (mCurrentCount == mMaxCount) {
            ivAdd.setImageResource(R.drawable.icon_plus_gray);
            ivAdd.setEnabled(false);
        }
        if (mCurrentCount == mMinCount || mCurrentCount == 0) {
            ivReduce.setImageResource(R.drawable.shop_cart_minus_gray);
            ivReduce.setEnabled(false);
        }

        //设置文本框
        tvNum.setText(String.valueOf(mCurrentCount));
        tvNum.setSelection(String.valueOf(mCurrentCount).length());
    }
}
