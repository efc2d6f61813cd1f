/*
 * Drives the order flow under Robolectric: from cart or product page through the order screen, the
 * success screen and payment, then to the order list, details, cancel, refund, receipt and review,
 * with helpers shared from ShopJobsTest plus settle() and server from AxfTestBase. Each step
 * clicks a view, settles, then opens the activity whose intent the previous screen started, so the
 * order of click, settle and open matters. Results are checked both on screen and directly on the
 * server's order, user and product records, which one test also changes in place before opening a
 * screen. The static helpers here wrap the recurring dialog, payment, spinner, submit and buy-now
 * steps.
 */
package com.bellaro.axf.ebusiness;

import static com.bellaro.axf.ebusiness.ShopJobsTest.KEY;
import static com.bellaro.axf.ebusiness.ShopJobsTest.addToCart;
import static com.bellaro.axf.ebusiness.ShopJobsTest.frame;
import static com.bellaro.axf.ebusiness.ShopJobsTest.intent;
import static com.bellaro.axf.ebusiness.ShopJobsTest.open;
import static com.bellaro.axf.ebusiness.ShopJobsTest.row;
import static com.bellaro.axf.ebusiness.ShopJobsTest.shown;
import static com.bellaro.axf.ebusiness.ShopJobsTest.signIn;
import static com.bellaro.axf.ebusiness.ShopJobsTest.started;
import static com.bellaro.axf.ebusiness.ShopJobsTest.text;
import static com.bellaro.axf.ebusiness.ShopJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.view.View;
import android.view.View.MeasureSpec;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.activity.AddaddressActivity;
import com.bellaro.axf.ebusiness.activity.CommentActivity;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.activity.IntegralMallProductsDetailActivity;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.activity.OrderSuccessActivity;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ui.ScreenParam;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import axfserver.ShopActions;

/** Jobs 13–21 (issue 8): placing, paying for and following an order, against the server stand-in. */
@Config(qualifiers = "h1000dp")
public class OrderJobsTest extends AxfTestBase {

	/**
	 * Reads the order record straight from the server's shop area, so assertions see what the
	 * server stored rather than what a screen shows; ids come from the success screen or are
	 * seeded ones such as WS10001.
	 */
	static ShopActions.Order order(String orderId) {
		return server.area(ShopActions.class).order(orderId);
	}

	/**
	 * Screens receive their arguments as a ScreenParam serialized under KEY; this pulls one named
	 * entry, such as "orderId" or "productId", from its param map.
	 */
	static String param(Intent i, String key) {
		return ((ScreenParam) i.getSerializableExtra(KEY)).param.get(key);
	}

