/*
 * Screen for sending free-text feedback. Submit checks that the text is not empty, posts it with
 * the type Global.WBMESSAGEANDROIDTYPE to /feedback and hides the keyboard. receiveFeedbackResult
 * shows a toast for the outcome, returns to the root controller on success or on a reported error,
 * and then unlocks navigation.
 */
package com.taltaza;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackViewController extends ViewController {
	private HomeActivity homeActivity = null;
	private Button backButton = null;
	private Button submitButton = null;
	private EditText textEditFeedback = null;
	
	/**
	 * Lets the anonymous listener pass the controller as the callback target, since this inside
	 * the listener is the listener itself.
	 */
	private FeedbackViewController self = this;
	public FeedbackViewController(final HomeActivity activity, int source) {
		super(activity, source);
		this.homeActivity = activity;
		backButton = (Button) mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard before leaving so it does not stay open over the
				// previous screen.
				imm.hideSoftInputFromWindow(textEditFeedback.getWindowToken(), 0);
				navigationController.popViewController(null);
			}
		});
		
		submitButton = (Button) mFindViewById(R.id.submitButton);
		textEditFeedback = (EditText) mFindViewById(R.id.editTextFeedback);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					String str = textEditFeedback.getText().toString();
					// Only a zero-length string is refused; text made only of spaces is still
					// sent.
					if(str.length() > 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("message", textEditFeedback.getText().toString());
						params.put("type", Global.WBMESSAGEANDROIDTYPE);
					
						// The reply is handed by method name to receiveFeedbackResult.
						CentModel.model("/feedback", params, homeActivity, self, "receiveFeedbackResult", false, 1, null);
						InputMethodManager imm = (InputMethodManager)homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textEditFeedback.getWindowToken(), 0);
					}else{
						Toast.makeText(homeActivity, "内容不能为空!", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
					
				}
			}
		});
	
	}

	public void receiveFeedbackResult(JSONObject data,HashMap<String, Object> extraData) {
		try {
			if(data != null) {
				int state = data.getInt("state");
				switch(state) {
				case 100:
					Toast.makeText(homeActivity, "提交成功,谢谢您的支持!", Toast.LENGTH_SHORT).show();
					navigationController.popToRootViewController(null);
					break;
				case 200:
					// A 200 reply without errorMessage, like any state other than 100 and 200,
					// leaves the user on this screen with no toast.
					if(data.has("errorMessage")) {
						String error = data.getString("errorMessage");
						Toast.makeText(homeActivity, "提示:" + error + ",请重试", Toast.LENGTH_SHORT).show();
						navigationController.popToRootViewController(null);
					}
					
					break;
				}
			}else {
				Toast.makeText(homeActivity, "与服务器通信失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
			// Reached after any state and after a null reply, as long as nothing above throws.
			navigationController.lockNavigation(false);
		}catch (Exception e) {
			Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
 }
