/*
 * Shows a form for editing the user's profile and keeps it in sync with the server. onCreate
 * stacks a title bar and the form into one container, routes the buttons and picker fields through
 * a single click listener, then requests the current profile through CentModel, passing the name
 * of getProfileResult. getProfileResult fills the form, turning server indexes into labels from
 * the fixed option arrays. Tapping the send image gathers every field into a parameter map and
 * posts it, and updateProfileResult handles the reply. The field site is shared between
 * addAlertDialog and its choice listener and holds the highlighted index while a picker is open.
 */
package com.taltaza.myHome;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.SmartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EidtPersonDetailActivity extends SmartActivity {

	/**
	 * Holds the inflated form; initEditText looks the text fields up inside it, so it must be set
	 * before initEditText runs.
	 */
	private View viewContent = null;
	private Button backButton = null;
	private ImageView sendButton = null;

	private EditText nickName = null;
	private EditText sex = null;
	private EditText surname = null;
	private EditText lastname = null;
	private EditText birth = null;
	private EditText province = null;
	private EditText address = null;
	private EditText investYear = null;
	private EditText investMoney = null;
	private EditText investType = null;
	private EditText introduce = null;

	CheckBox stock = null;
	CheckBox fx = null;
	CheckBox fund = null;
	CheckBox futures = null;
	CheckBox insurance = null;
	CheckBox save = null;
	CheckBox other = null;

	/**
	 * Each option's position is what the server exchanges. For sutrYearStr, investTypeStr and sexs
	 * the server index is one-based, since getProfileResult subtracts 1. invest uses its
	 * zero-based position directly, with entry 0 as the prompt. On update only invest is sent as
	 * an index; the other pickers are sent as label text.
	 */
	private String[] sutrYearStr = { "无经验", "未满半年", "半年到1年", "1年到2年", "2年到5年",
			"5年以上" };
	private String[] invest = { "请选择", "不足3万元", "3万元至10万元", "10万元至50万元",
			"50万元至100万元之间", "100万元至500万元之间", "500万元至1000万元之间", "1000万元以上" };
	private String[] investTypeStr = { "短线投资 （数分钟～数日为单位的交易）",
			"中线投资 （数周～数月为单位的交易）", "长线投资 （数月～数年为单位的交易）" };
	private String[] sexs = { "男", "女" };
	/**
	 * Most entries end with a space. searchSite matches with equals, so a stored place without
	 * that space preselects the first entry instead.
	 */
	private String[] provinceAddress = { "北京市 ", "天津市 ", "上海市 ", "重庆市 ",
			"河北省 ", "河南省 ", "云南省 ", "辽宁省 ", "黑龙江省 ", "湖南省 ", "安徽省 ", "山东省 ",
			"江苏省 ", "浙江省 ", "江西省 ", "湖北省 ", "甘肃省 ", "山西省 ", "陕西省 ", "吉林省 ",
			"福建省 ", "贵州省 ", "广东省 ", "青海省 ", "四川省 ", "海南省", "西藏自治区", "内蒙古自治区 ",
			"广西壮族自治区 ", "宁夏回族自治区 ", "新疆维吾尔自治区 ", "香港特别行政区", "澳门特别行政区",
			"台湾省", "其他" };

	/**
	 * Index highlighted in the open single-choice dialog; reset from the field's text each time a
	 * dialog opens, and read when it is confirmed.
	 */
	private int site = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_layout_main);
		// The title bar comes from its own layout and is added above the form in the same
		// container.
		View v = View.inflate(this, R.layout.edit_pick_title_view, null);
		backButton = (Button) v.findViewById(R.id.back_button);
		sendButton = (ImageView) v.findViewById(R.id.view_send_image);
		sendButton.setOnClickListener(onClick);
		backButton.setOnClickListener(onClick);
		TextView title = (TextView) v.findViewById(R.id.view_title);
		title.setText("编辑资料");
		viewContent = View.inflate(this, R.layout.edit_person_content_view,
				null);
		LinearLayout ll = (LinearLayout) findViewById(R.id.viewObj);
		ll.setBackgroundResource(R.color.white);
		ll.addView(v);
		ll.addView(viewContent);

		// This must come after viewContent is added to viewObj, because the checkboxes are found
		// through the activity's findViewById, which only sees attached views.
		initEditText();

		// Sends nothing when the user is not logged in, so the form then stays empty.
		getProfileMethod();
	}

	/**
	 * One dispatcher keyed by view id. Each picker id opens a dialog bound to its own option array
	 * and target field; unknown ids are ignored.
	 */
	private void clickView(int id) {
		switch (id) {
		case R.id.view_send_image:
			Log.v("view_send-->", "view_send");
			updateProfile();
			break;
		case R.id.back_button:
			Log.v("back_button-->", "back_button");
			finishSmartActivity();
			break;
		case R.id.edit_sex:
			addAlertDialog(sexs, sex);
			break;
		case R.id.edit_birth:
			addDateDialog();
			break;
		case R.id.edit_province:
			addAlertDialog(provinceAddress, province);
			break;
		case R.id.edit_invest_experience:
			addAlertDialog(sutrYearStr, investYear);
			break;
		case R.id.edit_invest_money:
			addAlertDialog(invest, investMoney);
			break;
		case R.id.edit_invest_type:
			addAlertDialog(investTypeStr, investType);
			break;
		default:
			break;
		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickView(v.getId());
		}
	};

	/**
	 * Always opens at today's date, not at the date already in the birth field.
	 */
	private void addDateDialog() {
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
				.show();

	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. Nothing is zero-padded: year 1990, month
			// index 2, day 5 gives "1990-3-5".
			birth.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

	private void updateProfile() {

		HashMap<String, String> params = new HashMap<String, String>();
		// Reads loginKey fresh from UserInfo for each request.
		String loginKey = UserInfo.getUserInfo(this).getUser()
				.get("loginKey");
		params.put("loginKey", loginKey);
		params.put("nickname", nickName.getText().toString());
		params.put("gender", sex.getText().toString());
		params.put("first_name", surname.getText().toString());
		params.put("last_name", lastname.getText().toString());
		params.put("birthday", birth.getText().toString());
		params.put("current_place", province.getText().toString());
		params.put("current_address", address.getText().toString());
		params.put("sutra_year_name", investYear.getText().toString());
		// The amount is sent as its position in invest. A label not in the array, or the prompt
		// itself, maps to 0 through searchSite. For example, "3万元至10万元" sends "2".
		params.put("investment_asset_id",
				String.valueOf(searchSite(investMoney.getText().toString(),
						invest)));
		params.put("period_name", investType.getText().toString());
		params.put("introduction", introduce.getText().toString());

		String interestValue = getInterest();
		params.put("interest", interestValue);

		// The reply goes to updateProfileResult, which is named by this string, so renaming that
		// method means changing this argument.
		CentModel.model("/updateProfile", params, this, this,
				"updateProfileResult", false, 1,
				null);

	}

	/**
	 * Builds a comma list of interest ids in a fixed order, stock=1 through other=7, with a
	 * trailing comma. For example, stock and fund checked gives "1,3,", and nothing checked gives
	 * "". On reading the list back, String.split drops the trailing empty piece.
	 */
	private String getInterest() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (stock.isChecked()) {
			list.add(1);
		}
		if (fx.isChecked()) {
			list.add(2);
		}
		if (fund.isChecked()) {
			list.add(3);
		}
		if (futures.isChecked()) {
			list.add(4);
		}
		if (insurance.isChecked()) {
			list.add(5);
		}
		if (save.isChecked()) {
			list.add(6);
		}
		if (other.isChecked()) {
			list.add(7);
		}

		String value = "";
		for (int s : list) {
			value += Integer.toString(s) + ",";
		}
		return value;
	}

	/**
	 * State 100 shows a success toast, sets result code 20 with an empty Intent and closes the
	 * screen. State 300 opens the login modal. Any other state is ignored silently. If "state" is
	 * missing, getInt throws JSONException to the caller.
	 */
	public void updateProfileResult(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			switch (state) {
			case 100:
				Toast.makeText(EidtPersonDetailActivity.this, "个人资料更新成功", Toast.LENGTH_SHORT)
						.show();
				Intent data = new Intent();
				setResult(20, data);
				finishSmartActivity();
				break;
			case 300:
				startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				Toast.makeText(EidtPersonDetailActivity.this, "登录失败,请重新登录", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}

		} else {
			Toast.makeText(EidtPersonDetailActivity.this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Preselects the entry whose text equals the field's current text, or entry 0 if none does. It
	 * records taps into site and writes the chosen label into the field only when the confirm
	 * button is pressed. Dismissing the dialog any other way leaves the field unchanged.
	 */
	protected void addAlertDialog(final String[] value, final EditText editText) {

		String val = editText.getText().toString();
		// Resetting here keeps a previous dialog's selection from carrying over into this one.
		site = searchSite(val, value);

		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setSingleChoiceItems(value, site,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								site = which;
							}
						})
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								editText.setText(searchVale(site, value));
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Exact linear match. It returns 0 when nothing matches, so an absent value cannot be told
	 * apart from the first entry.
	 */
	private int searchSite(String val, String[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(val)) {
				return i;
			}
		}
		return 0;
	}

	public void getProfileMethod() {
		if (UserInfo.getUserInfo(this).isLogin()) {
			HashMap<String, String> params = new HashMap<String, String>();
			String loginKey = UserInfo.getUserInfo(this).getUser()
					.get("loginKey");
			params.put("loginKey", loginKey);
			CentModel.model("/getProfile", params, this, this,
					"getProfileResult", false, 1,
					null);
		}
	}

	public void getProfileResult(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		// A null response counts as a failed request.
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			Log.v("getPersonResult----->", String.valueOf(jsonData));

			switch (state) {
			case 100:
				// Each field is set only if its key is present and not JSON null. A missing key
				// leaves whatever the field already shows.
				JSONObject dataObj = jsonData.getJSONObject("data");
				if (dataObj.has("nickname") && !dataObj.isNull("nickname")) {
					nickName.setText(dataObj.getString("nickname"));
				}
				// Index 1 gives "男" and 2 gives "女"; any other value blanks the field through
				// searchVale.
				if (dataObj.has("gender_idx") && !dataObj.isNull("gender_idx")) {
					sex.setText(searchVale(dataObj.getInt("gender_idx") - 1,
							sexs));
				}
				if (dataObj.has("first_name") && !dataObj.isNull("first_name")) {
					surname.setText(dataObj.getString("first_name"));
				}
				if (dataObj.has("last_name") && !dataObj.isNull("last_name")) {
					lastname.setText(dataObj.getString("last_name"));
				}
				if (dataObj.has("birthday") && !dataObj.isNull("birthday")) {
					birth.setText(dataObj.getString("birthday"));
				}
				if (dataObj.has("current_place")
						&& !dataObj.isNull("current_place")) {
					province.setText(dataObj.getString("current_place"));
				}
				if (dataObj.has("current_address")
						&& !dataObj.isNull("current_address")) {
					address.setText(dataObj.getString("current_address"));
				}
				if (dataObj.has("sutra_year")
						&& !dataObj.isNull("sutra_year")) {
					int index = dataObj.getInt("sutra_year");
					investYear.setText(searchVale(index - 1, sutrYearStr));
				}
				if (dataObj.has("investment_asset_id")
						&& !dataObj.isNull("investment_asset_id")) {
					// Used without subtracting 1, because index 0 of invest is the prompt. For
					// example, 2 shows "3万元至10万元".
					int index = dataObj.getInt("investment_asset_id");
					investMoney.setText(searchVale(index, invest));
				}
				if (dataObj.has("period") && !dataObj.isNull("period")) {
					int index = dataObj.getInt("period");
					investType.setText(searchVale(index - 1, investTypeStr));
				}
				if (dataObj.has("interest") && !dataObj.isNull("interest")) {
					String str = dataObj.getString("interest");
					// Ids outside 1..7 are ignored. A piece that is not an integer makes
					// Integer.valueOf throw NumberFormatException. Boxes are only ever checked
					// here, never cleared.
					if (!str.equals("")) {
						String[] ids = str.split(",");
						for (int i = 0; i < ids.length; i++) {
							int id = Integer.valueOf(ids[i]);
							switch (id) {
							case 1:
								stock.setChecked(true);
								break;
							case 2:
								fx.setChecked(true);
								break;
							case 3:
								fund.setChecked(true);
								break;
							case 4:
								futures.setChecked(true);
								break;
							case 5:
								insurance.setChecked(true);
								break;
							case 6:
								save.setChecked(true);
								break;
							case 7:
								other.setChecked(true);
								break;

							default:
								break;
							}

						}
					}
				}
				if (dataObj.has("introduction")
						&& !dataObj.isNull("introduction")) {
					introduce.setText(dataObj.getString("introduction"));
				}
				break;

			case 300:
				startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				Toast.makeText(EidtPersonDetailActivity.this, "登录失败,请重新登录", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bounds-checked lookup. An out-of-range index, such as a server value of 0 minus 1, returns
	 * "" instead of throwing, so the field is blanked.
	 */
	private String searchVale(int i, String[] array) {
		if (i >= 0 && i < array.length) {
			return array[i];
		} else {
			return "";
		}
	}

	/**
	 * Every field that opens a picker gets the shared listener. The free-text fields (nickname,
	 * names, address, introduction) get none.
	 */
	private void initEditText() {

		nickName = (EditText) viewContent.findViewById(R.id.edit_nickname);
		sex = (EditText) viewContent.findViewById(R.id.edit_sex);
		sex.setOnClickListener(onClick);
		surname = (EditText) viewContent.findViewById(R.id.edit_surname);
		lastname = (EditText) viewContent.findViewById(R.id.edit_name);
		birth = (EditText) viewContent.findViewById(R.id.edit_birth);
		birth.setOnClickListener(onClick);
		province = (EditText) viewContent.findViewById(R.id.edit_province);
		province.setOnClickListener(onClick);
		address = (EditText) viewContent.findViewById(R.id.edit_now_address);
		investYear = (EditText) viewContent
				.findViewById(R.id.edit_invest_experience);
		investYear.setOnClickListener(onClick);
		investMoney = (EditText) viewContent
				.findViewById(R.id.edit_invest_money);
		investMoney.setOnClickListener(onClick);
		investType = (EditText) viewContent.findViewById(R.id.edit_invest_type);
		investType.setOnClickListener(onClick);
		introduce = (EditText) viewContent.findViewById(R.id.edit_introduce);

		stock = (CheckBox) findViewById(R.id.checkBox_stock);
		fx = (CheckBox) findViewById(R.id.checkBox_fx);
		fund = (CheckBox) findViewById(R.id.checkBox_fund);
		futures = (CheckBox) findViewById(R.id.checkBox_futures);
		insurance = (CheckBox) findViewById(R.id.checkBox_insurance);
		save = (CheckBox) findViewById(R.id.checkBox_save);
		other = (CheckBox) findViewById(R.id.checkBox_other);

	}

	/**
	 * A first back press closes through finishSmartActivity and consumes the event; repeats and
	 * other keys fall through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finishSmartActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
