/*
 * Drives a shopping cart screen: it loads cart lines from the server into an ordered product map,
 * lists them, and lets the user pull to reload, tick lines, change quantities, delete lines and
 * request an order. Worker methods call executeAction, fill productMap and post a Message whose
 * what code (0 load, 1 delete, 2 image, 3 order, 5 update) picks the branch in ShoppingCarHandler
 * that updates the views. The adapter and all listeners read and write the shared productMap, and
 * a row position is its index in that map's iteration order. Each selection or quantity change is
 * pushed back through updateCart, whose reply overwrites the totals.
 */
package com.bellaro.axf.ebusiness.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.JumpToIntegralMallProductDetailListener;
import com.bellaro.axf.ebusiness.util.JumpToProductDetailListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCarController extends BaiscController {
    /**
     * Keyed by productId. The LinkedHashMap created in init keeps the server's line order, and the
     * adapter, the image loader and updateCart each turn its values into a list, so a row position
     * equals the entry's index in iteration order. Repeated productIds from the server are merged
     * into one entry instead of producing extra rows.
     */
    Map<String, ProductEntity> productMap;// 购物车商品信息
    TextView cart_back;// 返回按钮
    CheckBox cart_check_all;// 全选复选框
    ListView cart_product_list;// 商品列表
    Button cirferm_order;// 生成订单
    TextView cart_total;// 合计金额
    TextView tax;// 进口税
    TextView taxMoney;// 进口税金额
    TextView sale;// 优惠金额
    TextView saleMoney;// 优惠金额
    TextView point_total_name;// 合计所需积分标题
    TextView point_total_number;// 合计所需积分
    TextView hadDiscount;// 已优惠
    TextView hadtext;//已优惠
    TextView priceTotal;// 总金额
    TextView priceTotalTitile;// 总金额TITLE
    TextView point_number;// 所需积分
    TextView unit_price;// 单价
    TextView total_price;// 售价
    LinearLayout tax_layout;
    TextView tax_title;
    /**
     * Created in the handler on the first successful load or update; the delete and image branches
     * of the handler call it directly, so they expect one of those to have run first.
     */
    ListAdapter listAdapter;
    private View header;//头部
    /**
     * Top margin that hides the header, set to 40 in getHeight and used as the baseline of the
     * pull: a drag of distance d puts the header at d / 2 plus this value.
     */
    private int hideHeaderHeight;// 开始拉时候的高度
    /**
     * Raw screen Y where the current pull started; set on ACTION_DOWN and also when the list first
     * reaches its top in the middle of a gesture (see setIsAbleToPull), so the distance counts
     * from that point.
     */
    private float yDown;
    /**
     * System touch slop in pixels; downward moves shorter than this are handed to the ListView, so
     * taps and small jitters do not move the header.
     */
    private int touchSlop;
    /**
     * Holds one of the STATUS_ constants; onTouch switches it between PULL and RELEASE while
     * dragging and reads it on finger-up to choose between reloading and snapping back.
     */
    private int currentStatus;
    public static final int STATUS_PULL_TO_REFRESH = 0;//初始状态，下拉刷新
    public static final int STATUS_RELEASE_TO_REFRESH = 1;//松开刷新
    public static final int STATUS_REFRESHING = 2;//刷新中
    public static final int STATUS_REFRESH_FINISHED = 3;//完成
    /**
     * Layout params of the header, null until the first global layout callback in getHeight;
     * onTouch, setIsAbleToPull and the handler all move the header by writing topMargin through
     * this object.
     */
    private MarginLayoutParams headerLayoutParams;
    /**
     * Recomputed on every touch event by setIsAbleToPull; only while it is true does onTouch move
     * the header or consume events.
     */
    private boolean ableToPull;//是否可以下拉

    public ShoppingCarController(Activity activity) {
        super(activity);
        // Starting in FINISHED means neither the PULL nor the RELEASE check in onTouch matches
        // until a drag has moved the header, so early touches fall through to the ListView.
        currentStatus = STATUS_REFRESH_FINISHED;
    }

    @Override
    public void init() {
        // Created before any worker method can run, because every one of them posts its result to
        // mHandler.
        mHandler = new ShoppingCarHandler();

        // Created here rather than at the field, before any listener or worker method that reads
        // it is attached or started.
        productMap = new LinkedHashMap<String, ProductEntity>();
        // 返回
        cart_back = (TextView) activity.findViewById(R.id.cart_back);
        // The super call runs VibratorClickListener's own click handling first, then the screen is
        // left through jumpBackScreen.
        cart_back.setOnClickListener(new VibratorClickListener(this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                jumpBackScreen();
            }
        });
        header = activity.findViewById(R.id.header);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // 商品列表
        cart_product_list = (ListView) activity.findViewById(R.id.cart_product_list);
        // 监听ListView下拉刷新
        cart_product_list.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Evaluated on every event, not only ACTION_DOWN, so a gesture that starts
                // mid-list can become a pull once the first row reaches the top.
                ableToPull = setIsAbleToPull(event);
                if (ableToPull) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            yDown = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float yMove = event.getRawY();
                            // Positive distance means the finger moved down. The check below gives
                            // the event back to the ListView when the move is shorter than
                            // touchSlop; for example, with a slop of 16, yDown 500 and a move to
                            // 510, the distance is 10 and nothing is pulled.
                            int distance = (int) (yMove - yDown);
                            // 如果手指是下滑状态，并且下拉头是完全隐藏的，就屏蔽下拉事件
                            if ((distance <= 0) && (headerLayoutParams.topMargin <= hideHeaderHeight) || (distance < touchSlop)) {
                                return false;
                            }
                            // The threshold compares the margin left by the previous move, so the
                            // status lags the header by one event: a move to distance 100 sets the
                            // margin to 100 / 2 + 40 = 90, and only the next move sees 90 > 85 and
                            // switches to RELEASE.
                            if (currentStatus != STATUS_REFRESHING) {
                                if (headerLayoutParams.topMargin > 85) {
                                    currentStatus = STATUS_RELEASE_TO_REFRESH;
                                } else {
                                    currentStatus = STATUS_PULL_TO_REFRESH;
                                }
                            }
                            // 通过偏移下拉头的topMargin值，来实现下拉效果
                            headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
                            // Setting the params again is what requests a new layout, so the
                            // header visibly follows the finger.
                            header.setLayoutParams(headerLayoutParams);
                            break;
                        // ACTION_UP shares this branch with default, so any other action, such as
                        // a cancel, ends the pull the same way.
                        case MotionEvent.ACTION_UP:
                        default:
                            // Releasing past the threshold reloads: the map is emptied, the footer
                            // labels are reset to a fixed literal, and the order button is
                            // disabled and greyed until handler case 0 re-enables it on success.
                            // Then getShoppingCarList is started behind a progress dialog.
                            if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                                productMap.clear();
                                cart_total.setText("\uffe50.00");
                                taxMoney.setText("\uffe50.00");
                                saleMoney.setText("\uffe50.00");
                                point_total_number.setText("\uffe50.00");
                                cirferm_order.setEnabled(false);
                                cirferm_order.setBackgroundColor(Color.parseColor("#727272"));
                                showCustomProgrssDialog("");
                                actionStart("getShoppingCarList");
                            } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                                // A pull released before the threshold snaps the header back to
                                // the hidden margin of 40.
                                headerLayoutParams.topMargin = 40;
                                header.setLayoutParams(headerLayoutParams);
                            }
                            break;
                    }
                    if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
                        cart_product_list.setPressed(false);
                        cart_product_list.setFocusable(false);
                        cart_product_list.setFocusableInTouchMode(false);
                        // 当前正处于下拉或释放状态，要让ListView失去焦点，否则被点击的那一项会一直处于选中状态
                        return true;
                    }
                    // 否则不拦截Touch事件，交给ListView来处理，防止ListView无法滚动
                }
                return false;
            }
        });

        // Has to come after header is found; it only registers a layout callback, so
        // headerLayoutParams is still null when init returns.
        getHeight();

        // These views are bound before the load starts, since handler case 0 and updateTotal write
        // to cart_total, tax_title and the others.
        cart_check_all = (CheckBox) activity.findViewById(R.id.cart_check_all);
        cart_total = (TextView) activity.findViewById(R.id.cart_total);
        tax = (TextView) activity.findViewById(R.id.tax);
        taxMoney = (TextView) activity.findViewById(R.id.taxMoney);
        sale = (TextView) activity.findViewById(R.id.sale);
        saleMoney = (TextView) activity.findViewById(R.id.saleMoney);
        point_total_name = (TextView) activity.findViewById(R.id.point_total_name);
        point_total_number = (TextView) activity.findViewById(R.id.point_total_number);
        cirferm_order = (Button) activity.findViewById(R.id.cirferm_order);
        tax_layout = (LinearLayout) activity.findViewById(R.id.tax_layout);
        tax_title = (TextView) activity.findViewById(R.id.tax_title);
        // Started last, once every view is bound. The name has to match a public no-argument
        // method, because connect(String) looks it up with getMethod.
        super.actionStart("getShoppingCarList");
    }

    /**
     * Registers a one-shot global layout listener that removes itself on its first call, so later
     * layouts do not reset the header margin. Only after that callback does headerLayoutParams
     * exist, with its topMargin set to hideHeaderHeight.
     */
    private void getHeight() {
        ViewTreeObserver vto = header.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // A fixed 40 rather than the header's measured height; the snap-back in onTouch
                // and handler case 0 use the same literal.
                hideHeaderHeight = 40;
                headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
                headerLayoutParams.topMargin = (hideHeaderHeight);
            }
        });
    }

    /**
     * Returns true when the list is empty or scrolled to its very top, meaning first visible
     * position 0 and the first row's top at 0. When the list enters that state it records yDown,
     * so the pull distance starts where the top was reached. When the list is scrolled away it
     * puts the header back to hideHeaderHeight and returns false.
     */
    private boolean setIsAbleToPull(MotionEvent event) {
        View firstChild = cart_product_list.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = cart_product_list.getFirstVisiblePosition();

            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                if (!ableToPull) {
                    yDown = event.getRawY();
                }
                // 如果首个元素的上边缘，距离父布局值为0，就说明ListView滚动到了最顶部，此时应该允许下拉刷新
                return true;
            } else {
                // The layout is only reset when the margin actually differs, so plain scrolling
                // does not request a layout on every event.
                if (headerLayoutParams.topMargin != hideHeaderHeight) {
                    headerLayoutParams.topMargin = hideHeaderHeight;
                    header.setLayoutParams(headerLayoutParams);
                }
                return false;
            }
        }
        // 列表为空时也允许下拉刷新
        return true;
    }

    /**
     * 获得购物车中已有商品
     */
    public void getShoppingCarList() {
        // Fetches the cart with showCart and posts what=0. obj is "success" only when
        // responseMessage is success and data holds cartLines. A null result, any other reply, or
        // an exception from a JSON read gives "error". On the non-success reply the bundle carries
        // zero totals and the map is emptied, so the handler's error branch shows zeros.
        Message msg = new Message();
        msg.what = 0;
        Map<String, String> param = new HashMap<String, String>();
        try {
            JSONObject resultObj = super.executeAction("showCart", param);
            if (resultObj == null) {
                msg.obj = "error";
            } else {
                String responseMessage = resultObj.getString("responseMessage");
                if (!resultObj.isNull("crossMessage")) {
                    String crossMessage = resultObj.getString("crossMessage");
                    Bundle data = new Bundle();
                    data.putString("crossMessage", crossMessage);
                    msg.setData(data);
                }
                // getJSONObject throws when data is missing or not an object, and the catch below
                // turns that into "error".
                JSONObject data = resultObj.getJSONObject("data");
                if ("success".equals(responseMessage) && !data.isNull("cartLines")) {
                    Bundle bundle = new Bundle();
                    // Each total is copied only when present; the handler reads absent keys
                    // through Bundle.getDouble, which yields 0.0.
                    if (!data.isNull("total")) {
                        bundle.putDouble("total", data.getDouble("total"));
                    }
                    if (!data.isNull("sale")) {
                        bundle.putDouble("sale", data.getDouble("sale"));
                    }
                    if (!data.isNull("tax")) {
                        bundle.putDouble("tax", data.getDouble("tax"));
                    }
                    if (!data.isNull("pointTotal")) {
                        bundle.putDouble("pointTotal", data.getDouble("pointTotal"));
                    }
                    msg.setData(bundle);
                    // Cleared only once the reply has been accepted, so an exception thrown before
                    // this point leaves the existing entries in place.
                    productMap.clear();
                    if (!data.isNull("cartLines")) {
                        JSONArray cartLines = data.getJSONArray("cartLines");
                        for (int index = 0; index < cartLines.length(); index++) {// 所有商品信息
                            JSONObject item = cartLines.getJSONObject(index);
                            // Two lines with the same productId and quantities 2 and 3 end as one
                            // entry with quantity 5. Price, points and image come only from the
                            // first of them.
                            if (productMap.containsKey(item.getString("productId"))) { // 如果购物车中已经存在，数量相加
                                ProductEntity product = productMap.get(item.getString("productId"));
                                BigDecimal q = product.getQuantity();
                                product.setQuantity(q.add(new BigDecimal(item.getLong("quantity"))));
                            } else {// 新增商品信息
                                ProductEntity product = new ProductEntity();
                                product.setOriginalImageUrl(item.getString("smallImageUrl"));
                                product.setProductId(item.getString("productId"));
                                product.setProductName(item.getString("productName"));
                                product.setExIsCrossBorder(item.getString("exIsCrossBorder"));
                                product.setIsFlag(item.getBoolean("isPromo"));
                                product.setIntegralIdentification(item.getString("integralIdentification"));
                                product.setQuantity(new BigDecimal(item.getLong("quantity")));
                                // Downloaded during the load itself. A null bitmap leaves the
                                // image unset here; handler case 0 then chains loadProductImage
                                // over every entry, which falls back to a bundled drawable.
                                Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + product.getOriginalImageUrl());
                                if (bitmap != null) {
                                    product.setProductImage(bitmap);
                                }
                                // Lines flagged "N" carry money fields and all others carry point
                                // counts, and the adapter branches on the same flag ("Y") before
                                // reading them. JSON nulls become BigDecimal.ZERO, which the
                                // adapter reads as no promo price or no adjustment.
                                if (item.getString("integralIdentification").equals("N")) {
                                    Object displayPrice = item.get("displayPrice");
                                    if (JSONObject.NULL.equals(displayPrice)) {
                                        product.setDefaultPrice(BigDecimal.ZERO);
                                    } else {
                                        // new BigDecimal(double) keeps the exact binary value; for
                                        // example, 0.1 becomes
                                        // 0.1000000000000000055511151231257827... Zero tests in
                                        // the adapter therefore use compareTo, which ignores
                                        // scale.
                                        product.setDefaultPrice(new BigDecimal(item.getDouble("displayPrice")));
                                    }
                                    Object specialPromoPrice = item.get("specialPromoPrice");
                                    if (JSONObject.NULL.equals(specialPromoPrice)) {
                                        product.setPromoPrice(BigDecimal.ZERO);
                                    } else {
                                        product.setPromoPrice(new BigDecimal(item.getDouble("specialPromoPrice")));
                                    }
                                    Object displayItemSubTotal = item.get("displayItemSubTotal");
                                    if (JSONObject.NULL.equals(displayItemSubTotal)) {
                                        product.setDisplayItemSubTotal(BigDecimal.ZERO);
                                    } else {
                                        product.setDisplayItemSubTotal(new BigDecimal(item.getDouble("displayItemSubTotal")));
                                    }
                                    Object otherAdjustments = item.get("otherAdjustments");
                                    if (JSONObject.NULL.equals(otherAdjustments)) {
                                        product.setOtherAdjustments(BigDecimal.ZERO);
                                    } else {
                                        // Stored as an absolute value, so -5.5 becomes 5.5 and the
                                        // adapter shows it as a positive discount amount.
                                        product.setOtherAdjustments(new BigDecimal(item.getDouble("otherAdjustments")).abs());
                                    }
                                } else { // 如果是积分只需返回所需积分
                                    // Parsed from strings, so a non-numeric value throws
                                    // NumberFormatException and the whole load reports "error".
                                    product.setPointNumber(new BigDecimal(item.getString("buyIntegralCommodity")));
                                    product.setProductPoints(new BigDecimal(item.getString("buyIntegralCommodityTotal")));
                                }
                                // Every loaded line starts selected, matching the select-all box
                                // that case 0 ticks.
                                product.setCheck(true);
                                productMap.put(product.getProductId(), product);
                            }
                        }
                    }
                    msg.obj = "success";
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("total", 0);
                    bundle.putDouble("sale", 0);
                    bundle.putDouble("tax", 0);
                    bundle.putDouble("pointTotal", 0);
                    msg.setData(bundle);
                    productMap.clear();
                    msg.obj = "error";
                }
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        // Sent on every path, failures included, so the handler always restores the header and
        // hides the progress dialog.
        mHandler.sendMessage(msg);
    }

    // 购物车载入商品图片
    public void loadProductImage(int index) {
        // Loads the image for the entry at index, in map iteration order, and posts what=2; the
        // handler then renders that row and chains the next index. index must be below
        // productMap.size(), otherwise list.get throws and connect reports the exception through
        // ExceptionBusiness.
        Message msg = new Message();
        List<ProductEntity> list = new ArrayList<ProductEntity>(productMap.values());
        ProductEntity productEntity = list.get(index);
        Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + productEntity.getOriginalImageUrl());
        // 获取出错时，显示默认图片
        if (bitmap == null) {
            // When the download returns null, a bundled drawable is used, so the entry always ends
            // this call holding a bitmap.
            bitmap = BitmapFactory.
                    decodeResource(activity.getResources(), R.drawable.action);
        }
        productEntity.setProductImage(bitmap);
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    /**
     * Invokes the named public no-argument method of this instance by reflection. getMethod sees
     * only public methods, so the worker methods must stay public and keep their names. Any
     * failure, including an exception thrown inside the target and wrapped in
     * InvocationTargetException, goes to ExceptionBusiness.commitException instead of propagating.
     */
    @Override
    public void connect(String methodName) {
        try {
            getClass().getMethod(methodName).invoke(this);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    /**
     * Same lookup with explicit parameter types, which must match exactly. loadProductImage is
     * reached with int.class and updateCart with boolean.class, so turning either parameter into a
     * boxed type would make getMethod throw NoSuchMethodException.
     */
    @Override
    public void connect(String methodName, Class[] pType, Object[] param) {
        try {
            getClass().getMethod(methodName, pType).invoke(this, param);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    /**
     * 购物车商品列表适配器
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Holds the entity for the row built by the latest getView call; it is reassigned on each
         * call.
         */
        ProductEntity entity;
        /**
         * When true, getView returns blank inflated rows. Each adapter created here gets false,
         * and handler case 2 sets false again before asking for a row.
         */
        private boolean isInit;

        public void setInitFlg(boolean isInit) {
            this.isInit = isInit;
        }

        public ListAdapter(boolean isInit) {
            this.isInit = isInit;
        }

        @Override
        public int getCount() {
            // The row count follows productMap directly, so a notifyDataSetChanged after any map
            // change is enough to resize the list.
            return productMap.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The map's values are copied to a list on each call so that position indexes
            // iteration order. With an empty map, entity is left as it was and the position check
            // below skips all binding.
            if (productMap.size() > 0) {
                List<ProductEntity> list = new ArrayList<ProductEntity>(productMap.values());
                entity = list.get(position);
            }
            // A fresh row layout is inflated on every call and convertView is not reused, so no
            // row carries views or listeners from another product.
            View view = activity.getLayoutInflater().inflate(
                    R.layout.cart_product_item, null);
            if (position < productMap.size() && !isInit) {// 防刷新时多条显示
                // 点击文字，跳转商品详情
                LinearLayout cart_price_layout = (LinearLayout) view.findViewById(R.id.cart_price_layout);
                cart_price_layout.setVisibility(View.VISIBLE);

                // Promo lines get no detail listeners. For other lines the target depends on the
                // line: "Y" lines open the integral mall detail, ids starting with "t" open
                // product detail with that first character removed ("t123" becomes "123"), and any
                // other id opens product detail unchanged. The same three-way choice repeats for
                // the image and the name.
                if (!entity.getIsFlag()) {
                    if (entity.getIntegralIdentification().equals("Y")) {
                        cart_price_layout
                                .setOnClickListener(new JumpToIntegralMallProductDetailListener(
                                        entity.getProductId(), ShoppingCarController.this));
                    } else if (entity.getProductId().startsWith("t")) {
                        cart_price_layout.setOnClickListener(new JumpToProductDetailListener(
                                entity.getProductId().substring(1), ShoppingCarController.this));
                    } else {
                        cart_price_layout.setOnClickListener(new JumpToProductDetailListener(
                                entity.getProductId(), ShoppingCarController.this));
                    }
                }
                // 商品是否选中
                CheckBox cart_product_check = (CheckBox) view
                        .findViewById(R.id.cart_product_check);
                if (entity.getIsFlag()) { // 如果是赠品
                    cart_product_check.setVisibility(View.INVISIBLE);
                    cart_product_check.setChecked(false);
                } else {
                    // The checked state is set before the listener is attached on the next line,
                    // so binding a row does not start an updateCart.
                    cart_product_check.setChecked(entity.isCheck());
                }
                // The listener finds its entry by productId, not position, so it still reaches the
                // right product after the map changes.
                cart_product_check.setOnCheckedChangeListener(new CheckedChangeListener(entity.getProductId(), position));
                // 商品图片
                ImageView cart_p_image = (ImageView) view.findViewById(R.id.cart_p_image);
                cart_p_image.setImageBitmap(entity.getProductImage());
                if (!entity.getIsFlag()) {
                    if (entity.getIntegralIdentification().equals("Y")) {
                        cart_p_image.setOnClickListener(new JumpToIntegralMallProductDetailListener(entity.getProductId(), ShoppingCarController.this));
                    } else if (entity.getProductId().startsWith("t")) {
                        cart_p_image.setOnClickListener(new JumpToProductDetailListener(entity.getProductId().substring(1), ShoppingCarController.this));
                    } else {
                        cart_p_image.setOnClickListener(new JumpToProductDetailListener(entity.getProductId(), ShoppingCarController.this));
                    }
                }
                // 商品名称
                TextView cart_p_name = (TextView) view.findViewById(R.id.cart_p_name);
                cart_p_name.setText(entity.getProductName());
                if (!entity.getIsFlag()) {
                    if (entity.getIntegralIdentification().equals("Y")) {
                        cart_p_name.setOnClickListener(new JumpToIntegralMallProductDetailListener(entity.getProductId(), ShoppingCarController.this));
                    } else if (entity.getProductId().startsWith("t")) {
                        cart_p_name.setOnClickListener(new JumpToProductDetailListener(entity.getProductId().substring(1), ShoppingCarController.this));
                    } else {
                        cart_p_name.setOnClickListener(new JumpToProductDetailListener(entity.getProductId(), ShoppingCarController.this));
                    }
                }
                // The delete listener gets the row position as a string, which deleteFromCart
                // sends as the suffix of the DELETE_ parameter name.
                ImageButton cart_delete = (ImageButton) view.findViewById(R.id.cart_delete);

                if (entity.getIsFlag()) {// 如果是赠品
                    cart_delete.setVisibility(View.GONE);
                } else {
                    cart_delete.setVisibility(View.VISIBLE);
                    cart_delete
                            .setOnClickListener(
                                    new DeleteFromShoppingCartListener(
                                            String.valueOf(position), entity.getProductId()));
                }


                TextView product_number = (TextView) view
                        .findViewById(R.id.product_number);
                // The quantity is shown through intValue, so any fractional part is dropped.
                product_number
                        .setText(String.valueOf(entity.getQuantity().intValue()));
                // 数量减
                ImageButton jian = (ImageButton) view.findViewById(R.id.jian);
                if (entity.getIsFlag()) {// 如果是赠品
                    jian.setVisibility(View.GONE);
                } else {
                    // "M" decrements and any other flag increments; see NumberClickListener.
                    jian.setOnClickListener(new NumberClickListener("M", entity.getProductId(), position));
                }
                // 数量加
                ImageButton jia = (ImageButton) view.findViewById(R.id.jia);
                if (entity.getIsFlag()) {// 如果是赠品
                    jia.setVisibility(View.GONE);
                } else {
                    jia.setOnClickListener(new NumberClickListener("A", entity.getProductId(), position));
                }
                LinearLayout cpi_total_bar = (LinearLayout) view.findViewById(R.id.cpi_total_bar);
                // These controller fields are overwritten for each row built, so after a redraw
                // they refer to the views of the last row inflated.
                hadDiscount = (TextView) view.findViewById(R.id.hadDiscount);// 优惠
                priceTotal = (TextView) view.findViewById(R.id.priceTotal);// 合计
                priceTotalTitile = (TextView) view.findViewById(R.id.priceTotalTitile);// 合计
                hadtext = (TextView) view.findViewById(R.id.hadText);
                point_number = (TextView) view.findViewById(R.id.point_number);// 积分几个
                unit_price = (TextView) view.findViewById(R.id.unit_price);// 单价
                total_price = (TextView) view.findViewById(R.id.total_price);// 售价
                // The subtotal bar appears only for selected lines; INVISIBLE keeps its space in
                // the row, so the layout does not shift when a line is unticked.
                if (entity.isCheck()) {
                    cpi_total_bar.setVisibility(View.VISIBLE);// 把合计显示出来
                    // 如果是积分商品
                    if (entity.getIntegralIdentification().equals("Y")) {
                        hadtext.setVisibility(View.GONE);
                        hadDiscount.setVisibility(View.GONE);
                        // Points are rounded half up to whole numbers, so 12.5 shows as 13,
                        // followed by a fixed suffix literal.
                        priceTotal.setText(entity.getProductPoints().setScale(0, BigDecimal.ROUND_HALF_UP) +
                                "\u79ef\u5206");
                    } else { // 如果不是积分商品
                        // compareTo is used because equals would also compare scale. A zero
                        // adjustment hides the discount text, and ids starting with "z" also hide
                        // the subtotal and its title.
                        if (entity.getOtherAdjustments().compareTo(BigDecimal.ZERO) == 0) {
                            hadtext.setVisibility(View.GONE);
                            hadDiscount.setVisibility(View.GONE);
                            if (entity.getProductId().startsWith("z")) {
                                priceTotal.setVisibility(View.INVISIBLE);
                                priceTotalTitile.setVisibility(View.INVISIBLE);
                            } else {
                                Log.e("sssss", String.valueOf(entity.getDisplayItemSubTotal()));
                                priceTotal.setText(DensityUtil
                                        .formatAmount(entity.getDisplayItemSubTotal()));
                            }
                        } else {
                            hadtext.setVisibility(View.VISIBLE);
                            hadDiscount.setVisibility(View.VISIBLE);
                            hadDiscount.setText(DensityUtil.formatAmount(entity.getOtherAdjustments()));
                            priceTotal.setText(DensityUtil.formatAmount(entity.getDisplayItemSubTotal()));
                        }
                    }
                } else {
                    cpi_total_bar.setVisibility(View.INVISIBLE);
                }

                // Points lines show only the per-unit points. Money lines with a zero promo price
                // show just the default price; otherwise the default price is struck through next
                // to the promo price.
                if (entity.getIntegralIdentification().equals("Y")) {
                    unit_price.setVisibility(View.GONE);
                    total_price.setVisibility(View.GONE);
                    point_number.setVisibility(View.VISIBLE);
                    point_number.setText(entity.getPointNumber().setScale(0, BigDecimal.ROUND_HALF_UP) + "\u79ef\u5206");
                } else {
                    // 如果 特价促销金额为零
                    if (entity.getPromoPrice().compareTo(BigDecimal.ZERO) == 0) {
                        unit_price.setVisibility(View.GONE);
                        total_price.setText(DensityUtil.formatAmount(entity.getDefaultPrice()));
                    } else { //特价
                        unit_price.setText(DensityUtil.formatAmount(entity.getDefaultPrice()));// 原价及横划
                        unit_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        total_price.setText(DensityUtil.formatAmount(entity.getPromoPrice()));
                    }
                }
                TextView is_cross_over = (TextView) view.findViewById(R.id.is_cross_over);// 是否跨境
                // Reset to GONE and shown only when exIsCrossBorder is exactly "Y"; null or any
                // other value keeps it hidden.
                is_cross_over.setVisibility(View.GONE);
                if ("Y".equals(entity.getExIsCrossBorder())) {// 如果是跨境
                    is_cross_over.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

    }

    /**
     * 更新合计信息
     */

    private void updateTotal(Double total, Double SaleA, Double TaxA, Double pointTotal) {
        // Fills the footer from server totals. From the handler the values come boxed from
        // Bundle.getDouble, which returns 0.0 for an absent key, so there they are never null: the
        // sale and tax rows are shown even at zero, while the point rows are hidden at zero. Sale
        // and tax are shown as absolute values, so a sale of -10 displays as 10.
        if (total != null) {
            cart_total.setText(DensityUtil.formatAmount(new BigDecimal(total)));
        }
        // 如果优惠金额为空，就不显示
        if (SaleA == null) {
            saleMoney.setVisibility(View.GONE);
            sale.setVisibility(View.GONE);
        } else {
            saleMoney.setVisibility(View.VISIBLE);
            sale.setVisibility(View.VISIBLE);
            saleMoney.setText(DensityUtil.formatAmount(new BigDecimal(SaleA).abs()));
        }
        // 如果税金为空，就不显示
        if (TaxA == null) {
            taxMoney.setVisibility(View.GONE);
            tax.setVisibility(View.GONE);
        } else {
            taxMoney.setVisibility(View.VISIBLE);
            tax.setVisibility(View.VISIBLE);
            taxMoney.setText(DensityUtil.formatAmount(new BigDecimal(TaxA).abs()));
        }
        // 如果合计所需积分为0，就不显示
        if (pointTotal == null || pointTotal == 0) {
            point_total_name.setVisibility(View.GONE);
            point_total_number.setVisibility(View.GONE);
        } else {
            // Example: a pointTotal of 99.5 shows as 100 after half-up rounding, followed by a
            // fixed suffix literal.
            point_total_name.setVisibility(View.VISIBLE);
            point_total_number.setVisibility(View.VISIBLE);
            point_total_number.setText((new BigDecimal(pointTotal).setScale(0, BigDecimal.ROUND_HALF_UP)) + "\u79ef\u5206");
        }

    }

    /**
     * 生成订单
     */
    public void cirformOrder() {
        // Asks the server to confirm the order and posts what=3. On success obj is the data object
        // serialized to a JSON string, which the handler forwards to GenerateOrderActivity.
        // Otherwise obj is "error" and the bundle carries errorMessage; a null result throws at
        // getString and takes the catch path, which uses a fixed message literal.
        Message msg = new Message();
        msg.what = 3;
        Bundle bundle = new Bundle();// 用于传递错误消息
        try {
            Map<String, String> param = new HashMap<String, String>();
            JSONObject result = super.executeAction("confrimOrder", param);
            String responseMessage = result.getString("responseMessage");
            if ("success".equals(responseMessage)) {
                JSONObject data = result.getJSONObject("data");
                msg.obj = data.toString();
            } else {
                String errorMessage = result.getString("errorMessage");
                bundle.putString("errorMessage", errorMessage);
                msg.setData(bundle);
                msg.obj = "error";
            }
        } catch (Exception e) {
            msg.obj = "error";
            bundle.putString("errorMessage", "\u751f\u6210\u8ba2\u5355\u5931\u8d25\uff01");
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }


    /**
     * Sends each non-promo line's quantity and selection to the server, merges the returned
     * cartLines into productMap and posts what=5 with the new totals. isUpdateList is only carried
     * in the bundle. The progress dialog is hidden here, before the message is sent.
     */
    public void updateCart(boolean isUpdateList) {
        Message msg = new Message();
        msg.what = 5;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateList", isUpdateList);
        Map<String, String> param = new HashMap<String, String>();
        int count = 0;
        StringBuffer urlBuffer = new StringBuffer();
        // Example: lines A (quantity 2, checked), then a promo line, then B (quantity 1,
        // unchecked) give
        // update_0=2&hidden_update_0=2&selectedItem=0&update_2=1&hidden_update_2=1. count still
        // advances past promo lines, so the indexes follow map position.
        urlBuffer.append("?removeSelected=false&cartLineSelected=Y");
        // 以下用于记录所选商品在总list中对应位置
        Iterator<Map.Entry<String, ProductEntity>> it = productMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, ProductEntity> entry = it.next();
            String key = entry.getKey();
            ProductEntity product = entry.getValue();
            //如果不是赠品
            if (!product.getIsFlag()) {
                urlBuffer.append("&").append("update_")
                        .append(count).append("=").append(product.getQuantity().intValue());
                urlBuffer.append("&").append("hidden_update_").append(count).append("=")
                        .append(product.getQuantity().intValue());
                // 如果是选中商品
                if (product.isCheck()) {
                    urlBuffer.append("&selectedItem=").append(count);
                }
            }
            count++;
        }
        try {
            // The query string is appended to the action name itself, so the parameter map stays
            // empty.
            JSONObject resultObj = super.executeAction(
                    new StringBuilder("updateShoppingCart").append((Object) urlBuffer).toString(),
                    param);
            // If data is missing or not an object, getJSONObject throws and the empty catch below
            // leaves the bundle holding only isUpdateList. The handler then shows zero for every
            // total while the map stays as it was.
            JSONObject data = resultObj.getJSONObject("data");
            String responseMessage = resultObj
                    .getString("responseMessage");
            if ("success".equals(responseMessage) && !resultObj.isNull("data")) {
                if (!data.isNull("total")) {
                    bundle.putDouble("total", data.getDouble("total"));
                }
                if (!data.isNull("sale")) {
                    bundle.putDouble("sale", data.getDouble("sale"));
                }
                if (!data.isNull("tax")) {
                    bundle.putDouble("tax", data.getDouble("tax"));
                }
                if (!data.isNull("pointTotal")) {
                    bundle.putDouble("pointTotal", data.getDouble("pointTotal"));
                }
                if (!data.isNull("cartLines")) {
                    JSONArray cartLines = data.getJSONArray("cartLines");
                    //删除所有赠品
                    Iterator<Entry<String, ProductEntity>> it1 = productMap.entrySet().iterator();
                    // Promo entries are dropped before merging, so only promo lines present in
                    // this reply remain. Non-promo entries missing from the reply are kept.
                    while (it1.hasNext()) {
                        Entry<String, ProductEntity> entry = it1.next();
                        String productId = entry.getKey();
                        ProductEntity pe = entry.getValue();
                        if (pe.getIsFlag()) {
                            it1.remove();
                        }
                    }
                    for (int index = 0; index < cartLines.length(); index++) {// 所有商品信息
                        JSONObject item = cartLines.getJSONObject(index);
                        if (productMap.containsKey(item.getString("productId"))) { // 如果购物车中已经存在，更新数量
                            ProductEntity product = productMap.get(item.getString("productId"));
                            // A promo line can appear more than once, so its quantities add up (1
                            // and 1 give 2) after the removal above. A regular line's quantity is
                            // replaced by the server value.
                            if (item.getBoolean("isPromo")) { // 如果是赠品
                                BigDecimal q = product.getQuantity();
                                product.setQuantity(q.add(new BigDecimal(item.getLong("quantity"))));
                            } else {
                                product.setQuantity(new BigDecimal(item.getLong("quantity")));
                            }
                            //如果是商品
                            if (item.getString("integralIdentification").equals("N")) {
                                Object displayPrice = item.get("displayPrice");
                                if (JSONObject.NULL.equals(displayPrice)) {
                                    product.setDefaultPrice(BigDecimal.ZERO);
                                } else {
                                    product.setDefaultPrice(new BigDecimal(item.getDouble("displayPrice")));
                                }
                                Object specialPromoPrice = item.get("specialPromoPrice");
                                if (JSONObject.NULL.equals(specialPromoPrice)) {
                                    product.setPromoPrice(BigDecimal.ZERO);
                                } else {
                                    product.setPromoPrice(new BigDecimal(item.getDouble("specialPromoPrice")));
                                }
                                Object displayItemSubTotal = item.get("displayItemSubTotal");
                                if (JSONObject.NULL.equals(displayItemSubTotal)) {
                                    product.setDisplayItemSubTotal(BigDecimal.ZERO);
                                } else {
                                    product.setDisplayItemSubTotal(new BigDecimal(item.getDouble("displayItemSubTotal")));
                                }
                                Object otherAdjustments = item.get("otherAdjustments");
                                if (JSONObject.NULL.equals(otherAdjustments)) {
                                    product.setOtherAdjustments(BigDecimal.ZERO);
                                } else {
                                    product.setOtherAdjustments(new BigDecimal(item.getDouble("otherAdjustments")).abs());
                                }
                            } else { //如果是积分
                                product.setPointNumber(new BigDecimal(item.getString("buyIntegralCommodity")));
                                product.setProductPoints(new BigDecimal(item.getString("buyIntegralCommodityTotal")));
                            }
                        } else {// 新增商品信息
                            // Unlike getShoppingCarList, new lines get their image here with the
                            // drawable fallback; like there, they start selected.
                            ProductEntity product = new ProductEntity();
                            product.setOriginalImageUrl(item
                                    .getString("smallImageUrl"));
                            product.setProductId(item.getString("productId"));
                            product.setProductName(item.getString("productName"));
                            product.setExIsCrossBorder(item.getString("exIsCrossBorder"));
                            product.setIsFlag(item.getBoolean("isPromo"));
                            product.setIntegralIdentification(item.getString("integralIdentification"));
                            product.setQuantity((new BigDecimal(item.getLong("quantity"))));
                            Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + product.getOriginalImageUrl());
                            if (bitmap == null) {
                                bitmap = BitmapFactory.
                                        decodeResource(activity.getResources(), R.drawable.action);
                            }
                            product.setProductImage(bitmap);
                            if (item.getString("integralIdentification").equals("N")) {
                                Object displayPrice = item.get("displayPrice");
                                if (JSONObject.NULL.equals(displayPrice)) {
                                    product.setDefaultPrice(BigDecimal.ZERO);
                                } else {
                                    product.setDefaultPrice(new BigDecimal(item.getDouble("displayPrice")));
                                }
                                Object specialPromoPrice = item.get("specialPromoPrice");
                                if (JSONObject.NULL.equals(specialPromoPrice)) {
                                    product.setPromoPrice(BigDecimal.ZERO);
                                } else {
                                    product.setPromoPrice(new BigDecimal(item.getDouble("specialPromoPrice")));
                                }
                                Object displayItemSubTotal = item.get("displayItemSubTotal");
                                if (JSONObject.NULL.equals(displayItemSubTotal)) {
                                    product.setDisplayItemSubTotal(BigDecimal.ZERO);
                                } else {
                                    product.setDisplayItemSubTotal(new BigDecimal(item.getDouble("displayItemSubTotal")));
                                }
                                Object otherAdjustments = item.get("otherAdjustments");
                                if (JSONObject.NULL.equals(otherAdjustments)) {
                                    product.setOtherAdjustments(BigDecimal.ZERO);
                                } else {
                                    product.setOtherAdjustments(new BigDecimal(item.getDouble("otherAdjustments")).abs());
                                }
                            } else { // 如果是积分只需返回所需积分
                                product.setPointNumber(new BigDecimal(item.getString("buyIntegralCommodity")));
                                product.setProductPoints(new BigDecimal(item.getString("buyIntegralCommodityTotal")));
                            }
                            product.setCheck(true);
                            productMap.put(product.getProductId(), product);
                        }
                    }
                }
            } else {
                // A non-success reply empties the map and zeroes all totals, which the handler
                // shows as an emptied cart.
                productMap.clear();
                bundle.putDouble("total", 0.0);
                bundle.putDouble("sale", 0.0);
                bundle.putDouble("tax", 0.0);
                bundle.putDouble("pointTotal", 0.0);
            }
        } catch (Exception e) {

        }

        // 关闭加载框
        hideCustomProgressDialog();
        // Sent even when the request failed, so the handler always redraws the list and the
        // footer.
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 删除商品
     *
     * @param productId 商品ID
     */
    public void deleteFromCart(String position, String productId) {
        // Deletes one line by sending DELETE_<position> = productId; for example, the third row
        // gives DELETE_2. It posts what=1, whose obj is the productId on success, or "error" on
        // any other reply or exception.
        Message msg = new Message();
        msg.what = 1;
        Map<String, String> param = new HashMap<String, String>();
        param.put(String.valueOf("DELETE_" + position), productId);
        try {
            JSONObject object = super.executeAction("deleteFromCart", param);
            String response = object.getString("responseMessage");
            if ("success".equals(response)) {
                msg.obj = String.valueOf(productId);
            } else {
                msg.obj = "error";
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 全选监听事件
     */
    private class CheckAllOnCheckedChangeListener extends VibratorClickListener
            implements OnCheckedChangeListener {
        public CheckAllOnCheckedChangeListener() {
            super(ShoppingCarController.this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sets every entry to the box's state, redraws the rows and sends the new selection
            // with updateCart(false). The box only gets this listener in handler case 0, after a
            // successful load.
            super.shake(buttonView);
            Iterator<Entry<String, ProductEntity>> it = productMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, ProductEntity> entry = it.next();
                ProductEntity entity = entry.getValue();
                entity.setCheck(isChecked);
            }
            listAdapter.notifyDataSetChanged();
            actionStart("updateCart", new Class[]{boolean.class}, new Object[]{false});
            hideCustomProgressDialog();
        }
    }

    /**
     * 点击对应点击事件
     */
    private class CheckedChangeListener extends VibratorClickListener implements OnCheckedChangeListener {
        private String productId;
        private int position;

        public CheckedChangeListener(String productId, int position) {
            super(ShoppingCarController.this);
            this.productId = productId;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            super.shake(buttonView);
            // Looked up by productId; if the entry is gone the flag change is skipped, but
            // updateCart still runs.
            ProductEntity product = productMap.get(productId);
            if (product != null) {
                product.setCheck(isChecked);
            }
            actionStart("updateCart", new Class[]{boolean.class}, new Object[]{false});
            hideCustomProgressDialog();
        }
    }

    /**
     * 删除按钮的事件监听
     */
    private class DeleteFromShoppingCartListener extends VibratorClickListener {
        private String position;
        private String productId;

        public DeleteFromShoppingCartListener(String position, String productId) {
            super(ShoppingCarController.this);
            this.position = position;
            this.productId = productId;
        }

        @Override
        public void onClick(View v) {
            // On a successful delete, the updateCart that handler case 1 starts afterwards hides
            // the progress dialog shown here.
            super.onClick(v);
            showCustomProgrssDialog("");
            actionStart("deleteFromCart", new Class[]{String.class, String.class},
                    new Object[]{position, productId});
        }
    }

    /**
     * +-的事件监听
     */
    private class NumberClickListener extends VibratorClickListener {
        private String flg;
        private String productId;
        private int position;

        public NumberClickListener(String flg, String productId, int position) {
            super(ShoppingCarController.this);
            this.flg = flg;
            this.productId = productId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Changes the quantity locally before the server call: the entry, the param map
            // reached through now.getParam() and the visible row's number view are all updated,
            // then updateCart(true) sends the change. product is not null-checked, so the entry
            // for productId has to still be in the map.
            super.onClick(v);
            showCustomProgrssDialog("");
            ProductEntity product = productMap.get(productId);
            int number;
            if ("M".equals(flg)) {
                // "M" does nothing when the quantity is exactly 1, so the count never goes below
                // 1: 3 becomes 2 and 1 stays 1, though updateCart is still called.
                if (BigDecimal.ONE.compareTo(product.getQuantity()) != 0) {
                    number = product.getQuantity().intValue();
                    if (productMap.isEmpty()) {
                        number = Integer.parseInt(now.getParam().param.get(productId));
                    } else {
                        number = product.getQuantity().intValue();
                    }
                    number--;
                    now.getParam().param.put(productId, String.valueOf(number));
                    product.setQuantity(new BigDecimal(number));
                    // getChildAt indexes only the children on screen, so the first visible
                    // position is subtracted: row 7 with first visible position 5 is child 2.
                    View convertView = cart_product_list.getChildAt(position
                            - cart_product_list.getFirstVisiblePosition());
                    TextView product_number = (TextView) convertView
                            .findViewById(R.id.product_number);
                    product_number.setText(String.valueOf(number));
                }
            } else {
                if (productMap.isEmpty()) {
                    number = Integer.parseInt(now.getParam().param.get(productId));
                } else {
                    number = product.getQuantity().intValue();
                }
                number++;
                now.getParam().param.put(productId, String.valueOf(number));
                product.setQuantity(new BigDecimal(number));
                View convertView = cart_product_list.getChildAt(position
                        - cart_product_list.getFirstVisiblePosition());
                TextView product_number = (TextView) convertView
                        .findViewById(R.id.product_number);
                product_number.setText(String.valueOf(number));
            }
            showCustomProgrssDialog("");
            actionStart("updateCart", new Class[]{boolean.class}, new Object[]{true});
        }
    }


    private class ShoppingCarHandler extends AxfHandler {
        /**
         * Index of the entry whose image is loading; case 0 resets it to 0 and case 2 advances it
         * up to productMap.size() - 1.
         */
        private int productIndex;// 更新商品图片位置

        public ShoppingCarHandler() {
            super(ShoppingCarController.this);
        }

        /**
         * Runs the view side of every worker method, with the branch chosen by msg.what.
         */
        @Override
        public void childHandlerMessage(Message msg) {
            String response;
            switch (msg.what) {
                case 0: // 刷新购物车
                    // Every load result, success or not, first puts the header back at the hidden
                    // margin of 40.
                    headerLayoutParams.topMargin = 40;
                    header.setLayoutParams(headerLayoutParams);
                    // 如果返回"success"，则购物车中有商品
                    if ("success".equals(msg.obj)) {
                        String crossMessage = msg.getData().getString("crossMessage");
                        if (!StringUtils.isEmpty(crossMessage)) {
                            tax_title.setText(crossMessage);
                        }

                        // A new adapter is set on each successful load. cart_check_all is ticked
                        // before its listener is attached below, so on the first load that does
                        // not start an update.
                        listAdapter = new ListAdapter(false);
                        cart_product_list.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        cart_check_all.setChecked(true);
                        cirferm_order.setEnabled(true);
                        cart_product_list.setEnabled(true);
                        // 全选
                        cart_check_all
                                .setOnCheckedChangeListener(new CheckAllOnCheckedChangeListener());
                        // Absent totals read as 0.0 from the bundle.
                        Bundle bundle = msg.getData();
                        updateTotal(bundle.getDouble("total"), bundle.getDouble("sale"),
                                bundle.getDouble("tax"), bundle.getDouble("pointTotal"));

                        cirferm_order.setBackgroundColor(Color
                                .parseColor("#FF3030"));
                        // 生成订单
                        cirferm_order.setOnClickListener(new VibratorClickListener(ShoppingCarController.this) {
                            @Override
                            public void onClick(View v) {
                                super.onClick(v);
                                //如果没有登录，跳转到登录界面
                                if (checkIsPass()) {
                                    jumpToLogin(null);
                                } else {
                                    // Ordering needs at least one selected entry, and the loop
                                    // stops at the first one found. The button stays disabled
                                    // until case 3 re-enables it, which blocks a second order
                                    // request in between.
                                    boolean isSelect = false;
                                    Iterator<Entry<String, ProductEntity>> it = productMap
                                            .entrySet().iterator();
                                    while (it.hasNext()) {
                                        Entry<String, ProductEntity> entry = it.next();
                                        ProductEntity pe = entry.getValue();
                                        if (pe.isCheck()) {
                                            isSelect = true;
                                            break;
                                        }
                                    }
                                    if (isSelect) {
                                        cirferm_order.setEnabled(false);
                                        showCustomProgrssDialog("");
                                        actionStart("cirformOrder");
                                    } else {
                                        showMessage("\u8bf7\u9009\u62e9\u5546\u54c1!");
                                    }
                                }
                            }
                        });
                        // 逐个加载商品图片
                        if (productMap.size() > 0) {
                            // Images load one at a time: case 2 renders each and starts the next,
                            // so three entries mean loads for indexes 0, 1 and 2.
                            productIndex = 0;
                            actionStart("loadProductImage"
                                    , new Class[]{int.class}, new Object[]{productIndex});
                        }
                    } else {// 如果返回"error"，则购物车中没有商品
                        // Greys the order button, fills the footer from the bundle (0.0 for absent
                        // keys) and shows a fixed message literal.
                        cirferm_order.setBackgroundColor(Color
                                .parseColor("#727272"));
                        Bundle bundle = msg.getData();
                        updateTotal(bundle.getDouble("total"), bundle.getDouble("sale"),
                                bundle.getDouble("tax"), bundle.getDouble("pointTotal"));
                        showMessage("\u60a8\u7684\u8d2d\u7269\u8f66\u6682\u65f6\u8fd8\u6ca1\u6709\u5546\u54c1");
                    }
                    // The dialog is hidden on both branches.
                    hideCustomProgressDialog();
                    break;
                case 1: // 删除购物车商品
                    if ("error".equals(msg.obj)) {
                        showMessage("\u5220\u9664\u8d2d\u7269\u8f66\u5931\u8d25\uff01");
                    } else {
                        // obj holds the deleted productId. Removing it before notifyDataSetChanged
                        // shrinks the list at once, and the following updateCart(true) reloads
                        // lines and totals from the server.
                        String productId = msg.obj.toString();
                        productMap.remove(productId);
                        if (productMap.size() == 0) {
                            cirferm_order.setEnabled(false);
                            cart_total.setText("\uffe50.00");
                            taxMoney.setText("\uffe50.00");
                            saleMoney.setText("\uffe50.00");
                            point_total_number.setText("\uffe50.00");
                            // 隐藏进口税和优惠
                            tax.setVisibility(View.GONE);
                            taxMoney.setVisibility(View.GONE);
                            sale.setVisibility(View.GONE);
                            saleMoney.setVisibility(View.GONE);
                            cirferm_order.setBackgroundColor(Color
                                    .parseColor("#727272"));
                            showMessage("\u8d2d\u7269\u8f66\u5df2\u6e05\u7a7a\uff01");
                        }
                        listAdapter.notifyDataSetChanged();
                        // 重新同步购物车
                        actionStart("updateCart", new Class[]{boolean.class}, new Object[]{true});
                    }
                    break;
                case 2: // 更新商品图片
                    // Asks the adapter for the row at productIndex with the current child view,
                    // then starts the next image load while productIndex is below
                    // productMap.size() - 1.
                    listAdapter.setInitFlg(false);
                    listAdapter.getView(productIndex,
                            cart_product_list.getChildAt(productIndex),
                            cart_product_list);
                    if (productIndex < productMap.size() - 1) {
                        productIndex++;
                        actionStart("loadProductImage"
                                , new Class[]{int.class}, new Object[]{productIndex});
                    }
                    break;
                case 3: // 去订单生成页
                    // cirformOrder sets obj on every path, so it is never null here; on success it
                    // is the order data JSON, passed to GenerateOrderActivity under the key sp.
                    response = msg.obj.toString();
                    if ("error".equals(msg.obj)) {
                        Bundle bundle = msg.getData();
                        showMessage(bundle.getString("errorMessage"));
                    } else {
                        ScreenParam sp = new ScreenParam();
                        sp.param.put("sp", response);
                        jumpScreen(true, true,
                                GenerateOrderActivity.class, sp);
                    }
                    // Re-enabled on both outcomes, undoing the disable done on click.
                    cirferm_order.setEnabled(true);
                    hideCustomProgressDialog();
                    break;
                case 5:
                    Bundle bundle = msg.getData();
                    double total = bundle.getDouble("total");
                    double pointTotal = bundle.getDouble("pointTotal");
                    boolean isUpdateList = bundle.getBoolean("isUpdateList");
                    // An update can arrive before any successful load, for example after a failed
                    // one, so the adapter is created on demand.
                    if (listAdapter == null) {
                        listAdapter = new ListAdapter(false);
                        cart_product_list.setAdapter(listAdapter);
                    }

                    // An empty map after the merge resets the footer to a fixed literal, hides the
                    // tax and sale rows, and greys and disables the order button.
                    if (productMap.size() == 0) {
                        cirferm_order.setEnabled(false);
                        cart_total.setText("\uffe50.00");
                        taxMoney.setText("\uffe50.00");
                        saleMoney.setText("\uffe50.00");
                        point_total_number.setText("\uffe50.00");
                        // 隐藏进口税和优惠
                        tax.setVisibility(View.GONE);
                        taxMoney.setVisibility(View.GONE);
                        sale.setVisibility(View.GONE);
                        saleMoney.setVisibility(View.GONE);
                        cirferm_order.setBackgroundColor(Color
                                .parseColor("#727272"));
                        showMessage("\u8d2d\u7269\u8f66\u5df2\u6e05\u7a7a\uff01");
                    }
                    listAdapter.notifyDataSetChanged();
                    // Totals come from the bundle filled by updateCart, where absent keys read as
                    // 0.0.
                    updateTotal(bundle.getDouble("total"), bundle.getDouble("sale"),
                            bundle.getDouble("tax"), bundle.getDouble("pointTotal"));

                    hideCustomProgressDialog();
                    break;
            }
        }
    }
}
