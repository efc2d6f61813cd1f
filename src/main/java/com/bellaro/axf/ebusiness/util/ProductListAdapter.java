/*
 * Binds each product line of one order into a row: the product is looked up by position, its name,
 * quantity and prices are written, and a tap on the row opens the order's details. Cash products
 * show the promo price, with the default price struck through when the two differ, plus any
 * nonzero adjustment. Points products show plain point figures. The image is written only after
 * the controller calls setInit(false).
 */
package com.bellaro.axf.ebusiness.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.entity.OrderEntity;
import com.bellaro.axf.ebusiness.entity.ProductEntity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

/**
 * The product lines of one order in the order list (rows order_list_item_product_list_item). The
 * order list refreshes a row in place with getView(i, list.getChildAt(i), list) once its image has
 * loaded, so a row handed in is bound again rather than replaced. While isInit is true the image
 * is left alone; it is shown once the controller has set isInit to false.
 */
public class ProductListAdapter extends BaseAdapter {

	private OrderEntity order;
	private BaiscController controller;
	/**
	 * True while images are still loading, and getView skips the image view during that time.
	 */
	private boolean isInit;

	public ProductListAdapter(OrderEntity order, BaiscController controller, boolean isInit) {
		this.order = order;
		this.controller = controller;
		this.isInit = isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	@Override
	public int getCount() {
		// There is one row for each entry in the order's product map.
		return order.getProductMap().size();
	}

	@Override
	public Object getItem(int position) {
		// No item or stable id is exposed, and rows are looked up by position only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the list's layout parameters are not applied to the
			// root at inflate time.
			convertView = controller.getActivity().getLayoutInflater().inflate(R.layout.order_list_item_product_list_item, null);
		}
		// The map's values are copied anew on every call and indexed by position, so row order
		// follows the map's iteration order.
		List<ProductEntity> list = new ArrayList<ProductEntity>(order.getProductMap().values());
		ProductEntity product = list.get(position);

		LinearLayout main_layout = (LinearLayout) convertView.findViewById(R.id.main_layout);
		// A fresh listener is set on every bind, which replaces the one left on a reused row.
		main_layout.setOnClickListener(new JumpToDetailListener());

		if (!isInit) {
			ImageView image = (ImageView) convertView.findViewById(R.id.order_list_item_product_image);
			// A missing bitmap leaves whatever the image view already shows.
			if (product.getProductImage() != null) {
				image.setImageBitmap(product.getProductImage());
			}
		}
		TextView name = (TextView) convertView.findViewById(R.id.order_list_item_product_name);
		name.setText(product.getProductName());
		TextView unit_price = (TextView) convertView.findViewById(R.id.order_list_item_unit_price);
		TextView original_price = (TextView) convertView.findViewById(R.id.order_list_item_original_price);
		TextView sub_total = (TextView) convertView.findViewById(R.id.order_list_item_sub_total);
		TextView count = (TextView) convertView.findViewById(R.id.order_list_item_count);
		TextView total_price = (TextView) convertView.findViewById(R.id.order_list_item_total_price);

		// intValue drops any fraction, so a quantity of 2.5 shows "×2".
		count.setText("×" + product.getQuantity().intValue());
		if (product.getIsFlag()) {
			// 现金商品: 有促销价时原价划线
			if (product.getDefaultPrice().compareTo(product.getPromoPrice()) == 0) {
				// Reached when the default and promo prices compare equal. compareTo ignores
				// scale, so 10.0 and 10.00 count as equal and only one price shows.
				unit_price.setText(DensityUtil.formatAmount(product.getDefaultPrice()));
				original_price.setVisibility(View.GONE);
			} else {
				unit_price.setText(DensityUtil.formatAmount(product.getPromoPrice()));
				original_price.setVisibility(View.VISIBLE);
				original_price.setText(DensityUtil.formatAmount(product.getDefaultPrice()));
				original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// A null or zero adjustment hides the line, and 5.00 shows "活动:立减" followed by 5.00
			// formatted.
			if (product.getOtherAdjustments() != null && BigDecimal.ZERO.compareTo(product.getOtherAdjustments()) != 0) {
				sub_total.setVisibility(View.VISIBLE);
				sub_total.setText("活动:立减" + DensityUtil.formatAmount(product.getOtherAdjustments()));
			} else {
				sub_total.setVisibility(View.GONE);
			}
			total_price.setText(DensityUtil.formatAmount(product.getTotal()));
		} else {
			// 积分商品
			unit_price.setText(product.getDefaultPrice() + "积分");
			original_price.setVisibility(View.GONE);
			sub_total.setVisibility(View.GONE);
			// Points use the BigDecimal text as is, so a total of 400 shows "400积分" with no amount
			// formatting.
			total_price.setText(product.getTotal() + "积分");
		}
		return convertView;
	}

	/**
	 * A product line opens its order's details, as the order's header does.
	 */
	private class JumpToDetailListener extends VibratorClickListener {

		public JumpToDetailListener() {
			super(controller);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// When checkIsPass returns true, login opens instead of the details.
			if (controller.checkIsPass()) {
				controller.jumpToLogin(null);
			} else {
				ScreenParam sp = new ScreenParam();
				// The order id is read from the enclosing adapter at click time.
				sp.param.put("orderId", order.getOrderId());
				controller.jumpScreen(false, true, OrderDetailsActivity.class, sp);
			}
		}
	}
}