	/**
	 * Reads whichever dialog Robolectric saw open last, so it must be called right after the step
	 * that shows the dialog.
	 */
	static String dialogText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.inf_message);
	}

	static void confirmDialog() {
		// Callers check the server right after this returns, so settle() follows the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
	}

	/** The pay-method chooser: picks one and confirms. */
	static void choosePay(int method) {
		// Assumes the latest dialog is the pay-method chooser; method is one of its RadioGroup
		// button ids, such as R.id.pay_jf, R.id.pay_ali or R.id.pay_yl.
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(R.id.pay_type_group)).check(method);
		d.findViewById(R.id.confirm).performClick();
		settle();
	}

	/** Picks a spinner entry; the next spinner of the chain gets its list (and its own first pick) before this returns. */
	static void select(Spinner s, int position) {
		// Two rounds of frame() and settle() are what the contract above relies on; with fewer, a
		// following select() on the next spinner of the chain could meet a list that has not
		// arrived yet.
		s.setSelection(position);
		frame();
		settle();
		frame();
		settle();
	}

	/** Submits the order screen (the order's default address and first store) and opens the success screen. */
	static OrderSuccessActivity submit(GenerateOrderActivity goa) {
		// The success screen is opened from the intent the order screen started on submit, with
		// the address and store the order screen already chose.
		goa.findViewById(R.id.g_order_confirm).performClick();
		settle();
		return open(OrderSuccessActivity.class, started(goa));
	}

	/** "Buy now" on a product's page, to the order screen. */
	static GenerateOrderActivity buyNow(String productId) {
		// The product page is opened directly with its productId, skipping the lists that lead to
		// it in the app.
		ProductsDetailsActivity pd = open(ProductsDetailsActivity.class,
				intent(ProductsDetailsActivity.class, "productId", productId));
		pd.findViewById(R.id.buy).performClick();
		settle();
		GenerateOrderActivity goa = open(GenerateOrderActivity.class, started(pd));
		// Callers read rows from the order screen's lists right after this returns, so a frame()
		// runs first.
		frame();
		return goa;
	}

	/** Job 13–16: lines, address, freight, stores (another store by the spinners), coupon, invoice, message, submit. */
	@Test
	public void placeAnOrder() {
		signIn("test");
		// Two of product 10001 go into the cart; the order screen then shows ×2 and ￥198.00, that
		// is 99.00 each.
		addToCart("10001", 2, 0);
		ShoppingCarActivity cart = open(ShoppingCarActivity.class, intent(ShoppingCarActivity.class));
		cart.findViewById(R.id.cirferm_order).performClick();
		settle();
		GenerateOrderActivity goa = open(GenerateOrderActivity.class, started(cart));
		frame();
		View v = goa.getWindow().getDecorView();
		ListView lines = (ListView) goa.findViewById(R.id.g_order_product_list);
		assertEquals("×2", text(row(lines, 0), R.id.product_number));
		assertEquals("￥198.00", text(v, R.id.g_order_amount));
		ListView addresses = (ListView) goa.findViewById(R.id.address_list);
		assertEquals("测试用户", text(row(addresses, 0), R.id.add_item_person));
		assertTrue(((CheckBox) row(addresses, 0).findViewById(R.id.check_address)).isChecked());
		// The freight of 8.00 appears in two places on the order screen, and both are checked.
		assertEquals("￥8.00", text(v, R.id.g_order_freight));
		assertEquals("￥8.00", text(v, R.id.g_order_freight_c));
		RadioGroup stores = (RadioGroup) goa.findViewById(R.id.store_radio_group);
		assertEquals(3, stores.getChildCount());
		assertTrue(((RadioButton) stores.getChildAt(0)).getText().toString().contains("朝阳门店"));
		// Store choices are three radio buttons with plain numeric ids rather than R ids; the
		// checked one is 1000 when the screen opens.
		assertEquals(1000, stores.getCheckedRadioButtonId());

		// another store: 广东省 / 深圳市 / 南山区 / 南山门店
		stores.check(2000);
		// Checking 2000 shows store_layout with the province, city, area and store spinners;
		// frame() and settle() let it appear before they are used.
		frame();
		settle();
		assertTrue(shown(v, R.id.store_layout));
		// Positions 3, 2 and 2 pick the province, city and district named above, each select
		// waiting for the next spinner's list.
		select((Spinner) goa.findViewById(R.id.store_province), 3);
		select((Spinner) goa.findViewById(R.id.store_city), 2);
		select((Spinner) goa.findViewById(R.id.store_area), 2);
		Spinner store = (Spinner) goa.findViewById(R.id.store_item);
		// That district has two stores; position 1 is the one the server later records as ST04.
		assertEquals(2, store.getCount());
		select(store, 1);

		// a coupon: an unknown code is refused, the user's own lowers the total
		goa.findViewById(R.id.check_coupon).performClick();
		settle();
		((EditText) goa.findViewById(R.id.coupon_content)).setText("AXF-NONE");
		// With a coupon code entered, a press of the confirm button checks the code and answers by
		// toast instead of submitting; submit() presses it again later.
		goa.findViewById(R.id.g_order_confirm).performClick();
		settle();
		assertEquals("优惠券号码不存在！", toast());
		((EditText) goa.findViewById(R.id.coupon_content)).setText("AXF20OFF0001");
		goa.findViewById(R.id.g_order_confirm).performClick();
		settle();
		assertEquals("优惠券可抵扣20.00元", toast());
		// 198.00 − 20.00 = 178.00; the 8.00 freight is not part of this figure.
		assertEquals("￥178.00", text(v, R.id.g_order_amount_pay));

		goa.findViewById(R.id.check_invoice).performClick();
		((EditText) goa.findViewById(R.id.invoice_content)).setText("某某公司");
		goa.findViewById(R.id.check_buyer_words).performClick();
		((EditText) goa.findViewById(R.id.buyer_words_content)).setText("请尽快发货");
		OrderSuccessActivity os = submit(goa);
		String orderId = text(os.getWindow().getDecorView(), R.id.os_order_id);
		assertEquals("北京市北京市辖区朝阳区建国路1号", text(os.getWindow().getDecorView(), R.id.os_address));
		assertEquals("￥178.00", text(os.getWindow().getDecorView(), R.id.os_amount));
		// The server's order carries the store picked by spinner and the invoice title and message
		// typed above, with status ORDER_CREATED before any payment.
		ShopActions.Order o = order(orderId);
		assertEquals("ST04", o.storeId);
		assertEquals("某某公司", o.invoiceTitle);
		assertEquals("请尽快发货", o.customerMessage);
		assertEquals("ORDER_CREATED", o.statusId);

		// the bought lines left the cart
		open(ShoppingCarActivity.class, intent(ShoppingCarActivity.class));
		// Opening the cart now only toasts that it is empty, so both units left the cart when the
		// order was submitted.
		assertEquals("您的购物车暂时还没有商品", toast());
	}

	/** Job 17, points: the balance pays a points order (then its page opens the points product); too few are refused. */
	@Test
	public void payWithPoints() {
		signIn("test");
		// P2001 is a points product, so the order screen prices it as 500积分 rather than in yuan.
		IntegralMallProductsDetailActivity im = open(IntegralMallProductsDetailActivity.class,
				intent(IntegralMallProductsDetailActivity.class, "productId", "P2001"));
		im.findViewById(R.id.integral_mall_buy).performClick();
		settle();
		GenerateOrderActivity goa = open(GenerateOrderActivity.class, started(im));
		assertEquals("500积分", text(goa.getWindow().getDecorView(), R.id.g_order_amount_pay));
		OrderSuccessActivity os = submit(goa);
		View v = os.getWindow().getDecorView();
		String orderId = text(v, R.id.os_order_id);
		assertEquals("500积分", text(v, R.id.os_points));
		os.findViewById(R.id.os_pay_now).performClick();
		// Points pay the whole 500; the user's balance ends at 500 and the order moves to
		// ORDER_APPROVED.
		choosePay(R.id.pay_jf);
		assertEquals("积分扣除成功！", toast());
		assertEquals(500, server.users().get("test").points);
		assertEquals("ORDER_APPROVED", order(orderId).statusId);

		// After paying, the success screen starts the order details; tapping its first line starts
		// the points product page, not the regular one, with the same productId.
		OrderDetailsActivity od = open(OrderDetailsActivity.class, started(os));
		assertEquals("待发货", text(od.getWindow().getDecorView(), R.id.document_status));
		ListView lines = (ListView) od.findViewById(R.id.o_d_product_list);
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		Intent product = started(od);
		assertEquals(IntegralMallProductsDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("P2001", param(product, "productId"));

		// two cups cost 1000 points, the balance is 500
		im = open(IntegralMallProductsDetailActivity.class, intent(IntegralMallProductsDetailActivity.class, "productId", "P2001"));
		// Plus raises the count to 2, so the order costs 2 × 500 = 1000 points against a balance
		// of 500; payment is refused and balance and status stay as they were.
		im.findViewById(R.id.integral_mall_number_plus).performClick();
		im.findViewById(R.id.integral_mall_buy).performClick();
		settle();
		os = submit(open(GenerateOrderActivity.class, started(im)));
		orderId = text(os.getWindow().getDecorView(), R.id.os_order_id);
		os.findViewById(R.id.os_pay_now).performClick();
		choosePay(R.id.pay_jf);
		assertEquals("积分支付失败，请重试！", toast());
		assertEquals(500, server.users().get("test").points);
		assertEquals("ORDER_CREATED", order(orderId).statusId);
	}

	/** Job 17, cash: Alipay's and UnionPay's stand-ins answer unpaid; the order stays unpaid. */
	@Test
	public void payByAlipayAndUnionPay() {
		signIn("test");
		// Product 10004 bought alone gives an amount of ￥199.00.
		OrderSuccessActivity os = submit(buyNow("10004"));
		String orderId = text(os.getWindow().getDecorView(), R.id.os_order_id);
		assertEquals("￥199.00", text(os.getWindow().getDecorView(), R.id.os_amount));

		os.findViewById(R.id.os_pay_now).performClick();
		// Alipay reports failure by dialog; Cancel, which per its text keeps trying, is pressed so
		// the same pay button can be used again.
		choosePay(R.id.pay_ali);
		assertEquals("支付失败。点击【确定】返回订单详细；点击【取消】继续尝试支付；", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

		os.findViewById(R.id.os_pay_now).performClick();
		choosePay(R.id.pay_yl);
		// UnionPay ends in a cancelled-payment toast, yet the server has stored a transaction
		// number for the order; payFlag stays "N" and the status ORDER_CREATED.
		assertEquals("用户取消了支付", toast());
		assertTrue(order(orderId).unionPayTn.length() > 0);
		assertEquals("ORDER_CREATED", order(orderId).statusId);
		assertEquals("N", order(orderId).payFlag);
	}

	/** Job 18: all orders newest first, a status tab, the date search, the next page, a row opens its order. */
	@Test
	public void listOrders() throws Exception {
		signIn("test");
		OrderListActivity ol = open(OrderListActivity.class, intent(OrderListActivity.class));
		frame();
		ListView list = (ListView) ol.findViewById(R.id.order_list);
		// Three seeded orders, newest first, with WS10003 on top.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("WS10003", text(first, R.id.order_list_item_oder_number));
		assertEquals("待发货", text(first, R.id.order_list_item_order_status));
		assertEquals("待收货", text(row(list, 1), R.id.order_list_item_order_status));
		settle();

		// The awaiting-receipt tab leaves one order, WS10001.
		ol.findViewById(R.id.r_waiting4receiving).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("WS10001", text(row(list, 0), R.id.order_list_item_oder_number));
		settle();

		ol.findViewById(R.id.r_order_all).performClick();
		settle();
		ol.findViewById(R.id.search_button).performClick();
		ol.findViewById(R.id.date_pick_from).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 6 shows as 07 in the field.
		d.updateDate(2015, 6, 9);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2015-07-09", text(ol.getWindow().getDecorView(), R.id.date_pick_from));
		ol.findViewById(R.id.o_l_search).performClick();
		settle();
		// Searching from that day leaves two of the three orders.
		assertEquals(2, list.getAdapter().getCount());
		settle();

		// The row's header, not the row itself, starts the details with the order number.
		row(list, 0).findViewById(R.id.order_list_header).performClick();
		Intent details = started(ol);
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("WS10003", param(details, "orderId"));

		// eleven more orders: ten to a page, the rest when the list rests at its end
		for (int i = 0; i < 11; i++) {
			// Eleven new orders bring the total to 3 + 11 = 14, of which the first load shows 10.
			submit(buyNow("10001"));
		}
		ol = open(OrderListActivity.class, intent(OrderListActivity.class));
		list = (ListView) ol.findViewById(R.id.order_list);
		assertEquals(10, list.getAdapter().getCount());
		// The rows are laid out before the scroll events are sent by hand.
		layOut(list);
		// The list offers no getter for its scroll listener, so it is read from AbsListView's
		// private mOnScrollListener field; after two idle events and settle() the remaining 4 rows
		// are added, 10 + 4 = 14.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(14, list.getAdapter().getCount());
		layOut(list); // the list was told of its new rows (it throws otherwise)
	}

	/** The whole list laid out at once, as when the user scrolls through it. */
	static void layOut(ListView list) {
		list.requestLayout();
		// An exact height of 50000 pixels is meant to fit every row at once, so the list builds a
		// view for each.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 50000);
	}

	/** Job 19: an order's lines, address, store, totals and history. */
	@Test
	public void viewAnOrder() {
		signIn("test");
		// WS10002 is a seeded order with status 已完成.
		OrderDetailsActivity od = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", "WS10002"));
		View v = od.getWindow().getDecorView();
		assertEquals("已完成", text(v, R.id.document_status));
		assertEquals("WS10002", text(v, R.id.o_d_order_number_tv));
		assertEquals("测试用户", text(v, R.id.o_d_recipient_name_tv));
		assertEquals("北京市北京市辖区朝阳区建国路1号", text(v, R.id.o_d_address_tv));
		assertEquals("示例网上商城", text(v, R.id.o_d_store_tv));
		assertEquals("￥198.00", text(v, R.id.o_d_total_price));
		// 198.00 less a 20.00 coupon gives the 178.00 shown as the amount.
		assertEquals("￥20.00", text(v, R.id.o_d_p_coupon));
		assertEquals("￥178.00", text(v, R.id.o_d_amount));
		ListView lines = (ListView) od.findViewById(R.id.o_d_product_list);
		assertEquals("×2", text(row(lines, 0), R.id.product_number));
		// The order's history list holds four entries.
		assertEquals(4, ((ListView) od.findViewById(R.id.o_d_option_list)).getAdapter().getCount());
		// The review section is shown here; reviewAnOrder reviews this same order and then expects
		// it hidden.
		assertTrue(shown(v, R.id.layout_comment));
	}

	/** Job 20: cancel (details), ask for a refund (details), confirm receipt (list), each by the server's rules. */
	@Test
	public void cancelRefundConfirm() {
		signIn("test");
		String created = text(submit(buyNow("10004")).getWindow().getDecorView(), R.id.os_order_id);
		// Placing the order takes one unit of 10004 from stock: 19 now, back to 20 once cancelled.
		assertEquals(19, server.area(ShopActions.class).product("10004").stock);
		OrderDetailsActivity od = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", created));
		od.findViewById(R.id.option_cancle_btn).performClick();
		confirmDialog();
		assertEquals("ORDER_CANCELLED", order(created).statusId);
		assertEquals(20, server.area(ShopActions.class).product("10004").stock);
		// The details screen reopens from the intent the cancel started and shows 已取消.
		od = open(OrderDetailsActivity.class, started(od));
		assertEquals("已取消", text(od.getWindow().getDecorView(), R.id.document_status));

		od = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", "WS10003"));
		// After the refund request WS10003 shows 退款中 and its refund section is hidden, so it
		// cannot be asked twice.
		od.findViewById(R.id.option_refund_btn).performClick();
		confirmDialog();
		od = open(OrderDetailsActivity.class, started(od));
		assertEquals("退款中", text(od.getWindow().getDecorView(), R.id.document_status));
		assertFalse(shown(od.getWindow().getDecorView(), R.id.layout_refund));

		OrderListActivity ol = open(OrderListActivity.class, intent(OrderListActivity.class));
		ol.findViewById(R.id.r_waiting4receiving).performClick();
		settle();
		ListView list = (ListView) ol.findViewById(R.id.order_list);
		// Confirming receipt from the list row starts WS10001's details and sets the order to
		// ORDER_COMPLETED on the server.
		row(list, 0).findViewById(R.id.order_list_item_confirm_btn).performClick();
		settle();
		assertEquals("WS10001", param(started(ol), "orderId"));
		assertEquals("ORDER_COMPLETED", order("WS10001").statusId);
	}

	/** Job 21: a completed order is reviewed once, then its page no longer offers it. */
	@Test
	public void reviewAnOrder() {
		signIn("test");
		OrderDetailsActivity od = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", "WS10002"));
		od.findViewById(R.id.option_comment_btn).performClick();
		CommentActivity c = open(CommentActivity.class, started(od));
		((EditText) c.findViewById(R.id.editText1)).setText("很好吃");
		((RatingBar) c.findViewById(R.id.describe)).setRating(4.5f);
		c.findViewById(R.id.activity_comment_submit).performClick();
		settle();
		// The review lands on the server's order: reviewed becomes true and the typed text is
		// stored as reviewComment.
		assertTrue(order("WS10002").reviewed);
		assertEquals("很好吃", order("WS10002").review.optString("reviewComment"));
		od = open(OrderDetailsActivity.class, started(c));
		assertEquals("WS10002", text(od.getWindow().getDecorView(), R.id.o_d_order_number_tv));
		assertFalse(shown(od.getWindow().getDecorView(), R.id.layout_comment));
	}

	/** An order holding the same product on two lines counts both lines' quantities (list and details used to add 1). */
	@Test
	public void aRepeatedProductCountsItsQuantity() {
		signIn("test");
		ShopActions.Order o = order("WS10001");
		ShopActions.OrderLine again = new ShopActions.OrderLine();
		// The copy keeps the first line's product fields but has quantity 3; the expected ×4 and 4
		// mean the first line holds 1, so both screens must add quantities for a repeated product
		// rather than count lines.
		ShopActions.OrderLine first = o.lines.get(0);
		again.productId = first.productId;
		again.name = first.name;
		again.image = first.image;
		again.crossBorder = first.crossBorder;
		again.quantity = 3;
		// The line is added to the server's own list in place, with no app call, so the next
		// details and list requests return it.
		o.lines.add(again);

		OrderDetailsActivity od = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", "WS10001"));
		assertEquals("×4", text(row((ListView) od.findViewById(R.id.o_d_product_list), 0), R.id.product_number));
		OrderListActivity ol = open(OrderListActivity.class, intent(OrderListActivity.class));
		ol.findViewById(R.id.r_waiting4receiving).performClick();
		settle();
		assertEquals("4", text(row((ListView) ol.findViewById(R.id.order_list), 0), R.id.order_list_item_words_with_count));
		settle();
	}

	/** Job 13: an address edited on the way (AddaddressActivity) shows when the order screen comes back with its lines. */
	@Test
	public void editAnAddressOnTheWay() {
		signIn("test");
		GenerateOrderActivity goa = buyNow("10004");
		ListView addresses = (ListView) goa.findViewById(R.id.address_list);
		// The first address row's edit button starts AddaddressActivity with key "update" and that
		// address's contactMechId CM10001.
		addresses.getChildAt(0).findViewById(R.id.order_updateaddress).performClick();
		settle();
		Intent edit = started(goa);
		assertEquals("update", param(edit, "key"));
		assertEquals("CM10001", param(edit, "contactMechId"));
		AddaddressActivity add = open(AddaddressActivity.class, edit);
		((EditText) add.findViewById(R.id.add_address_add)).setText("建国路2号");
		add.findViewById(R.id.preservation).performClick();
		settle();
		assertEquals("已成功修改收货地址!", toast());

		// Saving returns to the order screen through a started intent, which must still carry the
		// buyNow order's line, product 10004 (按摩靠枕), next to the edited street.
		goa = open(GenerateOrderActivity.class, started(add));
		frame();
		addresses = (ListView) goa.findViewById(R.id.address_list);
		assertEquals("建国路2号", text(row(addresses, 0), R.id.add_item_address));
		assertEquals("按摩靠枕", text(row((ListView) goa.findViewById(R.id.g_order_product_list), 0), R.id.product_name));
	}
}
