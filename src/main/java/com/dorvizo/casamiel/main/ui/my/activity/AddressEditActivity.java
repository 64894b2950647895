/*
 * Form for creating or editing a delivery address, with three sources held in fromType: pickup
 * (0), mall (1) and takeout (2). The intent extras choose the mode, and a "data" extra switches to
 * edit mode, filling the form from an AddressBean. The location comes from one of two places: for
 * types 0 and 2, coordinates returned by SelectAddressActivity into onActivityResult; for type 1,
 * a province/city/district picker built from the AreaList.json asset. saveAddress validates the
 * form, builds a request map and sends it to AddressApi, WaiMaiApi or MallApi. The callbacks set
 * changed, and onBackPressed reports it to the caller.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ProvinceBean;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.ReselectStoreEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectTakeSelfStoreActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.AssetUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import org.aspectj.runtime.internal.Conversions;
import unnamed.AspectManager;
import org.aspectj.runtime.reflect.Factory;
import unnamed.SimpleApiCallback;
import unnamed.AddressApi;
import unnamed.MallApi;
import unnamed.WaiMaiApi;
import unnamed.OptionPickerBuilder;
import unnamed.OptionPicker;

/**
 * 添加/编辑地址
 */
public class AddressEditActivity extends BaseActivity {

	// AspectJ 织入的 onActivityResult 方法执行切点
	private static JoinPoint.StaticPart onActivityResultJoinPoint;

	/**
	 * Result code that onBackPressed always sets, whatever happened; callers read EXTRA_IS_CHANGE
	 * to learn whether a save or delete succeeded.
	 */
	public static final int RESULT_CHANGE = 1000;
	public static final String EXTRA_IS_CHANGE = "isChange";

	private ImageButton backButton;
	private TextView titleText;
	private EditText contactsEdit;
	private EditText phoneEdit;
	private EditText houseNumberEdit;
	private LinearLayout addressLayout;
	private TextView addressText;
	private Button saveButton;
	private Button deleteButton;

	/**
	 * Null in add mode and set from the "data" extra in edit mode. A non-null value lets delete
	 * run and makes save resend the existing consigneeId, isDefault and postcode.
	 */
	private AddressBean addressBean;

	/**
	 * Set true only by a successful save or delete callback, then returned to the caller on exit.
	 */
	private boolean changed = false;

	/**
	 * 外卖模式（2）下当前选中的门店，保存地址时提交其 storeId
	 */
	private StoreBean store;

	/**
	 * 来源：
	 * <p>0 自提
	 * <p>1 商城
	 * <p>2 外卖
	 */
	private int fromType = 0;

	/**
	 * Coordinates for types 0 and 2, taken from the current location, the edited address or
	 * SelectAddressActivity. saveAddress treats both being 0 as no location chosen.
	 */
	private float longitude;
	private float latitude;

	/**
	 * Region ids used by the mall type, where 0 means unset. districtId stays 0 when the chosen
	 * city has no districts.
	 */
	private int provinceId;
	private int cityId;
	private int districtId;
	/**
	 * Three parallel lists in the shape the picker expects: cities.get(p) holds province p's
	 * cities, and districts.get(p).get(c) holds that city's districts. One set of picker indexes
	 * therefore addresses all three lists.
	 */
	private ArrayList<ProvinceBean> provinces = new ArrayList<>();
	private ArrayList<ArrayList<ProvinceBean.CityListBean>> cities = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<ProvinceBean.CityListBean.DistrictListBean>>> districts = new ArrayList<>();
	/**
	 * Province ids that the picker callback refuses; initData copies them into
	 * unsupportedProvinceIds so that contains can be used.
	 */
	private Integer[] unsupportedProvinceIdArray = new Integer[]{5, 26, 31, 32, 33, 34};
	private ArrayList<Integer> unsupportedProvinceIds;

	/**
	 * Created on the first showAreaPicker call and reused after that.
	 */
	private OptionPicker pickerView;

	static {
		// Creates the static join point before any instance can run onActivityResult.
		initJoinPoints();
	}

