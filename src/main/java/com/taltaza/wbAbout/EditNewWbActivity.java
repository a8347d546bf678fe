/*
 * Lets the user write a post of up to 140 characters and send it to /sendWb. onCreate binds the
 * views, shows the draft button when saved drafts exist, wires the listeners and may prefill a
 * #stockName# or @nickName: prefix from the intent. The insert buttons open SearchAboutWbActivity,
 * and its result text comes back through onActivityResult; a send goes through CentModel with
 * finishData named as the reply handler. Both paths share lockButton: sendWb and searchAboutMethod
 * clear it, and finishData and onActivityResult set it again.
 */
package com.taltaza.wbAbout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.Global;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.SharedPreferencesHandler;
import com.ixrarix.peanut.SmartActivity;
import com.ui.ResizeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class EditNewWbActivity extends SmartActivity implements ResizeLayout.HideKeyboard {

	/**
	 * Set from outside through editWbFinishMethod. finishData calls it once, for any reply whose
	 * state is not 200 or 300, and then clears it, so each new screen needs a fresh registration.
	 */
	private static EditWbFinish editWb = null;

	public interface EditWbFinish {
		void editWbFinishMethod();
	}

	public static void editWbFinishMethod(EditWbFinish ew) {
		editWb = ew;
	}

	private EditText editText = null;
	private String stockName = null;
	private String text = "";
	public EditNewWbActivity self = this;
	private Button insertTopic = null;
	private ImageView sendImage = null;
	private Button backButton = null;
	private Button insertUser = null;
	private Button insertStock = null;
	private Button insertDraft = null;

	public EditNewWbActivity homeActivity = this;

	private String onclickUrl = "";

	/**
	 * True when a send or search may start. It is false while a send reply or a search screen is
	 * pending, which blocks a second one.
	 */
	private boolean lockButton = true;

	private TextView overTips = null;

	private float startPointX = 0;
	private float startPointY = 0;
	/**
	 * Set once the finger has moved past the drag threshold since the last ACTION_DOWN.
	 */
	private boolean editScrollLock = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_wb_view);
		editText = (EditText) findViewById(R.id.edit_text_wb);
		backButton = (Button) findViewById(R.id.back_button);
		sendImage = (ImageView) findViewById(R.id.view_send_image);
		insertTopic = (Button) findViewById(R.id.insert_topic);
		insertUser = (Button) findViewById(R.id.insert_user);
		insertStock = (Button) findViewById(R.id.insert_stock);
		insertDraft = (Button) findViewById(R.id.insert_draft);
		overTips = (TextView) findViewById(R.id.over_tips);
		overTips.setVisibility(View.GONE);

		checkShowDraft();

		buttonOnclick();

		stockName = getIntent().getStringExtra("stockName");
		if (stockName != null && !stockName.equals("")) {
			text = "#" + stockName + "#";
			editText.setText(text);
		}
		// The nickName extra is applied after stockName, so when both are present the field starts
		// with only the @nickName: prefix.
		String nickName = getIntent().getStringExtra("nickName");
		if (nickName != null && !nickName.equals("")) {
			text = "@" + nickName + ":";
			editText.setText(text);
		}

		editText.setSelection(text.length());
	}

	/**
	 * Shows the draft button only when the "times" key holds a non-empty string set; a missing
	 * key, an empty set or any exception hides it. onActivityResult runs it again whenever a
	 * launched screen returns.
	 */
	private void checkShowDraft() {
		try {
			SharedPreferences sharedPrefs = (this.self)
					.getSharedPreferences("new_draft_preferences",
							Context.MODE_PRIVATE);
			if (sharedPrefs.contains("times")) {
				Set<String> times = SharedPreferencesHandler.getStringSet(
						sharedPrefs, "times", new HashSet<String>());
				if (times.size() > 0) {
					insertDraft.setVisibility(View.VISIBLE);
				} else {
					insertDraft.setVisibility(View.GONE);
				}
			} else {
				insertDraft.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			insertDraft.setVisibility(View.GONE);
		}
	}

	public void sendWb(String text) {
		lockButton = false;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", text);
		String loginKey = UserInfo.getUserInfo(self).getUser()
				.get("loginKey");
		params.put("loginKey", loginKey);
		CentModel.model("/sendWb", params, self, this, "finishData", false, 1,
				null);
	}

	@SuppressLint("NewApi")
	public void buttonOnclick() {
		// Tells a drag from a tap. A move of more than 15 pixels vertically or 10 horizontally
		// from ACTION_DOWN counts as a drag: down at (100, 200) and a move to (104, 220) gives
		// motionY 20, so the lock is set. On ACTION_UP, a drag with Global.gethideKeyboard() true
		// hides the keyboard and drops focus; any other release gives the field focus again.
		// Returning false leaves the event to the EditText.
		editText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startPointX = event.getX();
					startPointY = event.getY();
					editScrollLock = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {

					float motionX = event.getX() - startPointX;
					float motionY = event.getY() - startPointY;
					Log.v("motionX----motionY---", "" + motionX + "-----"
							+ motionY);
					if (Math.abs(motionY) > 15 || Math.abs(motionX) > 10) {
						editScrollLock = true;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (editScrollLock && Global.gethideKeyboard()) {
						InputMethodManager im = (InputMethodManager) EditNewWbActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(editText.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						editText.setFocusableInTouchMode(false);
						editText.clearFocus();
						editScrollLock = false;

						break;
					}
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();

					break;
				}
				default:
					break;
				}
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the whole field, not just the change. Above 140 the tip shows the
				// overflow as a negative number, e.g. 145 characters shows -5.
				int num = editText.getText().toString().length();
				if (num > 140) {
					overTips.setVisibility(View.VISIBLE);
					overTips.setText(String.valueOf(140 - num));
				} else {
					overTips.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each insert button stores its search URL in onclickUrl, and searchAboutMethod passes
		// that value to the search screen.
		insertTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onclickUrl = "/searchTopic";
				searchAboutMethod();
			}
		});
		insertUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onclickUrl = "/searchMention";
				searchAboutMethod();
			}
		});
		insertStock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onclickUrl = "/search";
				searchAboutMethod();
			}
		});
		insertDraft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onclickUrl = "/draft";
				searchAboutMethod();
			}
		});

		sendImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Runs for every touch event, whatever its action. Empty or over-140 text only
				// shows a toast; once sendWb clears lockButton, further touches show the
				// in-progress toast until finishData resets it.
				if (lockButton) {
					text = editText.getText().toString();
					if (text != null && !text.equals("")) {
						if (text.length() > 140) {
							Toast.makeText(self, "提交内容不能超过140个字符",
									Toast.LENGTH_SHORT).show();
						} else {

							sendWb(text);
						}
					} else {
						Toast.makeText(self, "提交内容不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(self, "正在提交...", Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("backButton---->", editText.getText().toString());

				// Non-empty text is handed to DraftActivity under "draft" instead of closing; an
				// empty field closes at once.
				text = editText.getText().toString();
				if (text != null && !text.equals("")) {
					Intent intent = new Intent();
					intent.setClass(self, DraftActivity.class);
					intent.putExtra("draft", text);
					startLSmartActivity(intent);
				} else {
					finishActivity();
				}

			}
		});
	}

	public void searchAboutMethod() {
		if (lockButton) {
			lockButton = false;
			Intent intent = new Intent();
			intent.setClass(self, SearchAboutWbActivity.class);
			Bundle bl = new Bundle();
			bl.putString("url", onclickUrl);
			intent.putExtras(bl);
			startSmartActivity(intent);
		}

	}

	/**
	 * lockButton is reset first, so a send can be retried after any outcome. A null reply, state
	 * 200 and state 300 each show a toast and return; state 100 and any other state go on to the
	 * callback and finishActivity.
	 */
	public void finishData(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {

		lockButton = true;
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			switch (state) {
			case 100:
				Toast.makeText(self, "发送成功", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(self, jsonData.getString("errorMessage"),
						Toast.LENGTH_SHORT).show();
				return; // the screen stays open with the text, to send again or keep as a draft
			case 300:
				Toast.makeText(self, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				return;
			default:
				break;
			}
		} else {
			Toast.makeText(self, "请求失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		if (editWb != null) {
			editWb.editWbFinishMethod();
			editWb = null;
		}

		finishActivity();
	}

	/**
	 * If Global.gethideKeyboard() is true, the close goes through ResizeLayout.finishHideKeyboard
	 * and the keyboard is hidden; otherwise finishSmartActivity ends the screen directly.
	 */
	public void finishActivity() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Global.gethideKeyboard()) {
			ResizeLayout.finishHideKeyboard(self);
			// the field's window is the screen's, with focus or without (a drag clears it)
			manager.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			this.finishSmartActivity();
		}
	}

	/**
	 * Result code 20 appends the returned text to the field, 70 replaces the field with it, and 40
	 * closes this screen. After either edit the cursor moves to the end.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		checkShowDraft();

		lockButton = true;
		if (20 == resultCode) {
			String result = data.getExtras().getString("result");
			text = editText.getText().toString();
			text = text + result;
			editText.setText(text);
			editText.setSelection(text.length());
		} else if (70 == resultCode) {
			String result = data.getExtras().getString("result");
			editText.setText(result);
			editText.setSelection(result.length());
		} else if (40 == resultCode) {
			finishSmartActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
