/*
 * Drives a product detail screen: it loads one product by id, fills the views, and lets the user
 * pick a combo package, change the quantity, add to cart or favourites, buy now, and read reviews.
 * Each network method (getProductDetail, getPackageDisplay, getPackagePrice, getProductReviewList,
 * buyNow, addToShoppingCar, addToFavourite, getProductPrice) posts a Message whose what code
 * selects a branch in ProductDetailHandler, and only that handler touches the views afterwards.
 * The methods and the handler share productEntity, selectSet, productCommentList and the bitmap
 * field. Order matters: init starts getProductDetail, and only its success (code 1) runs
 * initSuccess, which wires the action buttons and then starts getPackageDisplay. The quantity and
 * combo listeners read productEntity, so they rely on the detail having loaded.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ebusiness.entity.ComboEntity;
import com.bellaro.axf.ebusiness.entity.ProductCommentItem;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.ebusiness.util.ProductsDetailsAdapter;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情Controller
 */
public class ProductsDetailsController extends BaiscController
{

    /**
     * Only stores the activity through the base class; views are looked up later in init.
     */
    public ProductsDetailsController(Activity activity) {
        super(activity);
    }

    /** 无参数方法调用 */
    @Override
    public void connect(String action) {
        // getMethod with no parameter types finds only public no-argument methods, so any action
        // name dispatched here must match a public method such as getProductDetail; a missing
        // name, or an exception thrown inside the target (wrapped in InvocationTargetException),
        // is handed to ExceptionBusiness instead of propagating, so a renamed target fails quietly
        // at run time.
        try {
            getClass().getMethod(action).invoke(this);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    /** 带参数方法调用 */
    @Override
    public void connect(String action, Class[] pType, Object[] param) {
        try {
            // pType must match the declared parameter types exactly, for example new Class[] {
            // String.class } to reach getPackagePrice(String).
            getClass().getMethod(action, pType).invoke(this, param);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    ///////////////// 视图控件定义 /////////////////
    /** 返回按钮 */
    private TextView backBtn;
    /** 标志位 */
    private TextView is_cross_over;
    /** 图片 */
    private ImageView productImage;
    /** 商品名称 */
    private TextView productName;
    /** 价格 */
    private TextView price;
    /** 替代价格 */
    private TextView defPrice;
    /** 运费 */
    private TextView freight;
    /** 库存 */
    private TextView stock;
    /** 销量 */
    private TextView salesVolume;
    /** 数量 */
    private TextView buyNumber;
    /** 商品详情内容显示区域 */
    private WebView detailWebview;
    /** 收藏按钮 */
    private ImageButton favourite;
    /** 购物车按钮 */
    private ImageButton shoppingCar;
    /** 收藏按钮 */
    private TextView addFavourite;
    /** 加入购物车 */
    private TextView addToShoppingCart;
    /** 立即购买 */
    private Button buy;
    /** 减 */
    private ImageButton numberMinus;
    /** 加 */
    private ImageButton numberPlus;

    /**
     * Switches between the description pane and the review pane.
     */
    private RadioGroup clientChargeRadiogroup;
    /**
     * Combo picker backed by selectSet; index 0 is always the placeholder entry whose id is empty.
     */
    private Spinner select_set;
    private LinearLayout productDetailsWebview;
    private LinearLayout productDetailsEvaluate;
    /**
     * Holds the combo picker; buyNow and addToShoppingCar read a combo id only while this layout
     * is visible.
     */
    private LinearLayout selectLayout;
    private ListView evaluateList;
    /**
     * Shown instead of evaluateList when there are no reviews or loading them failed.
     */
    private TextView no_list;

    /////////////// 业务数据定义 ///////////////
    /** 商品Id */
    private String productId;
    /** 套餐适配器 */
    private ArrayAdapter<ComboEntity> psAdapter;
    /** 套餐列表 */
    private List<ComboEntity> selectSet = new ArrayList<ComboEntity>();
    /** 商品评论集合 */
    private List<ProductCommentItem> productCommentList;
    /** 评论分页 */
    private int pageIndex;
    /** 商品详情 */
    private ProductEntity productEntity;

    ////////////////// 内部类定义 //////////////////
    /** 购买数量增减 */
    private class NumberClickListener extends VibratorClickListener
    {
        /**
         * Passes the controller to the base listener, which runs the shared tap handling in
         * super.onClick.
         */
        public NumberClickListener() {
            super(ProductsDetailsController.this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The text is always digits written by this class: initSuccess sets "1" before it
            // attaches this listener, and the branches below write only numbers.
            int productNumber = Integer.parseInt(buyNumber.getText().toString());
            // Minus stops at 1: a count of 1 stays 1, a count of 3 becomes 2.
            if (R.id.number_minus == v.getId()) {
                if (productNumber == 1) {
                    buyNumber.setText(String.valueOf(1));
                } else {
                    productNumber = productNumber - 1;
                    buyNumber.setText(String.valueOf(productNumber));
                }
            } else if (R.id.number_plus == v.getId()) {
                // Plus stops at the available stock: with availableToPromiseTotal 5, a count of 4
                // becomes 5 and a count of 5 stays 5.
                int inventory = productEntity.getAvailableToPromiseTotal().intValue();
                if (productNumber == inventory) {
                    buyNumber.setText(String.valueOf(inventory));
                } else {
                    productNumber = productNumber + 1;
                    buyNumber.setText(String.valueOf(productNumber));
                }
            }
            ProductsDetailsController.this.hideCustomProgressDialog();
        };

    }

    ///////////////////////////// 页面初期化及事件定义 /////////////////////////////
    @Override
    public void init() {
        // Created first because every network method posts its result to mHandler.
        mHandler = new ProductDetailHandler();
        // 评论列表初期化
        productCommentList = new ArrayList<ProductCommentItem>();

        // The id arrives in a ScreenParam under "productId"; if no parameter was passed, productId
        // stays null and the detail request sends null.
        Serializable s = super.getSerializable();
        if (s != null) {
            ScreenParam param = (ScreenParam) s;
            this.productId = param.param.get("productId");
            // A leading "t" is stripped, e.g. "t1024" becomes "1024", and the stripped id is
            // written back into the current screen's parameters.
            if (productId.startsWith("t")) {
                productId = productId.substring(1);
            }
            now.getParam().param.put("productId", productId);
        }

        // 返回事件
        backBtn = (TextView) activity.findViewById(R.id.back_btn);
        // Back simply finishes the activity.
        backBtn.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                activity.finish();
            }
        });

        // 图片
        productImage = (ImageView) activity.findViewById(R.id.product_image);
        // 标志位
        is_cross_over = (TextView) activity.findViewById(R.id.is_cross_over);
        // Hidden until initSuccess sees exIsCrossBorder equal to "Y".
        is_cross_over.setVisibility(View.GONE);

        // 商品名称
        productName = (TextView) activity.findViewById(R.id.product_name);

        // 价格
        price = (TextView) activity.findViewById(R.id.price);
        // 替代价格
        defPrice = (TextView) activity.findViewById(R.id.def_price);

        // 运费
        freight = (TextView) activity.findViewById(R.id.freight);
        // 库存
        stock = (TextView) activity.findViewById(R.id.stock);
        // 销量
        salesVolume = (TextView) activity.findViewById(R.id.sales_volume);
        // 减
        numberMinus = (ImageButton) activity.findViewById(R.id.number_minus);
        // 数量
        buyNumber = (TextView) activity.findViewById(R.id.buy_number);
        // 加
        numberPlus = (ImageButton) activity.findViewById(R.id.number_plus);

        // 商品内容区域
        detailWebview = (WebView) activity.findViewById(R.id.detail_webview);
        // 收藏
        favourite = (ImageButton) activity.findViewById(R.id.favourite);
        // 购物车
        shoppingCar = (ImageButton) activity.findViewById(R.id.shopping_car);

        // Active only until the detail loads: initSuccess replaces this listener with one that
        // opens ShoppingCarActivity through jumpScreen. Here, as in every login check in this
        // class, checkIsPass returning true sends the user to login.
        shoppingCar.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    jumpToShoppingCart();
                }
            }
        });

        // 添加收藏
        addFavourite = (TextView) activity.findViewById(R.id.add_favourite);
        // 添加到购物车
        addToShoppingCart = (TextView) activity.findViewById(R.id.add_to_shopping_cart);
        // 立即购买
        buy = (Button) activity.findViewById(R.id.buy);

        // 商品说明
        productDetailsWebview = (LinearLayout) activity.findViewById(R.id.product_details_webview);
        // 评价
        productDetailsEvaluate = (LinearLayout) activity.findViewById(R.id.product_details_evaluate);
        // 说明/评价切换按钮组
        clientChargeRadiogroup = (RadioGroup) activity.findViewById(R.id.product_charge_radiogroup);

        // The checked button is looked up through the activity rather than taken from checkedId.
        clientChargeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) activity.findViewById(clientChargeRadiogroup.getCheckedRadioButtonId());
                if (R.id.r_description == radioButton.getId()) {
                    productDetailsWebview.setVisibility(View.VISIBLE);
                    productDetailsEvaluate.setVisibility(View.GONE);

                } else if (R.id.r_evaluation == radioButton.getId()) {
                    productDetailsWebview.setVisibility(View.GONE);
                    productDetailsEvaluate.setVisibility(View.VISIBLE);
                    // Reviews are fetched again each time the review tab is selected; pageIndex is
                    // set to 1 in init and never changed in this class, so page 1 is always
                    // requested.
                    actionStart("getProductReviewList");
                }
            }
        });

        // 套餐选择
        select_set = (Spinner) activity.findViewById(R.id.select_set);
        // 评论列表
        evaluateList = (ListView) activity.findViewById(R.id.evaluate_list);
        // 无评论
        no_list = (TextView) activity.findViewById(R.id.no_list);
        // 分页
        pageIndex = 1;

        // spinner适配器
        psAdapter = new ArrayAdapter<ComboEntity>(activity, android.R.layout.simple_spinner_item, selectSet);
        // The adapter wraps the selectSet list itself, so entries added by getPackageDisplay
        // appear once code 6 calls notifyDataSetChanged.
        psAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_set.setAdapter(psAdapter);

        // 套餐选择改变时候
        select_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty combo id marks the placeholder: choosing it restores the base price,
                // the struck-through price and the image from the bitmap field, and any other
                // entry fetches that combo's price and image.
                ComboEntity sce = (ComboEntity) select_set.getSelectedItem();
                if (!"".equals(sce.getProductComboId())) {
                    actionStart("getPackagePrice", new Class[] { String.class }, new Object[] { sce.getProductComboId() });
                } else {
                    price.setText(productEntity.getPrice());
                    defPrice.setText(productEntity.getPriceCancel());
                    // If the detail image failed to download, the bitmap field is null and the
                    // image view is cleared.
                    productImage.setImageBitmap(bitmap);
                }
            }

            // Nothing is reset when the selection disappears.
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 套装标示
        selectLayout = (LinearLayout) activity.findViewById(R.id.select_layout);

        // 加载商品详情
        super.actionStart("getProductDetail");
    }

    /**
     * Image downloaded by getProductDetail, kept so the placeholder branch can restore it after a
     * combo image replaced it; getProductPrice uses its own local variable instead.
     */
    Bitmap bitmap;

    /** 取得商品原价 */
    public void getProductPrice() {
        // Code 8: sends the base price and struck-through price as doubles, plus the image
        // downloaded again from originalImageUrl.
        Message msg = new Message();
        msg.what = 8;
        Bundle data = new Bundle();
        data.putDouble("price", Double.valueOf(productEntity.getPrice()));
        data.putDouble("priceCancel", Double.valueOf(productEntity.getPriceCancel()));
        Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + productEntity.getOriginalImageUrl());
        if (bitmap != null) {
            data.putParcelable("newImage", bitmap);
        } else {
            // If the download returns null, the built-in R.drawable.action image is sent instead,
            // so code 8 always receives a bitmap.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.action);
            data.putParcelable("newImage", bitmap);
        }
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /** 取得商品套装价格 */
    public void getPackagePrice(String productComboId) {
        // Code 7: msg.obj is "success" or "error", and the Bundle is attached only on success.
        Message msg = new Message();
        msg.what = 7;
        Bundle data = new Bundle();

        Map<String, String> param = new HashMap<String, String>();
        param.put("productComboId", productComboId);
        try {
            // The server must answer with responseMessage "success"; any other value, or a missing
            // key that makes the JSON getters throw, results in "error".
            JSONObject resultObj = super.executeAction("getPackagePrice", param);
            String responseMessage = resultObj.getString("responseMessage");
            if ("success".equals(responseMessage)) {
                JSONObject productObj = resultObj.getJSONObject("data");
                data.putDouble("packagePrice", productObj.getDouble("price"));

                // isNull is true for both an absent key and a JSON null; then no image is sent and
                // code 7 keeps the current picture.
                if (!productObj.isNull("originalImageUrl")) {
                    String oiUrl = productObj.getString("originalImageUrl");
                    Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http + oiUrl);
                    if (bitmap != null) {
                        data.putParcelable("newImage", bitmap);
                    }
                }

                msg.obj = "success";
                msg.setData(data);
            } else {
                msg.obj = "error";
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        mHandler.sendMessage(msg);
    }

    /** 取得套装集合 */
    public void getPackageDisplay() {
        // Code 6: fills selectSet and reports isProductPackage.
        Message msg = new Message();
        msg.what = 6;
        Bundle data = new Bundle();

        Map<String, String> param = new HashMap<String, String>();
        param.put("productId", productId);
        try {
            JSONObject resultObj = super.executeAction("getPackageDisplay", param);
            String responseMessage = resultObj.getString("responseMessage");
            if ("success".equals(responseMessage)) {
                JSONObject productObj = resultObj.getJSONObject("data");
                String isProductPackage = productObj.getString("isProductPackage");
                if ("Y".equals(isProductPackage)) {
                    JSONArray product = productObj.getJSONArray("productPackageHeaders");
                    // Rebuilt only when isProductPackage is "Y"; otherwise selectSet keeps its
                    // previous contents and code 6 leaves the picker hidden.
                    selectSet.clear();

                    // 请选择套餐
                    ComboEntity def = new ComboEntity();
                    def.setProductComboId("");
                    def.setProductComboName("请选择套餐");
                    selectSet.add(def);

                    for (int i = 0; i < product.length(); i++) {
                        JSONObject productItem = product.getJSONObject(i);
                        ComboEntity ce = new ComboEntity();
                        ce.setProductComboId(productItem.getString("productComboId"));
                        ce.setProductComboName(productItem.getString("productComboName"));
                        ce.setProductId(productItem.getString("productId"));
                        selectSet.add(ce);
                    }
                }
                // Sent for every success, whatever the flag is; the handler shows the picker only
                // for "Y".
                data.putString("isProductPackage", isProductPackage);

                msg.obj = "success";
                msg.setData(data);
            } else {
                msg.obj = "error";
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        mHandler.sendMessage(msg);
    }

    /** 加载商品详情 */
    public void getProductDetail() {
        // This request uses the key "product_id", while the other requests in this class use
        // "productId".
        Map<String, String> param = new HashMap<String, String>();
        param.put("product_id", this.productId);

        try {
            JSONObject resultObj = super.executeAction("productDetail", param);
            String responseMessage = resultObj.getString("responseMessage");
            if ("success".equals(responseMessage)) {
                JSONObject productObj = resultObj.getJSONObject("data");
                // 商品ID
                productEntity = new ProductEntity();
                productEntity.setProductId(productObj.getString("productId"));
                // 商品名称
                productEntity.setProductName(productObj.getString("productName"));
                // 海淘标志位
                productEntity.setExIsCrossBorder(productObj.getString("exIsCrossBorder"));
                // 图片路径
                productEntity.setOriginalImageUrl(productObj.getString("originalImageUrl"));
                // Kept in the bitmap field as well as on the entity so the combo placeholder can
                // restore it later.
                bitmap = MediaUtils.getHttpBitmap(ViewContent.http + productEntity.getOriginalImageUrl());
                if (bitmap != null) {
                    productEntity.setProductImage(bitmap);
                }
                // 商品划线校园价
                productEntity.setPriceCancel(productObj.getString("priceCancel"));
                // 价格
                productEntity.setPrice(productObj.getString("price"));
                // 是否包邮
                String chargeShipping = productObj.getString("chargeShipping");
                // A chargeShipping of "Y" leaves freight empty, which initSuccess hides; any other
                // value stores the free-shipping label shown after "运费:".
                if ("Y".equals(chargeShipping)) {
                    productEntity.setFreight("");
                } else {
                    productEntity.setFreight("包邮");
                }
                // 库存
                productEntity.setAvailableToPromiseTotal(new BigDecimal(productObj.getLong("availableToPromiseTotal")));
                // 总销量
                productEntity.setTotalQuantityOrdered(productObj.getString("totalQuantityOrdered"));
                // 评论数量
                productEntity.setOrderReviewCount(new BigDecimal(productObj.getLong("orderReviewCount")));
                // 商品内容
                productEntity.setLongDescription(productObj.getString("longDescription"));

                // Only code 1 leads to initSuccess; code 0, sent for a non-success reply or any
                // parsing exception, is ignored by the handler, so the page stays unfilled and no
                // action buttons are wired.
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }

        } catch (Exception e) {

            mHandler.sendEmptyMessage(0);
        }
    }

    /** 取得商品评论集合 */
    public void getProductReviewList() {
        // Code 2: option is always "0", and the reply is not checked for responseMessage; it must
        // contain a productReview array or the result is "error".
        Map<String, String> param = new HashMap<String, String>();
        param.put("productId", this.productId);
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("option", "0");
        Message msg = new Message();
        msg.what = 2;
        try {
            JSONObject resultObj = super.executeAction("getProductReviewList", param);

            // The shared list is cleared before parsing, so a failure part way through leaves a
            // partial list, but code 2 then sees "error" and shows no_list.
            productCommentList.clear();
            JSONArray items = resultObj.getJSONArray("productReview");
            for (int index = 0; index < items.length(); index++) {
                ProductCommentItem commentItem = new ProductCommentItem();
                JSONObject item = items.getJSONObject(index);
                // 会员名称
                commentItem.setNickName(item.getString("nickname"));
                // 评论日期
                commentItem.setPostedDateTime(item.getString("postedDateTime"));
                // 评论内容
                commentItem.setComment(item.getString("comment"));
                productCommentList.add(commentItem);
            }

            msg.obj = "success";

        } catch (Exception e) {
            msg.obj = "error";
        }

        mHandler.sendMessage(msg);
    }

    /** 页面初期化 */
    private void initSuccess() {
        // 图片
        productImage.setImageBitmap(productEntity.getProductImage());
        // 商品名称
        productName.setText(productEntity.getProductName());

        // 是否是海淘
        if ("Y".equals(productEntity.getExIsCrossBorder())) {
            is_cross_over.setVisibility(View.VISIBLE);
        }

        // 价格
        price.setText(productEntity.getPrice());
        // 替代价格
        defPrice.setText(productEntity.getPriceCancel());
        // 价格中间划线
        defPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // freight, stock, salesVolume and detailWebview are looked up again with the same ids used
        // in init.
        freight = (TextView) activity.findViewById(R.id.freight);
        if ("".equals(productEntity.getFreight().toString())) {
            freight.setText("");
            freight.setVisibility(View.GONE);
        } else {
            freight.setText("运费:" + productEntity.getFreight().toString());
            freight.setVisibility(View.VISIBLE);
        }

        // 库存
        stock = (TextView) activity.findViewById(R.id.stock);
        // intValue drops any fraction of the BigDecimal stock.
        stock.setText("库存:" + productEntity.getAvailableToPromiseTotal().intValue());
        // 销量
        salesVolume = (TextView) activity.findViewById(R.id.sales_volume);
        // Only the part before the first dot is shown, e.g. "128.00" becomes "128".
        salesVolume.setText("总销量:" + productEntity.getTotalQuantityOrdered().split("\\.")[0]);
        // 数量
        buyNumber.setText("1");

        // 商品详情区域
        detailWebview = (WebView) activity.findViewById(R.id.detail_webview);
        // webView加载HTML内容
        String html = productEntity.getLongDescription();
        // Image paths starting with /images/ are made absolute against ViewContent.http, because
        // the base URL below is about:blank and relative paths would not resolve against the
        // server.
        String str = html.replaceAll("src=\"/images/", "src=\"" + ViewContent.http + "/images/");
        // Wide viewport plus overview mode scales the HTML to fit the view's width.
        detailWebview.getSettings().setUseWideViewPort(true);
        detailWebview.getSettings().setLoadWithOverviewMode(true);
        detailWebview.loadDataWithBaseURL("about:blank", str, "text/html", "utf-8", null);

        // 评论数量刷新
        RadioButton rb = (RadioButton) activity.findViewById(R.id.r_evaluation);
        // Appends the review count to the tab's current label, so a label "X" with 12 reviews
        // becomes "X(12)".
        rb.setText(rb.getText() + "(" + productEntity.getOrderReviewCount().intValue() + ")");

        // 收藏按钮
        favourite.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    // After the login check passes, the favourite icon opens
                    // PersonalCenterActivity.
                    jumpScreen(true, true, PersonalCenterActivity.class, null);
                }
            }
        });
        // 购物车按钮
        shoppingCar.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    // Replaces the listener set in init; from here on the cart icon opens
                    // ShoppingCarActivity.
                    jumpScreen(true, true, ShoppingCarActivity.class, null);
                }
            }
        });
        // 添加收藏
        addFavourite.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    actionStart("addToFavourite");
                }
            }
        });

        // 添加到购物车
        addToShoppingCart.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);
                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    actionStart("addToShoppingCar");
                }
            }
        });
        // 立即购买
        buy.setOnClickListener(new VibratorClickListener(this) {
            public void onClick(View v) {
                super.onClick(v);

                // 判断是否登录
                if (checkIsPass()) {
                    jumpToLogin(null);
                } else {
                    // The button stays disabled and the progress dialog stays up until code 5
                    // re-enables the button and hides the dialog.
                    buy.setEnabled(false);
                    showCustomProgrssDialog("");
                    actionStart("buyNow");
                }
            }
        });

        // 数量增减
        numberMinus.setOnClickListener(new NumberClickListener());
        numberPlus.setOnClickListener(new NumberClickListener());

        // 加载套装
        super.actionStart("getPackageDisplay");
    }

    /** 立即购买 */
    public void buyNow() {
        Map<String, String> param = new HashMap<String, String>();
        Message msg = new Message();

        // A combo id is sent only if the picker is visible and a real combo, not the placeholder,
        // is selected; otherwise an empty id is sent.
        if (View.GONE == selectLayout.getVisibility()) {
            param.put("add_product_comboId", "");
        } else {
            ComboEntity sce = (ComboEntity) select_set.getSelectedItem();
            if ("".equals(sce.getProductComboId())) {
                param.put("add_product_comboId", "");
            } else {
                param.put("add_product_comboId", sce.getProductComboId());
            }
        }

        param.put("viewcart", "false");
        // 从某个商品页移入购物车
        param.put("fromProductDetail", "Y");
        // 当前商品
        param.put("currentProductId", this.productId);
        // 商品Id
        param.put("add_product_id", this.productId);
        // 购买数量
        param.put("quantity", buyNumber.getText().toString());
        msg.what = 5;
        try {
            // On success msg.obj carries the reply's data object as a JSON string, which code 5
            // passes to the order screen; a non-success reply sends "error" with the server's
            // errorMessage in the Bundle.
            JSONObject result = super.executeAction("additemToOrder", param);
            if ("success".equals(result.getString("responseMessage"))) {
                JSONObject data = result.getJSONObject("data");
                msg.obj = data.toString();
            } else {
                msg.obj = "error";
                Bundle data = new Bundle();
                data.putString("errorMessage", result.get("errorMessage").toString());
                msg.setData(data);
            }
        } catch (Exception e) {
            msg.obj = "error";
        }
        mHandler.sendMessage(msg);
    }

    /** 添加到购物车 */
    public void addToShoppingCar() {
        Message msg;

        // Uses the same combo rule as buyNow and picks the two- or three-argument base method
        // accordingly.
        if (View.GONE == selectLayout.getVisibility()) {
            msg = super.addToShoppingCar(buyNumber.getText().toString(), this.productId);
        } else {
            ComboEntity sce = (ComboEntity) select_set.getSelectedItem();
            if ("".equals(sce.getProductComboId())) {
                msg = super.addToShoppingCar(buyNumber.getText().toString(), this.productId);
            } else {
                msg = super.addToShoppingCar(buyNumber.getText().toString(), this.productId, sce.getProductComboId());
            }
        }

        // The base method builds the Message; only its what code is set here, to 3, before
        // posting.
        msg.what = 3;

        mHandler.sendMessage(msg);

    }

    /** 添加收藏 */
    public void addToFavourite() {
        // Code 4: on failure the handler shows msg.obj itself as the message text.
        Message msg = super.addToFavourite(this.productId);
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    private class ProductDetailHandler extends AxfHandler
    {
        @Override
        public void childHandlerMessage(Message msg) {
            // Codes: 0 detail failed, 1 detail loaded, 2 reviews, 3 added to cart, 4 added to
            // favourites, 5 buy now, 6 packages, 7 combo price, 8 base price. Codes 0 and 1 carry
            // no obj, so result is null there.
            String result = (String) msg.obj;
            switch (msg.what) {
            case 0:
                break;
            case 1:
                initSuccess();
                break;
            case 2:
                // 获取评论列表
                if ("success".equals(result)) {

                    if (productCommentList.size() > 0) {
                        no_list.setVisibility(View.GONE);
                        evaluateList.setVisibility(View.VISIBLE);
                        ProductsDetailsAdapter adapter = new ProductsDetailsAdapter(ProductsDetailsController.this.activity, productCommentList);
                        evaluateList.setAdapter(adapter);
                        /** 计算ListView长度 - start */
                        View item = adapter.getView(0, null, evaluateList);
                        item.measure(0, 0);
                        int height = item.getMeasuredHeight();
                        int totalHeight = height * adapter.getCount();
                        ViewGroup.LayoutParams params = evaluateList.getLayoutParams();
                        params.height = totalHeight + evaluateList.getDividerHeight() * adapter.getCount() + DensityUtil.dip2px(ProductsDetailsController.this.activity, 50f);
                        evaluateList.setLayoutParams(params);
                        /** 计算ListView长度 - end */
                        adapter.notifyDataSetChanged();
                    } else {
                        no_list.setVisibility(View.VISIBLE);
                        evaluateList.setVisibility(View.GONE);
                    }
                } else {
                    no_list.setVisibility(View.VISIBLE);
                    evaluateList.setVisibility(View.GONE);
                }

                break;
            case 3:
                // 加入购物车
                if ("success".equals(result)) {
                    // Failure text comes from the errorMessage entry that the base
                    // addToShoppingCar puts in the Bundle.
                    ProductsDetailsController.this.showMessage("加入购物车成功！");
                } else {
                    ProductsDetailsController.this.showMessage(msg.getData().getString("errorMessage"));
                }
                break;
            case 4:
                // 添加收藏
                if ("success".equals(result)) {
                    ProductsDetailsController.this.showMessage("添加收藏成功！");
                } else {
                    ProductsDetailsController.this.showMessage(msg.obj.toString());
                }
                break;
            case 5:
                if ("error".equals(result)) {
                    ProductsDetailsController.this.showMessage(msg.getData().get("errorMessage").toString());
                } else {
                    ScreenParam sp = new ScreenParam();
                    // The order data JSON string from buyNow is handed to GenerateOrderActivity
                    // under the key "sp".
                    sp.param.put("sp", result);
                    ProductsDetailsController.this.jumpScreen(true, true, GenerateOrderActivity.class, sp);
                }

                buy.setEnabled(true);
                ProductsDetailsController.this.hideCustomProgressDialog();
                break;
            case 6:
                // 加载套装
                if (!"error".equals(result)) {
                    String isProductPackage = msg.getData().getString("isProductPackage");
                    if ("Y".equals(isProductPackage)) {
                        selectLayout.setVisibility(View.VISIBLE);
                        psAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 7:
                if ("success".equals(result)) {
                    // A combo has no crossed-out price, so the struck-through text is cleared.
                    defPrice.setText("");
                    Double pPrice = msg.getData().getDouble("packagePrice");
                    Bitmap nb = (Bitmap) msg.getData().getParcelable("newImage");
                    if (pPrice != null) {
                        // formatAmount renders the combo price; getDouble returns 0.0 if the key
                        // is absent.
                        price.setText(DensityUtil.formatAmount(new BigDecimal(pPrice)));
                    }
                    if (nb != null) {
                        productImage.setImageBitmap(nb);
                    }
                } else {
                    ProductsDetailsController.this.showMessage("取得套餐信息失败！");
                    // Going back to the placeholder runs the selection listener's empty-id branch,
                    // which restores the base price and image.
                    select_set.setSelection(0);
                }
                break;
            case 8:
                // Handles getProductPrice: swaps in the image and shows both prices formatted
                // through formatAmount.
                Bitmap nb = (Bitmap) msg.getData().getParcelable("newImage");
                productImage.setImageBitmap(nb);
                Double prices=msg.getData().getDouble("price");
                Double priceCancel=msg.getData().getDouble("priceCancel");
                price.setText(DensityUtil.formatAmount(new BigDecimal(prices)));
                defPrice.setText(DensityUtil.formatAmount(new BigDecimal(priceCancel)));
                break;
            }
        }

        /**
         * Passes the controller to AxfHandler, which forwards each message to childHandlerMessage.
         */
        public ProductDetailHandler() {
            super(ProductsDetailsController.this);
        }
    };

}
