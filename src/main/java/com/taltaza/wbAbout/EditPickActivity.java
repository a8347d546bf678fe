/*
 * Shows a price forecast for one stock. When the intent carries no target price, the user can
 * enter a target, a period and a reason and submit them to /sendPick. onCreate reads every value
 * from intent extras, inflates a title bar and a content view, fills them in showView and wires
 * listeners in createOnclick, then adds both views to the layout. The period is an index into the
 * parallel times and days arrays, and the dialog, the field text and the request all share it.
 * sendResult handles the reply, resets lockButton and, on success, fires the static callback and
 * closes.
 */
package com.taltaza.wbAbout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.SmartActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPickActivity extends SmartActivity {

	/**
	 * Set through editPickFinishMethod. sendResult calls it once for any reply whose state is not
	 * 200 and then clears it.
	 */
	private static EditPickFinish editpick = null;

	public interface EditPickFinish {
		void editPickFinishMethod();
	}

	public static void editPickFinishMethod(EditPickFinish ep) {
		editpick = ep;
	}

	private Button backButton = null;
	private ImageView sendImage = null;
	private TextView sendT = null;
	private TextView title = null;
	private EditText edit_end = null;
	private EditPickActivity self = this;
	private EditText edit_target_price = null;
	private EditText eidt_reason = null;

	private boolean lockButton = true;

	private View viewContent = null;

	private String stockName = "";
	private String recentPrice = "";

	private String rangeRate = "";

	private String stockCode = "";

	/**
	 * Becomes false when the intent carries a non-empty targetPrice; the existing pick is then
	 * shown read-only, with no send control.
	 */
	private boolean showEditPick = true;

	private String showReason = "";
	private String showPeriod = "";
	private String targetPrice = "";
	private String endDate = "";

	/**
	 * Each label in times pairs with the day count at the same index in days. That day count is
	 * both the key into timeValues and the time value sent.
	 */
	private String[] times = new String[] { "1天", "1周", "1月", "3月", "6月", "1年" };
	private String[] days = new String[] { "1", "7", "30", "90", "180", "365" };
	/**
	 * End-date text for each period, keyed by day count and read from the intent extra of that
	 * name. A missing extra maps to null.
	 */
	private HashMap<String, String> timeValues = new HashMap<String, String>();

	/**
	 * Starts at index 2, the 30-day entry, so the field first reads "1月/" followed by the value
	 * stored under "30".
	 */
	private int time = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_layout_main);

		View view = View.inflate(this, R.layout.edit_pick_title_view, null);
		backButton = (Button) view.findViewById(R.id.back_button);
		sendImage = (ImageView) view.findViewById(R.id.view_send_image);
		sendT = (TextView) view.findViewById(R.id.view_send);
		title = (TextView) view.findViewById(R.id.view_title);

		stockName = getIntent().getStringExtra("stockName");
		recentPrice = getIntent().getStringExtra("recentPrice");
		stockCode = getIntent().getStringExtra("stockCode");
		rangeRate = getIntent().getStringExtra("rangeRate");

		targetPrice = getIntent().getStringExtra("targetPrice");
		showReason = getIntent().getStringExtra("reason");
		showPeriod = getIntent().getStringExtra("period");
		endDate = getIntent().getStringExtra("end_date");

		for (int i = 0; i < times.length; i++) {
			timeValues.put(days[i], getIntent().getStringExtra(days[i]));
		}

		if (targetPrice != null && !targetPrice.equals("")) {
			showEditPick = false;
		}

		viewContent = View.inflate(this, R.layout.edit_pick_content_view, null);

		showView();

		createOnclick();

		LinearLayout ll = (LinearLayout) findViewById(R.id.viewObj);
		ll.addView(view);
		ll.addView(viewContent);

	}

	private void showView() {
		title.setText("预测" + stockName);
		TextView recent_price = (TextView) viewContent
				.findViewById(R.id.recent_price);
		TextView target_price = (TextView) viewContent
				.findViewById(R.id.target_price);
		edit_target_price = (EditText) viewContent
				.findViewById(R.id.edit_target_price);
		TextView period = (TextView) viewContent.findViewById(R.id.period);
		edit_end = (EditText) viewContent.findViewById(R.id.edit_end);

		TextView show_reason = (TextView) viewContent
				.findViewById(R.id.show_reason);
		eidt_reason = (EditText) viewContent.findViewById(R.id.edit_reason);

		edit_end.setText(times[time] + "/" + timeValues.get(days[time]));
		// A positive rangeRate turns the price red and gets a "+" sign, so "1.5" shows as "+1.5%".
		// Zero or a negative value turns it green and keeps the text as passed, e.g. "-0.8%".
		if (Float.parseFloat(rangeRate) > 0) {
			recent_price.setTextColor(CentUtils.Utils.getColor(R.color.red, this));
			rangeRate = "+" + rangeRate;
		} else {
			recent_price.setTextColor(CentUtils.Utils.getColor(R.color.green, this));
		}

		String value = recentPrice + "  " + rangeRate + "%";
		recent_price.setText(value);

		// Edit mode shows the input fields and hides their read-only text. The other branch does
		// the reverse and also hides the send image and label, so no pick can be submitted.
		if (showEditPick) {
			target_price.setVisibility(View.GONE);
			edit_target_price.setVisibility(View.VISIBLE);

			period.setVisibility(View.GONE);
			edit_end.setVisibility(View.VISIBLE);

			show_reason.setVisibility(View.GONE);

			eidt_reason.setVisibility(View.VISIBLE);

		} else {

			sendImage.setVisibility(View.GONE);
			sendT.setVisibility(View.GONE);

			target_price.setVisibility(View.VISIBLE);
			edit_target_price.setVisibility(View.GONE);

			period.setVisibility(View.VISIBLE);
			edit_end.setVisibility(View.GONE);

			show_reason.setVisibility(View.VISIBLE);

			eidt_reason.setVisibility(View.GONE);

			target_price.setText(targetPrice);
			period.setText(showPeriod + "/结束时间：" + endDate);

			// The reason is shown only when present and not the literal "null". It is passed
			// through CentUtils.Utils.indexSubString with 160.
			if (showReason != null && !showReason.equals("")
					&& !showReason.equals("null")) {
				show_reason.setText(CentUtils.Utils.indexSubString(160, showReason));
			}
		}

	}

	private void createOnclick() {
		edit_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addAlertDialog();
			}
		});

		// Every touch event may try to send. While lockButton is false, a toast reports the
		// pending submission instead.
		sendImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (lockButton) {
					sendData();

				} else {
					Toast.makeText(self, "正在提交...", Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishSmartActivity();
			}
		});
	}

	/**
	 * A single-choice list over times with the current index preselected. Each pick updates time
	 * and the field text at once. The button only dismisses the dialog, so the last pick stays
	 * however it closes.
	 */
	protected void addAlertDialog() {
		new AlertDialog.Builder(self)
				.setTitle("请选择")
				.setSingleChoiceItems(times, time,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								time = which;
								edit_end.setText(times[time] + "/"
										+ timeValues.get(days[time]));
							}
						})
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Checks the target price before locking. Empty text, or text that does not parse as a float,
	 * shows a toast and leaves lockButton true. Otherwise it hides the keyboard and posts
	 * loginKey, the chosen day count, the code, the price, buySell and, when non-empty, the
	 * reason.
	 */
	public void sendData() {
		Log.v("sendDate---->", "sendDate");

		String value = edit_target_price.getText().toString();
		if (value != null && !value.equals("")) {
			float price;
			try {
				price = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// the decimal keyboard lets a lone "." through
				Toast.makeText(self, "目标价格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			lockButton = false;

			InputMethodManager im = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(self.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			HashMap<String, String> params = new HashMap<String, String>();
			String loginKey = UserInfo.getUserInfo(self).getUser()
					.get("loginKey");
			params.put("loginKey", loginKey);
			params.put("time", days[time]);
			params.put("code", stockCode);
			// The price is sent as typed, not as the parsed float, so "12.50" stays "12.50".
			params.put("price", value);
			// recentPrice must be numeric, or parseFloat throws. A target above the recent price
			// sends buySell "0"; equal or lower sends "1".
			if (price > Float.parseFloat(recentPrice)) {
				params.put("buySell", "0");
			} else {
				params.put("buySell", "1");
			}
			String str = eidt_reason.getText().toString();
			if (str != null && !str.equals("")) {
				params.put("reason", str);
			}
			CentModel.model("/sendPick", params, self, this, "sendResult",
					false, 1, null);

		} else {

			Toast.makeText(self, "提交目标价不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets lockButton before anything else, so a send can be retried after any outcome. A null
	 * reply shows a retry toast and returns. State 100 and any state other than 200 go on to the
	 * callback and finishSmartActivity.
	 */
	public void sendResult(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		lockButton = true;
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			switch (state) {
			case 100:
				Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(this, jsonData.getString("errorMessage"),
						Toast.LENGTH_SHORT).show();
				return; // the pick stays on screen to send again
			default:
				break;
			}
		} else {
			Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		if (editpick != null) {
			editpick.editPickFinishMethod();
			editpick = null;
		}

		finishSmartActivity();
	}
}
