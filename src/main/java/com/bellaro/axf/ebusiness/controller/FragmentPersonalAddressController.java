/*
 * Shows the user's shipping addresses in a list and lets each row be edited, deleted or made the
 * default. The server calls (getAddressList, checkBoxClick, clickChild) and the jump to the edit
 * screen (updateAddressClick) are started by name through actionStart. connect finds them by
 * reflection, so they must stay public and their parameter types must match the Class arrays that
 * the row listeners build. Each of these methods reports back with a Message whose what code (0
 * load failed, 1 loaded, 2 delete result, 3 default result) ShowPostalAddressHandler turns into
 * list refreshes or toasts, and addressListData is shared by all of them and the adapter.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.AddaddressActivity;
import com.bellaro.axf.ebusiness.entity.AddressEntity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPersonalAddressController extends BaiscController {
	/**
	 * Created anew by the handler after each load or delete; case 3 only calls
	 * notifyDataSetChanged on it, so it must already have been set by a successful load.
	 */
	private MyAdapter mAdapter;

	/**
	 * partyId, productStoreId and defaultShipAddr are filled by getAddressList and passed to each
	 * row's listeners when the row is bound.
	 */
	String partyId;

	String productStoreId;

	/**
	 * Holds the contactMechId of the default address, or an empty string when the server sends
	 * null for it.
	 */
	String defaultShipAddr;

	private ListView address_lv;

	private List<AddressEntity> addressListData;

	private Intent intent;

	/**
	 * Scratch value for the row address text, rewritten on every getView call.
	 */
	private String buff;

	public FragmentPersonalAddressController(Activity activity, View view) {
		super(activity, view);
		now.getParam().param.put("name", ViewContent.AS);
	}

	@Override
	public void init() {
		// The handler and the list are created before the fetch starts, because getAddressList
		// fills the list and posts to mHandler.
		mHandler = new ShowPostalAddressHandler();
		addressListData = new ArrayList<AddressEntity>();
		address_lv = (ListView) view.findViewById(R.id.address_lv);
		RadioButton add_address_btn = (RadioButton) view
				.findViewById(R.id.add_address_btn);
		// 设置监听事件
		add_address_btn.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if(checkIsPass()){
					jumpToLogin(null);
				}else{
					ScreenParam sp = new ScreenParam();
					sp.param.put("partyId", partyId);
					sp.param.put("key", "addaddress");
					// the pager builds the tabs beside this one, each writing its own name: come back to this tab
					now.getParam().param.put("name", ViewContent.AS);
					jumpScreen(true, true, AddaddressActivity.class, sp);
				}
			}
		});

		// Runs getAddressList by name; the address list is filled only when that call's message
		// reaches the handler.
		super.actionStart("getAddressList");
	}

	/**
	 * Must be public and take no arguments, since connect looks it up with getMethod(methodName).
	 */
	public void getAddressList() {
		// Android throws if the calling thread already has a looper, so this expects a thread that
		// has not prepared one yet.
		Looper.prepare();
		Map<String, String> param = new HashMap<String, String>();
		try {
			JSONObject resultObj = super.executeAction("showPostalAddress",
					param);
			// A null result is reported as a load failure (what 0), the same as a non-success
			// responseMessage.
			if (resultObj == null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else {
				String responseMessage = resultObj
						.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					JSONObject data = resultObj.getJSONObject("data");
					partyId = data.getString("partyId");
					productStoreId = data.getString("productStoreId");
					defaultShipAddr = "";
					// With no default, defaultShipAddr stays "", so no entry is flagged unless its
					// contactMechId is also "".
					if (!data.isNull("defaultShipAddr")) {
						defaultShipAddr = data.getString("defaultShipAddr");
					}
					JSONArray postalAddressArray = data
							.getJSONArray("addresses");
					// An empty or missing-length array skips the clear, so the entries from an
					// earlier load stay in place and are shown again.
					if (postalAddressArray != null
							&& postalAddressArray.length() > 0) {
						// Cleared only once the new array is known to hold entries, so a reload
						// replaces the list instead of appending to it.
						addressListData.clear();
						for (int index = 0; index < postalAddressArray.length(); index++) {
							AddressEntity addressEntity = new AddressEntity();
							JSONObject addressObject = postalAddressArray
									.getJSONObject(index);
							// Every key is read with getString, which throws if the key is absent;
							// the catch below only prints the trace, so no message reaches the
							// handler and the list is not refreshed.
							addressEntity.setPerson(addressObject
									.getString("attnName"));
							addressEntity.setPostalCode(addressObject
									.getString("postalCode"));
							addressEntity.setContactMechId(addressObject
									.getString("contactMechId"));
							addressEntity.setProvice(addressObject
									.getString("province"));
							addressEntity.setCity(addressObject
									.getString("city"));
							addressEntity.setArea(addressObject
									.getString("area"));
							addressEntity.setAddress1(addressObject
									.getString("address1"));
							addressEntity.setPhoneNumber(addressObject
									.getString("phoneNumber"));
							addressEntity.setProviceCode(addressObject
									.getString("provinceCode"));
							addressEntity.setCityCode(addressObject
									.getString("cityCode"));
							addressEntity.setAreaCCode(addressObject
									.getString("areaCCode"));
							// Example: defaultShipAddr "10020" and an entry with contactMechId
							// "10020" gives that entry def true, and every other entry false.
							if (defaultShipAddr.equals(addressEntity
									.getContactMechId())) {
								addressEntity.setDef(true);
							} else {
								addressEntity.setDef(false);
							}
							addressListData.add(addressEntity);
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
			e.printStackTrace();
		}
	}

	// 以字符串为方法名的连接法
	@Override
	public void connect(String methodName) {
		try {
			// getMethod only finds public methods, so any name passed to actionStart must be a
			// public method of this class or its supertypes.
			getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	// 以String为方法名并传递参数的连接法
	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			// pType must list the exact declared types, using int.class for a primitive int;
			// invoke unboxes the Integer in param back to int.
			getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Captures the row's values when the row is bound, so a click sends the data as it was when
	 * the list was last drawn.
	 */
	public class UpdateAddressListener extends VibratorClickListener {
		private int position;

		private String attnName;

		private String phoneNumber;

		private String cityCode;

		private String postalCode;

		private String areaCCode;

		private String provinceCode;

		private String address;

		private String partyId;

		private String contactMechId;

		public UpdateAddressListener(int position, String attnName,
				String phoneNumber, String cityCode, String postalCode,
				String areaCCode, String provinceCode, String address,
				String partyId, String contactMechId) {
			super(FragmentPersonalAddressController.this);
			this.position = position;
			this.attnName = attnName;
			this.phoneNumber = phoneNumber;
			this.cityCode = cityCode;
			this.postalCode = postalCode;
			this.areaCCode = areaCCode;
			this.provinceCode = provinceCode;
			this.address = address;
			this.partyId = partyId;
			this.contactMechId = contactMechId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if(checkIsPass()){
				jumpToLogin(null);
			}else{
				// Order and types here must match updateAddressClick's signature exactly, or
				// connect's lookup fails and the exception goes to ExceptionBusiness.
				Class[] types = new Class[] { int.class, String.class,
						String.class, String.class, String.class, String.class,
						String.class, String.class, String.class, String.class };
				Object[] params = new Object[] { position, attnName,
						phoneNumber, cityCode, postalCode, areaCCode,
						provinceCode, address, partyId, contactMechId };
				actionStart("updateAddressClick", types, params);
			}
			
			
		}
	}

	public void updateAddressClick(int position, String attnName,
			String phoneNumber, String cityCode, String postalCode,
			String areaCCode, String provinceCode, String address,
			String partyId, String contactMechId) {

		// Prepared because this method is started through actionStart like the network calls.
		Looper.prepare();
		ScreenParam sp = new ScreenParam();
		String update = "update";
		sp.param.put("attnName", attnName);
		sp.param.put("phoneNumber", phoneNumber);
		sp.param.put("cityCode", cityCode);
		sp.param.put("postalCode", postalCode);
		sp.param.put("areaCCode", areaCCode);
		sp.param.put("provinceCode", provinceCode);
		sp.param.put("address", address);
		sp.param.put("partyId", partyId);
		sp.param.put("contactMechId", contactMechId);
		// The add button sends key "addaddress" with only partyId; this launch sends "update" with
		// the row's fields, including codes rather than names for province, city and area.
		sp.param.put("key", update);
		now.getParam().param.put("name", ViewContent.AS);
		jumpScreen(true, true, AddaddressActivity.class, sp);

	}

	/**
	 * Result goes to the handler as what 3: msg.obj holds the Integer position on success, "error"
	 * when the reply has _ERROR_MESSAGE_LIST_, or a message string when the call throws, including
	 * on a null reply.
	 */
	public void checkBoxClick(int position, String contactMechId,
			String productStoreId, String partyId) {
		Message msg = new Message();
		msg.what = 3;
		// The field is changed before the request, so it holds the chosen id even if the server
		// rejects it.
		this.defaultShipAddr = contactMechId;
		Map<String, String> param = new HashMap<String, String>();
		param.put("defaultShipAddr", this.defaultShipAddr);
		param.put("productStoreId", productStoreId);
		param.put("partyId", partyId);
		try {
			JSONObject resultObj = super.executeAction("setprofiledefault",
					param);
			if (resultObj.has("_ERROR_MESSAGE_LIST_")) {
				msg.obj = "error";
			} else {
				msg.obj = position;
			}
		} catch (Exception e) {
			msg.obj = "设置默认失败";
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * The defaultShipAddr passed in is the row's own contactMechId, which checkBoxClick sends to
	 * the server as the new default.
	 */
	private class DefOnCheckedChangeListener extends VibratorClickListener {
		private int position;

		private String defaultShipAddr;

		private String productStoreId;

		private String partyId;

		public DefOnCheckedChangeListener(int position,
				String defaultShipAddr, String productStoreId, String partyId) {
			super(FragmentPersonalAddressController.this);
			this.position = position;
			this.defaultShipAddr = defaultShipAddr;
			this.productStoreId = productStoreId;
			this.partyId = partyId;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if(checkIsPass()){
				jumpToLogin(null);
			}else{
				// Must match checkBoxClick(int, String, String, String) in order and type.
				Class[] classes = new Class[] { int.class, String.class,
						String.class, String.class };
				Object[] objs = new Object[] { position, defaultShipAddr,
						productStoreId, partyId };
				actionStart("checkBoxClick", classes, objs);
			}
			
		}

	}

	/**
	 * Sends what 2 with "success" after removing the entry at position, or the server's
	 * errorMessage; if the call throws, a toast is shown and obj stays null, which the handler
	 * ignores.
	 */
	public void clickChild(int position, String contactMechId) {
		// 删除方法
		Message msg = new Message();
		msg.what = 2;
		Map<String, String> param = new HashMap<String, String>();
		param.put("contactMechId", contactMechId);
		try {
			JSONObject resultObj = super.executeAction("deleteContactMech",
					param);
			if ("success".equals(resultObj
					.getString("responseMessage"))) {
				// position is the row index captured at bind time; the handler rebuilds the
				// adapter afterwards so later rows are bound again with their new indexes.
				addressListData.remove(position);
				msg.obj = "success";
			} else {
				msg.obj = resultObj.getString("errorMessage");
			}
		} catch (Exception e) {
			showMessage("删除失败！");
		}
		mHandler.sendMessage(msg);
	}

	private class DeleteAddressListener extends VibratorClickListener {
		private int position;

		private String contactMechId;

		public DeleteAddressListener(int position, String contactMechId) {
			super(FragmentPersonalAddressController.this);
			this.position = position;
			this.contactMechId = contactMechId;
		}

		@Override
		public void onClick(View v) {
			super.shake(v);
			if(checkIsPass()){
				jumpToLogin(null);
			}else{
				// Must match clickChild(int, String) in order and type.
				Class[] classes = new Class[] { int.class, String.class };
				Object[] objs = new Object[] { position, contactMechId };
				actionStart("clickChild", classes, objs);
			}
			
		}

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the shared list directly, so changes to addressListData show only after
			// notifyDataSetChanged or a new adapter.
			return addressListData.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so listeners
			// and texts are always set on a fresh view.
			View v = mInflater.inflate(R.layout.receipt_address_list, null);
			AddressEntity addressEntity = addressListData.get(position);
			TextView attnName = (TextView) v.findViewById(R.id.attnName);
			TextView address = (TextView) v.findViewById(R.id.address);
			TextView phoneNumber = (TextView) v.findViewById(R.id.phoneNumber);
			TextView postalCode = (TextView) v.findViewById(R.id.postalCode);

			// Fields read with JSONObject.getString turn a JSON null into the text "null", which
			// is shown as empty here.
			if (addressEntity.getPerson() == null
					|| "null".equals(addressEntity.getPerson())) {
				attnName.setText("");
			} else {
				attnName.setText(addressEntity.getPerson());
			}
			if (addressEntity.getPhoneNumber() == null
					|| "null".equals(addressEntity.getPhoneNumber())) {
				phoneNumber.setText("");
			} else {
				phoneNumber.setText(addressEntity.getPhoneNumber());
			}

			if (addressEntity.getPostalCode() == null
					|| "null".equals(addressEntity.getPostalCode())) {
				postalCode.setText("");
			} else {
				postalCode.setText(addressEntity.getPostalCode());
			}

			// toString is called on each part, so a null part throws here; the "null" check below
			// matches only when the whole joined text is exactly "null".
			buff = addressEntity.getProvice().toString()
					+ addressEntity.getCity().toString()
					+ addressEntity.getArea().toString()
					+ addressEntity.getAddress1().toString();
			if (buff != null && !"null".equals(buff)) {
				address.setText(buff);
			} else {
				address.setText("");
			}
			// Text size shrinks as the address grows: under 9 chars gives 20, under 13 gives 15,
			// under 16 gives 14, under 20 gives 12, else 10. For example, 14 characters gives size
			// 14, in sp, the unit setTextSize(float) uses.
			if (buff.length() < 9) {
				address.setTextSize(20);
				address.setText(buff);
			} else if (buff.length() < 13) {
				address.setTextSize(15);
				address.setText(buff);
			} else if (buff.length() < 16) {
				address.setTextSize(14);
				address.setText(buff);
			} else if (buff.length() < 20) {
				address.setTextSize(12);
				address.setText(buff);
			} else {
				address.setTextSize(10);
				address.setText(buff);
			}

			Button address_delete_btn = (Button) v
					.findViewById(R.id.delete_btn);
			address_delete_btn
					.setOnClickListener(new DeleteAddressListener(position,
							addressEntity.getContactMechId()));

			CheckBox choose_add = (CheckBox) v.findViewById(R.id.choose_add);
			// When checkIsPass is true, a login jump is started while the row is being drawn and
			// the checkbox label is left as in the layout.
			if(checkIsPass()){
				jumpToLogin(null);
			}else{
				if (addressEntity.isDef()) {
					choose_add.setText("默认地址");
				} else {
					choose_add.setText("设为默认");
				}
			}
			
			// The checked state comes from the entity's def flag alone; a click only asks the
			// server, and the box and label change after the handler's case 3 updates the flags.
			choose_add.setChecked(addressEntity.isDef());
			choose_add
					.setOnClickListener(new DefOnCheckedChangeListener(
							position, addressEntity.getContactMechId(),
							productStoreId, partyId));

			ImageButton update_address = (ImageButton) v
					.findViewById(R.id.update_address);
			update_address.setOnClickListener(new UpdateAddressListener(
					position, addressEntity.getPerson(), addressEntity
							.getPhoneNumber(), addressEntity.getCityCode(),
					addressEntity.getPostalCode(), addressEntity
							.getAreaCCode(), addressEntity.getProviceCode(),
					addressEntity.getAddress1(), partyId, addressEntity
							.getContactMechId()));
			return v;
		}
	}

	private class ShowPostalAddressHandler extends AxfHandler {

		public ShowPostalAddressHandler() {
			super(FragmentPersonalAddressController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMessage("获取列表失败");
				break;
			case 1:
				// A new adapter is set, not just notified, so every row is bound again with fresh
				// positions and listeners.
				mAdapter = new MyAdapter(activity);
				address_lv.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				if ("success".equals(msg.obj)) {
					mAdapter = new MyAdapter(activity);
					address_lv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else if (msg.obj != null) {
					showMessage(msg.obj.toString());
				}
				break;
			case 3:
				// A position is accepted only as an Integer; the "error" marker and the exception
				// text both fall into the failure toast.
				if ("error".equals(msg.obj) || !(msg.obj instanceof Integer)) {
					showMessage("设定默认地址失败！");
				} else {
					int position = (Integer) msg.obj;
					AddressEntity addressEntity = addressListData
							.get(position);
					// Every entry whose contactMechId equals the chosen one is marked default and
					// all others are cleared, so one id is default at a time.
					Iterator<AddressEntity> it = addressListData.iterator();
					while (it.hasNext()) {
						AddressEntity item = it.next();
						if (addressEntity.getContactMechId().equals(
								item.getContactMechId())) {
							item.setDef(true);
						} else {
							item.setDef(false);
						}
					}
					mAdapter.notifyDataSetChanged();
					showMessage("设定默认地址成功！");
				}
				break;
			}
		}
	}
}