	private static void initJoinPoints() {
		// The recorded signature mirrors onActivityResult's parameter types and names, so the join
		// point describes that method.
		Factory factory = new Factory("AddressEditActivity.java", AddressEditActivity.class);
		onActivityResultJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "onActivityResult", "com.dorvizo.casamiel.main.ui.my.activity.AddressEditActivity",
						"int:int:android.content.Intent", "requestCode:resultCode:data", "", "void"), 499);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_edit;
	}

	@Override
	protected void initView() {
		backButton = findViewById(R.id.ib_back);
		titleText = findViewById(R.id.tv_title);
		contactsEdit = findViewById(R.id.et_contacts);
		phoneEdit = findViewById(R.id.et_phone);
		houseNumberEdit = findViewById(R.id.et_house_number);
		addressLayout = findViewById(R.id.ll_address);
		addressText = findViewById(R.id.tv_address);
		saveButton = findViewById(R.id.btn_save);
		deleteButton = findViewById(R.id.btn_delete);
	}

	@Override
	protected void initData() {
		// The extras decide the mode: "from" sets fromType, "store" sets the takeout store, and
		// "data" selects edit mode. With no extras, the screen stays in add mode with fromType 0
		// and no prefilled location.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("from")) {
				fromType = bundle.getInt("from", 0);
			}
			if (bundle.containsKey("store")) {
				store = (StoreBean) bundle.getSerializable("store");
			}
			if (bundle.containsKey("data")) {
				titleText.setText(getResources().getString(R.string.edit_address));
				deleteButton.setVisibility(View.VISIBLE);
				addressBean = (AddressBean) bundle.getSerializable("data");
				fillForm();
			} else {
				titleText.setText(getResources().getString(R.string.add_address));
				deleteButton.setVisibility(View.GONE);
				// Only pickup prefills the current location; takeout starts with an empty address
				// and zero coordinates.
				if (fromType == 0) {
					CurrentLocationBean locationBean = AppCommon.getCurrentLocation();
					if (locationBean != null) {
						addressText.setText(locationBean.getName());
						longitude = (float) locationBean.getLongitude();
						latitude = (float) locationBean.getLatitude();
					}
				}
			}
		}
		if (unsupportedProvinceIds == null) {
			unsupportedProvinceIds = new ArrayList<>();
		}
		Collections.addAll(unsupportedProvinceIds, unsupportedProvinceIdArray);
		// The area data is parsed on every start, whatever fromType is, and showAreaPicker relies
		// on it being filled.
		initAreaData();
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				onBackPressed();
				break;

			case R.id.ll_address:
				selectAddress();
				break;

			case R.id.btn_save:
				saveAddress();
				break;

			case R.id.btn_delete:
				deleteAddress();
				break;

			default:
				break;
		}
	}

	/**
	 * Types 0 and 2 pick a point on SelectAddressActivity, whose title, lng and lat come back
	 * through onActivityResult; type 1 uses the region picker instead.
	 */
	private void selectAddress() {
		/*
		 * 自提和外卖需要选择收货地址
		 */
		if (fromType == 0 || fromType == 2) {
			ActivityUtils.startActivityForResult(this, SelectAddressActivity.class, 10001);
		} else {
			showAreaPicker();
		}
	}

	/**
	 * 显示省市区选择器，首次使用时才创建
	 */
	private void showAreaPicker() {
		// These must run in this order, because the city lookup reads selectedProvinceIndex and
		// the district lookup also reads selectedCityIndex. An id that is not found maps to index
		// 0, so a new address with provinceId 0 opens on the first province.
		selectedProvinceIndex = findPosition(0, provinceId);
		selectedCityIndex = findPosition(1, cityId);
		selectedDistrictIndex = findPosition(2, districtId);
		if (pickerView == null) {
			// An unsupported province gets a toast and leaves the ids and the text unchanged.
			// Otherwise the callback stores the ids and shows "province city district" joined by
			// spaces.
			pickerView = new OptionPickerBuilder(this, (provinceIndex, cityIndex, districtIndex, v) -> {
				int selectedProvinceId = provinces.get(provinceIndex).getProvinceId();
				if (unsupportedProvinceIds != null && unsupportedProvinceIds.contains(selectedProvinceId)) {
					AppUtils.showToast(getSelf(), "该地区暂不支持配送");
					return;
				}
				provinceId = provinces.get(provinceIndex).getProvinceId();
				cityId = cities.get(provinceIndex).get(cityIndex).getCityId();

				// An empty district name marks the placeholder that initAreaData adds for cities
				// without districts, so districtId is reset to 0 rather than read.
				if (!districts.get(provinceIndex).get(cityIndex).get(districtIndex).getPickerViewText().isEmpty()) {
					districtId = districts.get(provinceIndex).get(cityIndex).get(districtIndex).getDistrictId();
				} else {
					districtId = 0;
				}
				// For a city without districts, the text ends in a space after the city name,
				// because the placeholder's name is empty; saveAddress trims it.
				String resultString = provinces.get(provinceIndex).getPickerViewText()
						+ " " + cities.get(provinceIndex).get(cityIndex).getPickerViewText()
						+ " " + districts.get(provinceIndex).get(cityIndex).get(districtIndex).getPickerViewText();
				addressText.setText(resultString);
			}).setContentTextSize(15).setLineSpacing(2.0f).setOutsideCancelable(true).build();
			// The data is set only when the picker is created; later calls only move the
			// selection.
			pickerView.setPicker(provinces, cities, districts);
		}
		pickerView.setSelectOptions(selectedProvinceIndex, selectedCityIndex, selectedDistrictIndex);
		pickerView.show();
	}

	/**
	 * Scratch indexes shared by showAreaPicker and findPosition, so they must be set before
	 * findPosition searches the city and district levels.
	 */
	int selectedProvinceIndex = 0;
	int selectedCityIndex = 0;
	int selectedDistrictIndex = 0;

	/**
	 * Linear search of one level for an id, returning its index, or 0 when the id is absent or the
	 * level is unknown. Levels 1 and 2 search only inside the province and city chosen by the
	 * current selected indexes.
	 */
	private int findPosition(int level, int id) {
		switch (level) {
			case 0:
				for (int i = 0; i < provinces.size(); i++) {
					if (id == provinces.get(i).getProvinceId()) {
						return i;
					}
				}
				break;

			case 1:
				for (int i = 0; i < cities.get(selectedProvinceIndex).size(); i++) {
					if (id == cities.get(selectedProvinceIndex).get(i).getCityId()) {
						return i;
					}
				}
				break;

			case 2:
				for (int i = 0; i < districts.get(selectedProvinceIndex).get(selectedCityIndex).size(); i++) {
					if (id == districts.get(selectedProvinceIndex).get(selectedCityIndex).get(i).getDistrictId()) {
						return i;
					}
				}
				break;

			default:
				break;
		}
		return 0;
	}

	/**
	 * Checks login, contact name, phone, address, house number and store in that order, stopping
	 * at the first failure with a toast or a redirect. Then it builds the request map and sends it
	 * to the API matching fromType.
	 */
	private void saveAddress() {
		/*
		 * 新增、编辑收货地址
		 */
		if (!AppCommon.isLoggedIn(this)) {
			ActivityUtils.startActivity(this, LoginActivity.class);
			return;
		}
		String contactsName = contactsEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String address = addressText.getText().toString().trim();
		String houseNumber = houseNumberEdit.getText().toString().trim();
		// For types 0 and 2, spaces are removed so that the single space added when joining them
		// splits cleanly in fillForm. For example, "Road A" and "Room 5" are sent as "RoadA
		// Room5".
		if (fromType == 0 || fromType == 2) {
			address = address.replaceAll(" ", "");
			houseNumber = houseNumber.replaceAll(" ", "");
		}
		if (TextUtils.isEmpty(contactsName)) {
			AppUtils.showToast(this, "请输入联系人");
			return;
		}
		if (!AppUtils.checkPhoneNumber(this, phone)) {
			return;
		}
		// An empty address is an error only when that mode's location is also unset: all ids 0 for
		// type 1, or both coordinates 0 for types 0 and 2.
		if (TextUtils.isEmpty(address)) {
			if (fromType == 1 && provinceId == 0 && cityId == 0 && districtId == 0) {
				AppUtils.showToast(this, "请选择收货地址");
				return;
			} else if ((fromType == 0 || fromType == 2) && latitude == 0 && longitude == 0) {
				AppUtils.showToast(this, "请选择收货地址");
				return;
			}
		}
		if (TextUtils.isEmpty(houseNumber)) {
			AppUtils.showToast(this, "请输入详细地址");
			return;
		}
		/*
		 * 添加/更新需要当前选中的门店作为标记，后台不需要其他门店信息
		 * 如果是编辑操作，门店就是已选择的
		 * 如果是添加操作，自提模式可能还没有选择门店，这时无论如何都先去选择一个门店
		 * 外卖同理
		 */
		if (fromType == 0) {
			// Pickup without a current store opens store selection and drops this save, so the
			// user must press save again.
			if (AppCommon.getCurrentStore() == null) {
				ActivityUtils.startActivity(this, SelectTakeSelfStoreActivity.class);
				return;
			}
		} else if (fromType == 2 && store == null) {
			AppUtils.showToast(getSelf(), "门店信息已失效，请返回重新选择门店");
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("phone", phone);
		// The address and house number are joined by one space, which is the format fillForm
		// splits when editing.
		map.put("fullAddress", String.format("%s %s", address, houseNumber));
		if (fromType == 0 || fromType == 2) {
			map.put("realName", contactsName);
			map.put("latitude", latitude);
			map.put("longitude", longitude);
			// Pickup uses the global current store and takeout the store from the extras; both
			// were checked for null above.
			map.put("storeId", (fromType == 0 ? AppCommon.getCurrentStore() : store).getStoreId());
		} else {
			map.put("linkName", contactsName);
		}
		// consigneeId是0代表新增地址 isDefault传true
		// 非0代表编辑地址 将之前的值传回去
		if (addressBean == null) {
			map.put("consigneeId", 0);
			map.put("isDefault", true);
			map.put("postcode", "");
		} else {
			map.put("consigneeId", addressBean.getConsigneeId());
			map.put("isDefault", addressBean.isDefault());
			map.put("postcode", addressBean.getPostcode());
		}
		/*
		 * 新增自提、外卖地址只传经纬度
		 * 编辑地址或商城地址还需传省市区
		 */
		if (addressBean != null || fromType != 0 && fromType != 2) {
			map.put("provinceId", provinceId);
			map.put("cityId", cityId);
			map.put("districtId", districtId);
		}

		// Pickup and takeout get an AddressBean back, which handleSaveResult checks for delivery
		// range. The mall API returns a String and just closes the screen.
		if (fromType == 0) {
			AddressApi.getInstance().saveAddress(getSelf(), map, addressCallback);
		} else if (fromType == 2) {
			WaiMaiApi.getInstance().saveAddress(getSelf(), map, addressCallback);
		} else {
			MallApi.getInstance().saveAddress(getSelf(), map, simpleCallback);
		}
	}

	/**
	 * 提交更新地址并处理返回数据结果
	 */
	SimpleApiCallback<AddressBean> addressCallback = new SimpleApiCallback<AddressBean>() {

		@Override
		public void onError(int code, String msg) {
			AppUtils.handleErrorCode(AddressEditActivity.this, code, msg);
		}

		@Override
		public void onSuccess(AddressBean bean) {
			// Marked changed before the range check, so even an out-of-range address counts as
			// saved for the caller.
			changed = true;
			handleSaveResult(bean);
		}
	};

	/**
	 * 处理收货地址返回值
	 *
	 * @param bean AddressBean
	 */
	private void handleSaveResult(AddressBean bean) {
		// A null body leaves the screen open with nothing shown.
		if (bean == null) {
			return;
		}
		// An enabled address is in range and closes the screen. Otherwise a dialog offers to pick
		// another store or to go back.
		if (bean.isEnabled()) {
			onBackPressed();
		} else {
			IphoneDialogBuilder builder = new IphoneDialogBuilder(this);
			builder.setTitleText("提示")
					.setMessageText("当前地址不在配送范围内，现在去选择其他门店吗？")
					.setPositiveButtonText("确定", (dialog, which) -> {
						dialog.dismiss();
						// The typed address and coordinates are passed on only when the text is
						// non-empty and both coordinates are nonzero.
						String address = addressText.getText().toString().trim();
						if (fromType == 0) {
							/*
							 * 自选门店，如果用户同时选择了另一地址，地址需要保存
							 * 保存当前收货地址到定位地址中
							 */
							if (!TextUtils.isEmpty(address)
									&& latitude != 0 && longitude != 0) {
								CurrentLocationBean locationBean = new CurrentLocationBean();
								locationBean.setName(address);
								locationBean.setLongitude(longitude);
								locationBean.setLatitude(latitude);
								AppCommon.setCurrentLocation(locationBean);
							}
							// 通知自提门店选择页面刷新，重新获取数据
							EventBus.getDefault().post(new ReselectStoreEvent());
							ActivityUtils.startActivityAndFinish(getSelf(), SelectTakeSelfStoreActivity.class, true);
						} else if (fromType == 2) {
							Bundle b = new Bundle();
							// 让selectTakeOutStoreActivity按照自选去选择门店
							b.putInt("from", 1);
							// 如果当前定位地址存在，则直接传给自选页面
							if (!TextUtils.isEmpty(address)
									&& latitude != 0 && longitude != 0) {
								CurrentLocationBean locationBean = new CurrentLocationBean();
								locationBean.setName(address);
								locationBean.setLongitude(longitude);
								locationBean.setLatitude(latitude);
								b.putSerializable(SelectTakeOutStoreActivity.LOCATION_KEY, locationBean);
							}
							// 通知外卖门店选择页面刷新，重新获取数据
							EventBus.getDefault().post(new ReselectStoreEvent());
							ActivityUtils.startActivityWithBundleAndFinish(getSelf(), SelectTakeOutStoreActivity.class, b, true);
						}
					})
					.setNegativeButtonText("取消", (dialog, which) -> {
						dialog.dismiss();
						onBackPressed();
					})
					.getDialog().setCancelable(false);
			builder.show();
		}
	}

	/**
	 * 商品地址其他操作处理出错或者返回值后的简单回调
	 */
	SimpleApiCallback<String> simpleCallback = new SimpleApiCallback<String>() {

		@Override
		public void onError(int code, String msg) {
			AppUtils.handleErrorCode(AddressEditActivity.this, code, msg);
		}

		@Override
		public void onSuccess(String data) {
			changed = true;
			onBackPressed();
		}
	};

	/**
	 * Works only in edit mode and sends the same consigneeId key to the API matching fromType.
	 */
	private void deleteAddress() {
		if (addressBean == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		if (fromType == 0) {
			map.put("consigneeId", addressBean.getConsigneeId());
			AddressApi.getInstance().deleteAddress(this, map, simpleCallback);
		} else if (fromType == 2) {
			map.put("consigneeId", addressBean.getConsigneeId());
			WaiMaiApi.getInstance().deleteAddress(this, map, simpleCallback);
		} else {
			map.put("consigneeId", addressBean.getConsigneeId());
			MallApi.getInstance().deleteAddress(this, map, simpleCallback);
		}
	}

	/**
	 * Restores the coordinates and region ids along with the visible fields, so saving an
	 * unchanged form sends them again.
	 */
	private void fillForm() {
		if (addressBean == null) {
			return;
		}
		contactsEdit.setText(addressBean.getRealName());
		phoneEdit.setText(addressBean.getPhone());
		latitude = addressBean.getLatitude();
		longitude = addressBean.getLongitude();
		provinceId = addressBean.getProvinceId();
		cityId = addressBean.getCityId();
		districtId = addressBean.getDistrictId();
		try {
			if (fromType == 0 || fromType == 2) {
				// Types 0 and 2 store "address houseNumber" with the inner spaces removed, so the
				// first two parts are enough. With no space present, array[1] throws and is caught
				// after the address label is already set.
				String[] array = addressBean.getFullAddress().split(" ");
				addressText.setText(array[0]);
				houseNumberEdit.setText(array[1]);
			} else {
				// 第三个空格之前是省市区，之后是详细地址
				int index = PriceFormatter.indexOfNth(addressBean.getFullAddress(), " ", 3);
				// Only an index inside the string splits it; otherwise the region label is cleared
				// and the whole text goes into the house number field.
				if (index >= 0 && index < addressBean.getFullAddress().length()) {
					addressText.setText(addressBean.getFullAddress().substring(0, index));
					houseNumberEdit.setText(addressBean.getFullAddress().substring(index + 1));
				} else {
					addressText.setText("");
					houseNumberEdit.setText(addressBean.getFullAddress());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Places the cursor at the end of the contact name.
		contactsEdit.setSelection(addressBean.getRealName().length());
	}

	/**
	 * The back button and the save and delete callbacks all finish through here, so the caller
	 * always receives RESULT_CHANGE with the changed flag.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_IS_CHANGE, changed);
		setResult(RESULT_CHANGE, intent);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The body runs inside a join point, so AspectManager.afterExecution is called in finally
		// even if the body throws. Any throwable is then rethrown without being wrapped.
		try {
			JoinPoint joinPoint = Factory.makeJP(onActivityResultJoinPoint, this, this,
					new Object[]{Conversions.intObject(requestCode), Conversions.intObject(resultCode), data});
			try {
				super.onActivityResult(requestCode, resultCode, data);
				// Accepts the picked place when the result code is 10001, the same number used as
				// the request code in selectAddress. Each extra is optional, and a missing one
				// keeps the old value.
				if (resultCode == 10001 && data != null) {
					if (data.hasExtra("title")) {
						addressText.setText(data.getStringExtra("title"));
					}
					if (data.hasExtra("lng")) {
						longitude = data.getFloatExtra("lng", 0.0f);
					}
					if (data.hasExtra("lat")) {
						latitude = data.getFloatExtra("lat", 0.0f);
					}
				}
			} finally {
				AspectManager.getInstance().afterExecution(joinPoint);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * 初始化配送范围的所有省市区
	 */
	private void initAreaData() {
		// Builds cities and districts in the parallel layout the picker needs, giving a city with
		// no districts one placeholder with an empty name so picker indexes stay in range. A parse
		// failure leaves provinces empty, and so all three lists stay empty.
		String json = AssetUtils.readAssetAsString(this, "AreaList.json");
		provinces = parseProvinceList(json);
		for (int j = 0; j < provinces.size(); j++) {
			ArrayList<ProvinceBean.CityListBean> cList = new ArrayList<>();
			ArrayList<ArrayList<ProvinceBean.CityListBean.DistrictListBean>> dList = new ArrayList<>();
			//遍历该省份的所有市
			for (int c = 0; c < provinces.get(j).getCityList().size(); c++) {
				ProvinceBean.CityListBean cListBean = new ProvinceBean.CityListBean();
				cListBean.setCityId(provinces.get(j).getCityList().get(c).getCityId());
				cListBean.setCityName(provinces.get(j).getCityList().get(c).getCityName());
				cListBean.setDistrictList(provinces.get(j).getCityList().get(c).getDistrictList());
				cList.add(cListBean);
				ArrayList<ProvinceBean.CityListBean.DistrictListBean> districtList = new ArrayList<>();
				if (provinces.get(j).getCityList().get(c).getDistrictList() == null
						|| provinces.get(j).getCityList().get(c).getDistrictList().size() == 0) {
					//添加一个空字符串防止数组越界
					ProvinceBean.CityListBean.DistrictListBean district = new ProvinceBean.CityListBean.DistrictListBean();
					district.setDistrictName("");
					districtList.add(district);
				} else {
					for (int d = 0; d < provinces.get(j).getCityList().get(c).getDistrictList().size(); d++) {
						ProvinceBean.CityListBean.DistrictListBean district = new ProvinceBean.CityListBean.DistrictListBean();
						district.setDistrictId(provinces.get(j).getCityList().get(c).getDistrictList().get(d).getDistrictId());
						district.setDistrictName(provinces.get(j).getCityList().get(c).getDistrictList().get(d).getDistrictName());
						districtList.add(district);
					}
				}
				dList.add(districtList);
			}
			cities.add(cList);
			districts.add(dList);
		}
	}

	/**
	 * 解析省市区数据
	 *
	 * @param data String
	 * @return ArrayList
	 */
	public ArrayList<ProvinceBean> parseProvinceList(String data) {
		// Any parse error is printed, and the provinces parsed so far are returned, so bad JSON
		// gives a partial or empty list rather than an exception.
		ArrayList<ProvinceBean> detail = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(data);
			Gson gs = new Gson();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				detail.add(gs.fromJson(jsonObject.toString(), ProvinceBean.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * The cast to the type parameter lets a checked Throwable escape without being declared. The
	 * RuntimeException return type only allows callers to write throw rethrow(...); the method
	 * itself never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
