/*
 * Mutable, serializable holder for one order: ids, dates, recipient and shipping text, BigDecimal
 * money and point amounts, and two insertion-ordered maps of product and status entries keyed by
 * String. Scalar fields go through plain getters and setters that store values as given. The two
 * maps have getters only, are created once per instance and are filled by callers through the
 * returned live reference. It also carries a ListView and a BaseAdapter next to the data, so one
 * instance can pass both widgets between callers.
 */
package com.bellaro.axf.ebusiness.entity;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serializable with a fixed serialVersionUID; instances written under one value fail to read back
 * with InvalidClassException once it changes.
 */
public class OrderEntity implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 3201964041158559176L;
	// 订单编号
	private String orderId;
	// 订单日期
	private String orderDate;
	// 退货标志
	private String exReturnFlag;
	// 状态Id
	private String statusId;
	private String payFlag;
	// 编号
	private String orderReviewId;
	// 订单类型
	private String orderTypeEnumId;

	// 物流公司名称
	private String logisticsCompanyName;

	// 运单号
	private String wayBillNumber;

	// 收货人
	private String attnName;
	// 收货人手机号
	private String phoneNumber;
	// 收货人地址
	private String address;
	// 商铺信息
	private String storeInfomation = "示例网店";
	// 客户留言
	private String customerMessage;
	// 货运方式
	private String loaction;
	// 发票名称
	private String invoiceTitle;
	private BigDecimal allEXPoint;


	// 邮费情况
	// 货运费用
	private BigDecimal freight;

	// 是否收取运费
	private BigDecimal freightCharges;

	private BigDecimal salePro;

	/**
	 * This is the only BigDecimal field with a non-null default. It starts at zero, so adding it
	 * to a total works before any setter call. The other amounts stay null until set and would
	 * throw NullPointerException in arithmetic.
	 */
	private BigDecimal tax = BigDecimal.ZERO;

	// 商品合计
	private BigDecimal itemsTotal;

	// 收取商品合计合计
	private BigDecimal itemsTotalCharges;
	// 合计
	private BigDecimal grandTotal;

	// 积分总数
	private BigDecimal pointAllTotal;

	//图片显示
	private boolean isFlag;

	// 积分金额
	private BigDecimal pointAmount;


	// 需支付积分
	private BigDecimal pointShoulePay;

	private BigDecimal coupon;

	private String exCrossBorder;

	private BigDecimal productQuantity;

	/**
	 * These fields hold references only: this class never calls either one, so attaching the
	 * adapter to the list and refreshing it stay with the callers.
	 */
	private ListView productList;
	private BaseAdapter productListAdapter;

	public BigDecimal getSalePro() {
		return salePro;
	}

	public void setSalePro(BigDecimal salePro) {
		this.salePro = salePro;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public String getExCrossBorder() {
		return exCrossBorder;
	}

	public void setExCrossBorder(String exCrossBorder) {
		this.exCrossBorder = exCrossBorder;
	}

	public BigDecimal getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(BigDecimal productQuantity) {
		this.productQuantity = productQuantity;
	}

	public ListView getProductList() {
		return productList;
	}

	public void setProductList(ListView productList) {
		this.productList = productList;
	}

	public BaseAdapter getProductListAdapter() {
		return productListAdapter;
	}

	public void setProductListAdapter(BaseAdapter productListAdapter) {
		this.productListAdapter = productListAdapter;
	}

	/**
	 * Returns the live LinkedHashMap, not a copy, so callers add and remove status entries through
	 * it. Iteration follows insertion order, and putting an existing key replaces its value but
	 * keeps its original position.
	 */
	public Map<String, OrderStatusEntity> getStatusMap() {
		return statusMap;
	}

	/**
	 * 订单中的商品
	 */
	private Map<String, ProductEntity> productMap = new LinkedHashMap<String, ProductEntity>();

	/**
	 * 订单状态
	 */
	private Map<String, OrderStatusEntity> statusMap = new LinkedHashMap<String, OrderStatusEntity>();

	/**
	 * Works like getStatusMap: with no setter, the map created with the instance is the only one
	 * it ever holds. A second entry put under an equal String key overwrites the first instead of
	 * adding another line.
	 */
	public Map<String, ProductEntity> getProductMap() {
		return productMap;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getPayFlag() {
		return payFlag;
	}

	public void setPayFlag(String payFlag) {
		this.payFlag = payFlag;
	}

	public String getOrderReviewId() {
		return orderReviewId;
	}

	public void setOrderReviewId(String orderReviewId) {
		this.orderReviewId = orderReviewId;
	}

	public String getExReturnFlag() {
		return exReturnFlag;
	}

	public void setExReturnFlag(String exReturnFlag) {
		this.exReturnFlag = exReturnFlag;
	}

	public String getOrderTypeEnumId() {
		return orderTypeEnumId;
	}

	public void setOrderTypeEnumId(String orderTypeEnumId) {
		this.orderTypeEnumId = orderTypeEnumId;
	}

	public String getLogisticsCompanyName() {
		return logisticsCompanyName;
	}

	public void setLogisticsCompanyName(String logisticsCompanyName) {
		this.logisticsCompanyName = logisticsCompanyName;
	}

	public String getWayBillNumber() {
		return wayBillNumber;
	}

	public void setWayBillNumber(String wayBillNumber) {
		this.wayBillNumber = wayBillNumber;
	}

	public String getAttnName() {
		return attnName;
	}

	public void setAttnName(String attnName) {
		this.attnName = attnName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The field starts as a fixed display string rather than null, so this returns text even if
	 * the setter is never called; passing null to the setter replaces it.
	 */
	public String getStoreInfomation() {
		return storeInfomation;
	}

	public void setStoreInfomation(String storeInfomation) {
		this.storeInfomation = storeInfomation;
	}

	public String getCustomerMessage() {
		return customerMessage;
	}

	public void setCustomerMessage(String customerMessage) {
		this.customerMessage = customerMessage;
	}

	public String getLoaction() {
		return loaction;
	}

	public void setLoaction(String loaction) {
		this.loaction = loaction;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}



	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public BigDecimal getFreightCharges() {
		return freightCharges;
	}

	public void setFreightCharges(BigDecimal freightCharges) {
		this.freightCharges = freightCharges;
	}

	public BigDecimal getItemsTotal() {
		return itemsTotal;
	}

	public void setItemsTotal(BigDecimal itemsTotal) {
		this.itemsTotal = itemsTotal;
	}

	public BigDecimal getItemsTotalCharges() {
		return itemsTotalCharges;
	}

	public void setItemsTotalCharges(BigDecimal itemsTotalCharges) {
		this.itemsTotalCharges = itemsTotalCharges;
	}



	/**
	 * Stored as given; nothing here recomputes it from itemsTotal, freight, tax or coupon, so
	 * callers that change those must keep it consistent themselves.
	 */
	public BigDecimal getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(BigDecimal grandTotal) {
		this.grandTotal = grandTotal;
	}

	/**
	 * Defaults to false. Under JavaBeans naming, getIsFlag and setIsFlag expose a property called
	 * isFlag, not flag.
	 */
	public boolean getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	public BigDecimal getPointAmount() {
		return pointAmount;
	}

	public void setPointAmount(BigDecimal pointAmount) {
		this.pointAmount = pointAmount;
	}


	public BigDecimal getPointShoulePay() {
		return pointShoulePay;
	}

	public void setPointShoulePay(BigDecimal pointShoulePay) {
		this.pointShoulePay = pointShoulePay;
	}

	public BigDecimal getPointAllTotal() {
		return pointAllTotal;
	}

	public void setPointAllTotal(BigDecimal pointAllTotal) {
		this.pointAllTotal = pointAllTotal;
	}

	public BigDecimal getAllEXPoint() {
		return allEXPoint;
	}

	public void setAllEXPoint(BigDecimal allEXPoint) {
		this.allEXPoint = allEXPoint;
	}

	/**
	 * Separate from statusId: the two are set and read on their own. stateId is declared below its
	 * accessors, which Java allows because field order does not affect method access.
	 */
	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}


	private String stateId;


	public BigDecimal getCoupon() {
		return coupon;
	}

	public void setCoupon(BigDecimal coupon) {
		this.coupon = coupon;
	}
}
