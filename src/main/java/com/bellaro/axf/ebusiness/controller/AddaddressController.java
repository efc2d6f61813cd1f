/*
 * Drives a form screen that creates a new shipping address or edits an existing one, chosen by the
 * "key" screen parameter ("addaddress" or "update"). init copies the incoming parameters, wires
 * the views and starts getAddressAdd to load provinces. Network work reports back through numbered
 * messages to AddaddressHandler, which fills the province, city and area spinners in cascade: each
 * selection loads the next level's list. The selected items land in modela, modelb and modelc,
 * whose codes addaddressList or updateAddress send to the server once the save button's checks
 * pass.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.model.SpinnerItemModel;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AddaddressController extends BaiscController {

	private TextView add_address_back;
	Message msg = new Message();
	private CheckBox add_addresscheckbox;
	private EditText addname;// 收件人
	private EditText phonenumber;// 电话号码
	private EditText postalCodea;// 邮政编码
	private Spinner add_city;// 市2
	private Spinner add_province;// 省1
	private Spinner add_areaCode;// 区3
	private EditText detailedaddress;// 详细地址
	private Pattern pattern;
	private Matcher matcher;
	/**
	 * Each list is mutated in place by a loader method and then wrapped by a fresh ArrayAdapter in
	 * the handler, so the spinner shows whatever the list holds at that moment.
	 */
	List<SpinnerItemModel> areaList;
	List<SpinnerItemModel> proviceList;
	List<SpinnerItemModel> cityList;
	/**
	 * Current province, city and area selections, set only by the spinner listeners; the save
	 * methods read their codes, so all three must have been selected before a save runs.
	 */
	SpinnerItemModel modela,modelb,modelc;
	String partyId,phoneNumber,attnName,address,areaCCode,cityCode, provinceCode, contactMechId,
			postalCode;
	/**
	 * Mode switch taken from the "key" parameter; only "update" and "addaddress" are acted on, and
	 * any other value leaves the title unchanged and makes a valid save do nothing.
	 */
	String decide;

	public AddaddressController(Activity activity) {
		super(activity);
	}

	/**
	 * Looks up a public no-argument method by name and invokes it, so the strings passed to
	 * actionStart (for example "getAddressAdd") must match a public method exactly; any lookup or
	 * invocation error goes to ExceptionBusiness.commitException.
	 */
	@Override
	public void connect(String content) {
		try {
			Method method = getClass().getMethod(content);
			method.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Same as the no-argument form, but pType must match the declared parameter types, e.g. new
	 * Class[]{String.class} finds getCity(String).
	 */
	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {

		try {
			Method method = getClass().getMethod(methodName, pType);
			method.invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		Serializable serializ = super.getSerializable();
		if (serializ != null) {
			ScreenParam screenparam = (ScreenParam) serializ;
			// Each value read from the incoming parameters is also copied into
			// now.getParam().param under the same key.
			partyId = screenparam.param.get("partyId");
			now.getParam().param.put("partyId", partyId);
			attnName = screenparam.param.get("attnName");
			now.getParam().param.put("attnName", attnName);
			phoneNumber = screenparam.param.get("phoneNumber");
			now.getParam().param.put("phoneNumber", phoneNumber);
		    cityCode=screenparam.param.get("cityCode");
		    now.getParam().param.put("cityCode", cityCode);
		    postalCode=screenparam.param.get("postalCode");
		    now.getParam().param.put("postalCode", postalCode);
		    areaCCode=screenparam.param.get("areaCCode");
		    now.getParam().param.put("areaCCode", areaCCode);
		    provinceCode=screenparam.param.get("provinceCode");
		    now.getParam().param.put("provinceCode", provinceCode);
		    address=screenparam.param.get("address");
		    now.getParam().param.put("address", address);
		    contactMechId=screenparam.param.get("contactMechId");
		    now.getParam().param.put("contactMechId", contactMechId);
		    decide=screenparam.param.get("key");
		    now.getParam().param.put("key", decide);


		}
		// The handler must exist before getAddressAdd is started at the end of init, because the
		// loaders post their results to mHandler.
		mHandler = new AddaddressHandler();
		TextView add_address_title=(TextView) activity.findViewById(R.id.add_address_title);
		if("update".equals(decide)){
			add_address_title.setText("修改收货地址");
		}else if ("addaddress".equals(decide)) {
			add_address_title.setText("新建收货地址");
		}
		addname = (EditText) activity.findViewById(R.id.add_name);
		addname.setText(attnName);
		phonenumber = (EditText) activity.findViewById(R.id.add_phonenumber);
		phonenumber.setText(phoneNumber);
		postalCodea = (EditText) activity.findViewById(R.id.add_postalcode);
		postalCodea.setText(postalCode);
		// 地址
		add_province = (Spinner) activity.findViewById(R.id.address_province);

		add_city = (Spinner) activity.findViewById(R.id.address_city);

		add_areaCode = (Spinner) activity.findViewById(R.id.add_areaCode);

		detailedaddress = (EditText) activity.findViewById(R.id.add_address_add);
		detailedaddress.setText(address);
		// 返回
		add_address_back = (TextView) activity.findViewById(R.id.add_address_back);

		// When checkIsPass() is true the user is sent to login instead of going back.
		add_address_back.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (AddaddressController.this.checkIsPass()) {
					jumpToLogin(null);
				} else {
					jumpBackScreen();
				}
			}
		});

		// Starts unchecked on every init, so setDefault is sent as "N" unless the user ticks it.
		add_addresscheckbox = (CheckBox) activity.findViewById(R.id.add_addresscheckbox);
		add_addresscheckbox.setChecked(false);

		proviceList = new ArrayList<SpinnerItemModel>();
		cityList = new ArrayList<SpinnerItemModel>();
		areaList = new ArrayList<SpinnerItemModel>();


		Button preservation = (Button) activity.findViewById(R.id.preservation);
		preservation.setOnClickListener(new VibratorClickListener(this) {
			

			@Override
			public void onClick(View v) {
				// The checkIsPass() test runs before super.onClick, so the login redirect skips
				// the listener's base click handling.
				if (AddaddressController.this.checkIsPass()) {
					jumpToLogin(null);
				} else {
					super.onClick(v);

					// Checks run in order and only the first failure is shown, e.g. an empty name
					// hides a bad phone number.
					if ("".equals(addname.getText().toString())) {
						showMessage("请添加收货人！");
					} else if ("".equals(phonenumber.getText().toString())) {
						showMessage("请填写电话号！");
					} else if (!"".equals(phonenumber.getText().toString())
							&& !isMobileNO(phonenumber.getText().toString())) {
						showMessage("请输入正确的电话号码！");
					} else if ("".equals(postalCodea.getText().toString()) || !isPostal(postalCodea.getText().toString())) {
						showMessage("请输入正确邮编！");
					} else if ("".equals(detailedaddress.getText().toString())) {
						showMessage("请填写详细地址！");
					} else if ("请选择".equals(add_province.getSelectedItem().toString())) {
						showMessage("请选择所在省份！");
					} else if ("请选择".equals(add_city.getSelectedItem().toString())) {
						showMessage("请选择所在市！");
					} else if ("请选择".equals(add_areaCode.getSelectedItem().toString())) {
						showMessage("请选择所在区！");
					} else if("update".equals(decide)){
						actionStart("updateAddress");
					}else if("addaddress".equals(decide)){
						actionStart("addaddressList");
					}
				}
			}
		});
		// 获取省份
		actionStart("getAddressAdd");

		
	}

	/**
	 * 获取省份列表
	 */
	public void getAddressAdd() {
		// Looper.prepare attaches a message queue to the calling thread, as the Android API needs
		// before a thread can host a Looper.
		Looper.prepare();
		Message msg = new Message();
		msg.what = 0;
		List<SpinnerItemModel> proviceResult = super.getAreaInformation("CHN");
		// Appends without clearing, so the province list keeps its contents across calls; init
		// starts this loader once.
		proviceList.addAll(proviceResult);
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取城市
	 * 
	 * @param provicecode
	 */
	public void getCity(String provicecode) {
		List<SpinnerItemModel> cityResult = super.getAreaInformation(provicecode);
		// Cleared before refilling so a new province replaces, rather than extends, the city
		// choices.
		cityList.clear();
		cityList.addAll(cityResult);
		Message msg = new Message();
		// what 1 is shared by the city and area loaders; the obj string "city" or "area" tells the
		// handler which spinner to rebuild.
		msg.what = 1;
		msg.obj = "city";
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取区域
	 */
	public void getArea(String code) {
		List<SpinnerItemModel> areaResult = super.getAreaInformation(code);
		areaList.clear();
		areaList.addAll(areaResult);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "area";
		mHandler.sendMessage(msg);
	}

	/**
	 * 添加地址
	 */
	public void addaddressList() {
		Looper.prepare();
		Map<String, String> param = new HashMap<String, String>();
		try{
		// Fixed values for a shipping-address record in country "CHN"; only partyId and the form
		// fields vary between requests.
		param.put("contactMechTypeId", "POSTAL_ADDRESS");// 服务器需要添加的参数
		param.put("contactMechPurposeTypeId", "SHIPPING_LOCATION");
		param.put("allowSolicitation", "N");
		param.put("countryGeoId", "CHN");
		param.put("city", "NULL");
		param.put("productStoreId", "9000");
			if(add_addresscheckbox.isChecked()){
				param.put("setDefault", "Y");
			}else{
				param.put("setDefault", "N");
			}
		param.put("partyId", partyId);
		// 页面上的参数
		param.put("areaCode", "");
		param.put("telNumber", "");
		param.put("extension", "");
		param.put("attnName", addname.getText().toString()); // 收件人
		param.put("phoneNumber", phonenumber.getText().toString());// 手机号码
		param.put("postalCode", postalCodea.getText().toString());// 邮政编码
		param.put("address1", detailedaddress.getText().toString());// 详细地址
		// Uses the code of the item last picked in each spinner, not the codes passed in through
		// init.
		param.put("stateProvinceGeoId", modela.getCode().toString());// 省code
		param.put("cityGeoId", modelb.getCode().toString());// 市code
		param.put("countyGeoId", modelc.getCode().toString());// 区code
		
			// Success is decided by responseMessage equal to "success", giving message 2; any
			// other value or a network or JSON error gives 3. A null response posts nothing, so
			// the screen stays open.
			JSONObject obj = super.executeAction("createPostalAddress", param);
			if (obj != null) {
				String code = obj.getString("responseMessage");
				if ("success".equals(code)) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		} catch (ClientProtocolException e) {
			mHandler.sendEmptyMessage(3);
		} catch (IOException e) {
			mHandler.sendEmptyMessage(3);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(3);
		}
	}
	
	
	/**
	 * 修改收货地址
	 */
	public void updateAddress() {
		Looper.prepare();
		Map<String, String> param = new HashMap<String, String>();
		try{
			// Identifies the existing record being edited; it comes from the screen parameters
			// read in init.
			param.put("contactMechId", contactMechId);
			param.put("attnName", addname.getText().toString());
			param.put("address1", detailedaddress.getText().toString());
			param.put("postalCode", postalCodea.getText().toString());
			param.put("phoneNumber", phonenumber.getText().toString());
			param.put("stateProvinceGeoId", modela.getCode().toString());
			param.put("cityGeoId", modelb.getCode().toString());
			param.put("countyGeoId", modelc.getCode().toString());
			param.put("countryGeoId", "CHN");
			if(add_addresscheckbox.isChecked()){
				param.put("setDefault", "Y");
			}else{
				param.put("setDefault", "N");
			}
			// Mirrors the create path with codes 4 (success) and 5 (other reply or error); a null
			// response posts nothing.
			JSONObject obj = super.executeAction("updateAddress", param);
			if (obj != null) {
				String code = obj.getString("responseMessage");
				if ("success".equals(code)) {
					mHandler.sendEmptyMessage(4);
				} else {
					mHandler.sendEmptyMessage(5);
				}

			}
		} catch (ClientProtocolException e) {
			mHandler.sendEmptyMessage(5);
		} catch (IOException e) {
			mHandler.sendEmptyMessage(5);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		/*
		 * 第一位必定为1，第二位必定为3或5或8或7，其他位置的可以为0-9
		 */
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// matches() must cover the whole input, so the number is exactly 11 digits: "13812345678"
		// passes, "12812345678" fails on the second digit.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/*
	 * 验证邮政编码
	 */
	public static boolean isPostal(String strPostal) {
		// Exactly six ASCII digits, e.g. "200000".
		String strPattern = "^[0-9]{6}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strPostal);
		return m.matches();
	}

	/**
	 * 处理异步结果并刷新界面
	 */
	private class AddaddressHandler extends AxfHandler {
		/**
		 * Runs on the thread whose looper it was built with (init's thread) and turns the loaders'
		 * numbered messages into spinner and screen updates.
		 */
		public AddaddressHandler() {
			super(AddaddressController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			// Codes: 0 provinces loaded, 1 city or area list loaded, 2 or 3 create succeeded or
			// failed, 4 or 5 update succeeded or failed.
			switch (msg.what) {
				// Binds the province list and installs the listener that starts the city lookup
				// for the chosen province.
				case 0:
					ArrayAdapter<SpinnerItemModel> psAdapter;
					psAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, proviceList);
					psAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					add_province.setAdapter(psAdapter);
					add_province.setVisibility(View.VISIBLE);
					if("update".equals(decide)){
						SpinnerItemModel sim;
						// In update mode the item whose code equals provinceCode is preselected,
						// so the form opens on the saved province; provinceCode must then be set
						// by init.
						for (int h = 0; h < proviceList.size(); h++) {
								Map<String, Integer> pa = new HashMap<String, Integer>();
								pa.put(provinceCode, h);
								Integer m = pa.get(h);
								sim = proviceList.get(h);
								if(provinceCode.equals(sim.getCode())){
									add_province.setSelection(h, true);
								}
							// Called on every pass of the loop, each call replacing the last, so
							// one listener remains after the loop; with an empty list none is
							// installed.
							add_province.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									modela = proviceList.get(position);
									// Starts getCity with the selected province's code; its result
									// comes back as message 1 with obj "city".
									actionStart("getCity", new Class[] { String.class }, new Object[] { modela.getCode() });
									if ("".equals(modela.getCode())) {
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
									}
								});
						}
					}else if ("addaddress".equals(decide)){
						add_province.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								modela = proviceList.get(position);
								actionStart("getCity", new Class[] { String.class }, new Object[] { modela.getCode() });
								if ("".equals(modela.getCode())) {
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
						
					}
					
					break;
				// msg.obj picks which of the two dependent spinners to rebuild; a message 1 with
				// neither string changes nothing.
				case 1:
					if ("city".equals(msg.obj)) {
						ArrayAdapter<SpinnerItemModel> cyAdapter;
						cyAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, cityList);
						cyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
						add_city.setAdapter(cyAdapter);
						add_city.setVisibility(View.VISIBLE);
						if("update".equals(decide)){
							SpinnerItemModel sim;
							for (int h = 0; h < cityList.size(); h++) {
									Map<String, Integer> pa = new HashMap<String, Integer>();
									pa.put(cityCode, h);
									Integer m = pa.get(h);
									sim = cityList.get(h);
									if(cityCode.equals(sim.getCode())){
										add_city.setSelection(h, true);
									}
								// As with provinces, the last listener set in the loop stays; the
								// preselection above uses cityCode from init.
								add_city.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										modelb = cityList.get(position);
										// Starts getArea for the chosen city; its result arrives
										// as message 1 with obj "area".
										actionStart("getArea", new Class[] { String.class }, new Object[] { modelb.getCode() });
										if ("".equals(modelb.getCode())) {
										}
										// Posts an empty message 1; obj is null, so neither the
										// "city" nor the "area" branch runs for it.
										mHandler.sendEmptyMessage(1);
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}
								});
							}
						}else if ("addaddress".equals(decide)){
							add_city.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									modelb = cityList.get(position);
									actionStart("getArea", new Class[] { String.class }, new Object[] { modelb.getCode() });
									if ("".equals(modelb.getCode())) {
									}
									mHandler.sendEmptyMessage(1);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
							
						}
						
					} else if ("area".equals(msg.obj)) {
						// Last level of the cascade: selecting an area only records modelc and
						// starts no further lookup.
						ArrayAdapter<SpinnerItemModel> asAdapter;
						asAdapter = new ArrayAdapter<SpinnerItemModel>(activity, android.R.layout.simple_spinner_item, areaList);
						asAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						add_areaCode.setAdapter(asAdapter);
						add_areaCode.setVisibility(View.VISIBLE);
						if("update".equals(decide)){
							SpinnerItemModel sim;
							for (int h = 0; h < areaList.size(); h++) {
									Map<String, Integer> pa = new HashMap<String, Integer>();
									pa.put(areaCCode, h);
									Integer m = pa.get(h);
									sim = areaList.get(h);
									// Preselects the saved area by areaCCode in update mode.
									if(areaCCode.equals(sim.getCode())){
										add_areaCode.setSelection(h, true);
									}
								add_areaCode.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										modelc = areaList.get(position);
										if ("".equals(modelc.getCode())) {
										}
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}
								});
							}
						}else if ("addaddress".equals(decide)){
							add_areaCode.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									modelc = areaList.get(position);
									if ("".equals(modelc.getCode())) {
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
							
						}
					}


					break;
				// Both success and failure show a message and then return to the previous screen,
				// for create (2, 3) and update (4, 5) alike.
				case 2:
					showMessage("已成功创建收货地址!");
					jumpBackScreen();
					break;
					
				case 3:
					showMessage("创建收货地址失败!");
					jumpBackScreen();
					break;
				case 4:
					showMessage("已成功修改收货地址!");
					jumpBackScreen();
					break;
					
				case 5:
					showMessage("修改收货地址失败!");
					jumpBackScreen();
					break;
				default:
					break;
			}
		}
	}
	
}
