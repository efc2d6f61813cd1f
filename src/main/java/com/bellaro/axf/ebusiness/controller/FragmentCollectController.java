/*
 * Loads the user's favorites from the "myFavorites" action into favoritylistData and shows them in
 * a ListView through MyAdapter. Each row can delete its favorite or add its product to the
 * shopping cart. The work methods getFavoritylist, deleteCollectItem, addToShoppingCar and
 * loadProductImage are started by name through actionStart and reach connect reflectively. They
 * report back by sending Message codes to FragmentCollectHandler: 0 for load failure, 1 for list
 * loaded, 2 for lazily loaded images ready, 3 for a delete result text and 4 for an add-to-cart
 * result. favoritylistData and partyId are shared: the load fills them, the adapter reads them for
 * every row, and a successful delete removes an entry before the handler refreshes the list.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.entity.FavoritesEntity;
import com.bellaro.axf.ebusiness.model.FavoritesListItemModel;
import com.bellaro.axf.ebusiness.util.ViewEBusinessCollect;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.ui.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCollectController extends BaiscController {

    private ListView favoritylist;
    /**
     * Backing list for MyAdapter; a load with a non-empty favorites array clears and refills it,
     * and a successful delete removes one entry by position.
     */
    private List<FavoritesEntity> favoritylistData;
    private MyAdapter mAdapter;
    /**
     * Taken from the last successful load's "data" object and sent with every delete request; it
     * is null until a load succeeds.
     */
    String partyId;

    public FragmentCollectController(Activity activity, View view) {
        super(activity, view);

        // Stores ViewContent.CN under "name" in the current screen's parameter map as soon as the
        // controller is built.
        now.getParam().param.put("name", ViewContent.CN);
    }

    @Override
    public void init() {
        // The handler, the data list and the ListView must exist before the load starts, because
        // getFavoritylist writes into favoritylistData and posts to mHandler.
        mHandler = new FragmentCollectHandler();
        favoritylistData = new ArrayList<FavoritesEntity>();
        favoritylist = (ListView) view.findViewById(R.id.favority_list);
        super.actionStart("getFavoritylist");
    }

    public void getFavoritylist() {

        Map<String, String> param = new HashMap<String, String>();
        JSONObject resultObj;
        try {
            // The request carries an empty parameter map.
            resultObj = super.executeAction("myFavorites", param);
            if (resultObj == null) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else {
                String responseMessage = resultObj.getString("responseMessage");
                if ("success".equals(responseMessage)) {
                    JSONObject data = resultObj.getJSONObject("data");
                    partyId = data.getString("partyId");
                    JSONArray favorityArray = data.getJSONArray("favorites");
                    FavoritesEntity favoritesEntity = null;
                    // Only a non-empty array replaces the current entries; an empty array leaves
                    // favoritylistData as it was, and message 1 is still sent below.
                    if (favorityArray != null && favorityArray.length() > 0) {
                        favoritylistData.clear();
                        for (int i = 0; i < favorityArray.length(); i++) {
                            favoritesEntity = new FavoritesEntity();
                            JSONObject favorityObject = favorityArray
                                    .getJSONObject(i);
                            favoritesEntity.setProductId(favorityObject
                                    .getString("productId"));
                            favoritesEntity.setProductName(favorityObject
                                    .getString("productName"));
                            // Each price and points field is optional: it is copied only when the
                            // key exists and is not JSON null, otherwise the entity field stays
                            // null. new BigDecimal(double) keeps the exact binary value, so 19.9
                            // becomes 19.89999999999999857891452847979962825775146484375.
                            if (favorityObject.has("SPECIAL_PROMO_PRICE")
                                    && !favorityObject
                                    .isNull("SPECIAL_PROMO_PRICE")) {
                                favoritesEntity
                                        .setSpecialPromoPrice(new BigDecimal(
                                                favorityObject
                                                        .getDouble("SPECIAL_PROMO_PRICE")));
                            }

                            if (favorityObject.has("PROMO_PRICE")
                                    && !favorityObject.isNull("PROMO_PRICE")) {
                                favoritesEntity
                                        .setPromoPrice(new BigDecimal(
                                                favorityObject
                                                        .getDouble("PROMO_PRICE")));
                            }

                            if (favorityObject.has("DEFAULT_PRICE")
                                    && !favorityObject.isNull("DEFAULT_PRICE")) {
                                favoritesEntity
                                        .setDefaultPrice(new BigDecimal(
                                                favorityObject
                                                        .getDouble("DEFAULT_PRICE")));
                            }
                            if (favorityObject.has("minPoints")
                                    && !favorityObject.isNull("minPoints")) {
                                favoritesEntity.setMinPoints(new BigDecimal(
                                        favorityObject.getDouble("minPoints")));
                            }
                            if (favorityObject.has("productPoints")
                                    && !favorityObject.isNull("productPoints")) {
                                favoritesEntity
                                        .setProductPoints(new BigDecimal(
                                                favorityObject
                                                        .getDouble("productPoints")));
                            }
                            if (favorityObject.has("payMethodName")
                                    && !favorityObject.isNull("payMethodName")) {
                                favoritesEntity.setPayMethod(favorityObject
                                        .getString("payMethodName"));
                            }
                            if (favorityObject.has("isPointProduct")
                                    && !favorityObject.isNull("isPointProduct")) {
                                favoritesEntity.setIsPointProduct(favorityObject
                                        .getString("isPointProduct"));
                            }
                            // "smallImageUrl" is required: getString throws when it is absent, and
                            // any exception in this method ends the load without posting a
                            // message.
                            favoritesEntity.setOriginalImageUrl(favorityObject
                                    .getString("smallImageUrl"));
                            // The image is downloaded for each item during the load, using the
                            // relative URL prefixed with ViewContent.http. When the download
                            // yields null, the bundled R.drawable.action bitmap is shown instead.
                            Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http
                                    + favoritesEntity.getOriginalImageUrl());
                            if (null == bitmap) {
                                Resources res = activity.getResources();
                                bitmap = BitmapFactory.decodeResource(res,
                                        R.drawable.action);
                            }
                            favoritesEntity.setProductImage(bitmap);
                            favoritylistData.add(favoritesEntity);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Walks ViewEBusinessCollect.productListLasy, downloads each model's original image URL as
     * stored, with no ViewContent.http prefix, and falls back to R.drawable.action. It posts a
     * single message 2 only after every entry has an image.
     */
    public void loadProductImage() {
        Message message = new Message();
        Bitmap bitmap = null;
        FavoritesListItemModel model;
        Iterator<Entry<String, FavoritesListItemModel>> it = ViewEBusinessCollect.productListLasy
                .entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, FavoritesListItemModel> entry = it.next();

            model = entry.getValue();// 得到model

            bitmap = MediaUtils.getHttpBitmap(model.getOriginalImageUrl());
            if (null == bitmap) {
                Resources res = activity.getResources();
                bitmap = BitmapFactory.decodeResource(res, R.drawable.action);
            }

            model.setOriginalImage(bitmap);
        }
        message.what = 2;
        mHandler.sendMessage(message);
    }

    private class FragmentCollectHandler extends AxfHandler {

        public FragmentCollectHandler() {
            super(FragmentCollectController.this);
        }

        @Override
        public void childHandlerMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showMessage("获取列表失败！");
                    break;
                case 1:
                    // Each successful load builds a new adapter and attaches it, so the list
                    // always reflects the current favoritylistData.
                    mAdapter = new MyAdapter(activity);
                    favoritylist.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                /* 给图片对象赋值，并且防止重用图片 */
                    FavoritesListItemModel model;
                    // Matches each lazily loaded model to its row through the tag that getView
                    // sets to the product id, then puts the downloaded bitmap on that ImageView.
                    Iterator<Entry<String, FavoritesListItemModel>> it = ViewEBusinessCollect.productListLasy
                            .entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, FavoritesListItemModel> entry = it.next();
						/* 得到modl值 */
                        model = entry.getValue();
                        ImageView orImageView = (ImageView) favoritylist
                                .findViewWithTag(model.getProductId());
                        orImageView.setImageBitmap(model.getOriginalImage());
                    }
                    break;
                default:
                    break;
                case 3:
                    // The list is refreshed only when the text equals the exact success string
                    // that deleteCollectItem sets; the text is shown in every case.
                    if ("删除成功！".equals(msg.obj)) {
                        mAdapter.notifyDataSetChanged();
                    }
                    showMessage(msg.obj.toString());
                    break;
                case 4:
                    // msg.obj holds the result string from the base addToShoppingCar; only the
                    // exact value "success" counts as added.
                    String result = (String) msg.obj;
                    if ("success".equals(result)) {
                        showMessage("加入购物车成功！");
                    } else {
                        showMessage("加入购物车失败！");
                    }
                    break;
            }
        }

    }

    /**
     * Draws rows straight from favoritylistData by position, with one row per entry.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public MyAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return favoritylistData.size();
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A row layout is inflated only when the list supplies no recycled view to reuse.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.collect_fragment_listview, null);
            }
            if (position < favoritylistData.size()) {
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.price_layout);
                FavoritesEntity favoritesEntity = favoritylistData.get(position);
                ImageView originalImage = (ImageView) convertView
                        .findViewById(R.id.original_image);
                originalImage.setImageBitmap(favoritesEntity.getProductImage());
                originalImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                // The product id is used as the tag so that handler case 2 can find this ImageView
                // with findViewWithTag.
                originalImage.setTag(favoritesEntity.getProductId());
                if (null != favoritesEntity.getOriginalImageUrl()) {
                    String urlSmallImage = ViewContent.http
                            + favoritesEntity.getOriginalImageUrl();
                }
                TextView productName = (TextView) convertView
                        .findViewById(R.id.collect_name);
                DensityUtil.setProductName(favoritesEntity.getProductName(),
                        productName);
                TextView productPrice = (TextView) convertView
                        .findViewById(R.id.product_price);
                TextView originalPrice = (TextView) convertView
                        .findViewById(R.id.original_price);

                // A product marked "Y" is paid in points: the main price shows productPoints
                // followed by the points label, and the second line shows the minimum payment from
                // minPoints.
                if (favoritesEntity.getIsPointProduct().equals("Y")) {/* 积分产品 */

                    productPrice.setText(DensityUtil
                            .formatAmount(favoritesEntity.getProductPoints())
                            + "积分");
                    originalPrice.setText("最低支付"
                            + DensityUtil
                            .formatAmount(favoritesEntity.getMinPoints())
                            + "积分");
                } else {
                    // Price choice goes in order: special promo price first, then promo price,
                    // then default price. With either promo price, the default price is shown
                    // struck through as the original price. With only a default price, the
                    // original-price line is emptied.
                    if (null != favoritesEntity.getSpecialPromoPrice()) {
                        productPrice.setText(DensityUtil
                                .formatAmount(favoritesEntity
                                        .getSpecialPromoPrice()));
                        originalPrice.setText(DensityUtil
                                .formatAmount(favoritesEntity.getDefaultPrice()));
                        originalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                    } else if (null != favoritesEntity.getPromoPrice()) {
                        productPrice.setText(DensityUtil
                                .formatAmount(favoritesEntity.getPromoPrice()));
                        originalPrice.setText(DensityUtil
                                .formatAmount(favoritesEntity.getDefaultPrice()));
                        originalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                    } else if (null != favoritesEntity.getDefaultPrice()) {
                        productPrice.setText(DensityUtil
                                .formatAmount(favoritesEntity.getDefaultPrice()));
                        originalPrice.setText("");
                    }
                }

                ImageButton delete_collect_item = (ImageButton) convertView
                        .findViewById(R.id.delete_collect_item);
                // The delete listener captures the position, product id and current partyId at
                // bind time. A fresh listener is set on every bind, so recycled rows do not keep a
                // stale position.
                delete_collect_item
                        .setOnClickListener(new DeleteCollectItem(position,
                                favoritesEntity.getProductId(), partyId));
                ImageButton addShoppingCar = (ImageButton) convertView
                        .findViewById(R.id.add_shopping_car);
                addShoppingCar
                        .setOnClickListener(new AddToShoppingCartListener(
                                favoritesEntity.getProductId()));

            }
            return convertView;
        }
    }

	/* 加入购物车返回 */
    public void addToShoppingCar(String productId) {
        // Always adds a quantity of one, passed as the string "1".
        Message msg = super.addToShoppingCar(String.valueOf(1), productId);
        msg.what = 4;
        mHandler.sendMessage(msg);
    }

    public void connect(String methodName) {
        try {
            getClass().getMethod(methodName).invoke(this);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    /**
     * Finds the method by its exact parameter types, so pType must use the declared types, for
     * example int.class rather than Integer.class for deleteCollectItem. invoke unboxes the
     * matching Integer in param.
     */
    public void connect(String methodName, Class[] pType, Object[] param) {
        try {
            getClass().getMethod(methodName, pType).invoke(this, param);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    private class DeleteCollectItem extends VibratorClickListener {
        private int position;
        private String productId;
        private String partyId;

        public DeleteCollectItem(int position, String productId, String partyId) {
            super(FragmentCollectController.this);
            this.position = position;
            this.productId = productId;
            this.partyId = partyId;
        }

        @Override
        public void onClick(View v) {
            super.shake(v);
            // This Class array must match deleteCollectItem's signature of int, String, String, or
            // the lookup in connect fails.
            actionStart("deleteCollectItem", new Class[]{int.class,
                    String.class, String.class}, new Object[]{position,
                    productId, partyId});
        }

    }

    public void deleteCollectItem(int position, String productId, String partyId) {
        Message msg = new Message();
        msg.what = 3;
        Map<String, String> param = new HashMap<String, String>();
        param.put("productId", productId);
        param.put("partyId", partyId);
        JSONObject resultObj;
        try {
            // A null result throws on the next line; the catch below turns that into the generic
            // "删除失败！" text.
            resultObj = super.executeAction("deleteMyFavorites", param);
            String responseMessage = resultObj.getString("responseMessage");
            if ("success".equals(responseMessage)) {
                // Removes the entry by the position captured at bind time. For example, deleting
                // row 2 of 5 leaves 4 entries, and after the refresh for message 3 the former row
                // 3 is rebound at position 2.
                favoritylistData.remove(position);
                msg.obj = "删除成功！";
            } else {
                // When the server does not answer "success", its "errorMessage" is shown to the
                // user unchanged.
                msg.obj = resultObj.getString("errorMessage");
            }
        } catch (Exception e) {
            msg.obj = "删除失败！";
        }
        mHandler.sendMessage(msg);
    }

    private class AddToShoppingCartListener extends VibratorClickListener {
        private String productId;

        public AddToShoppingCartListener(String productId) {
            super(FragmentCollectController.this);
            this.productId = productId;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // When checkIsPass returns true, the user is sent to login with no parameters and the
            // product is not added.
            if (checkIsPass()) {
                jumpToLogin(null);
            } else {
                actionStart("addToShoppingCar",
                        new Class[]{String.class},
                        new Object[]{productId});
            }
        }
    }
}
