/*
 * Screen for the phone activation-code step: it shows the phone number, sends the typed code to
 * the server for checking, or asks the server to send a new code. Both buttons share the
 * isContacting flag and lock navigation while a request is out. Each request passes the name of
 * one of the two receive methods below, and each of those methods clears the flag, unlocks
 * navigation and shows the back button again. A checked code that comes back with a posKey pushes
 * a RegisterViewController, whose layout depends on whether resultCode is 5000.
 */
package com.taltaza;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitActionCodeViewController extends ViewController {
	
	/**
	 * Set when either button starts a request and cleared in both receive methods; while it is
	 * true, taps on either button are ignored, so only one request is out at a time.
	 */
	private boolean isContacting = false;
	private HomeActivity homeActivity = null ; 
	private Button backButton = null;
	private EditText textViewActionCode =  null;
	public  String phoneNumber = null;  
	/**
	 * Kept so the anonymous click listeners can pass this controller, not the listener, to
	 * CentModel.model as the target of the reply.
	 */
	private SubmitActionCodeViewController self = this;
	/**
	 * Chooses the flow: 5000 selects the register layout and the store source, and any other value
	 * selects the reset-password layout.
	 */
	private int resultCode = -1 ; 
	public SubmitActionCodeViewController(HomeActivity activity,int sourceID , String phone , int code) 
	{
		super(activity, sourceID);
		homeActivity = activity ; 
		phoneNumber = phone ;
		resultCode = code ; 
		TextView phoneTextView = (TextView)mFindViewById(R.id.phoneNumberValue) ; 
		phoneTextView.setText(phone);
		//返回上级页面
		backButton = (Button)mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		
		textViewActionCode = (EditText)mFindViewById(R.id.textEditSetPassword) ; 
		
		//输入激活码后，点击“提交”反馈数据
		Button buttonSubmitActionCode  = (Button)mFindViewById(R.id.buttonSubmitActionCode);
		buttonSubmitActionCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isContacting){
					isContacting = true ; 
					// Navigation stays locked from here until the matching receive method unlocks
					// it.
					navigationController.lockNavigation(true);
					HashMap<String ,String> hashMap = new HashMap<String , String>() ; 
					hashMap.put("actCode", textViewActionCode.getText().toString()) ; 
					hashMap.put("phoneNum", phoneNumber) ; 
					hashMap.put("registerMode", "phone") ; 
					// The handler name is passed as text, so it must match
					// receiveSubmitActionCodeData exactly.
					CentModel.model("/registerCheckActionCode",hashMap, homeActivity, self, "receiveSubmitActionCodeData", false ,3 , null);
					// Back stays hidden until receiveSubmitActionCodeData makes it visible again.
					backButton.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager)homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏输入法  
					imm.hideSoftInputFromWindow(textViewActionCode.getWindowToken(), 0);
				}
			}
		});
		//点击“获取激活码”按钮，反馈数据
				Button  buttonGetActionCode = (Button)mFindViewById(R.id.buttonGetActionCode);
				buttonGetActionCode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!isContacting){
						isContacting = true ; 
						navigationController.lockNavigation(true);
						HashMap<String ,String> hashMap = new HashMap<String , String>() ; 
						hashMap.put("registerMode", "phone") ; 
						hashMap.put("numberOrEmail", phoneNumber) ;
						//区分来源
						if(resultCode == 5000 )
						{
							// With resultCode 5000 the request carries source UserInfo.SOURCESTORE
							// and no type; any other resultCode sends source -1 with type 2.
							hashMap.put("source",String.valueOf(UserInfo.SOURCESTORE)) ; 
						}else {
							hashMap.put("source","-1") ; 
							hashMap.put("type", "2") ; 
						}
						
						CentModel.model("/registerRequestActionCode",hashMap, homeActivity, self, "receiveActionCodeData", false ,1 , null);
						backButton.setVisibility(View.INVISIBLE);
						}
					}
				});
		
	}

	/**
	 * Runs when the screen is pushed: it focuses the code field and toggles the soft keyboard,
	 * which opens the keyboard when it is hidden.
	 */
	@Override
	public void viewDidPushIn() {
		//强行弹出键盘，并获取焦点 
		textViewActionCode.requestFocus();
		InputMethodManager inputManager =(InputMethodManager)textViewActionCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	/**
	 * Handles the check reply. State 100 with a non-empty posKey moves on to the next screen, 200
	 * shows the server's errorMessage when one is present, and 300 reports an expired code. Other
	 * states show nothing. A null reply counts as a failed request: a toast is shown and this
	 * screen is popped.
	 */
	public void receiveSubmitActionCodeData(JSONObject data ,
			HashMap<String, Object> extraData) throws JSONException
	{
		String msg = "" ; 
		if(data != null)
		{
			int state = data.getInt("state");
			switch(state)
			{
				case 100: 
					String posKey = null ; 
					if(data.has("posKey"))
						posKey = data.getString("posKey") ;
					if(posKey != null && posKey.length()>0)
					{
						RegisterViewController nextView ; 
						if(resultCode == 5000)
						{
							nextView = new RegisterViewController(homeActivity , R.layout.register_view, posKey , phoneNumber ,resultCode) ;
						}else {
							nextView = new RegisterViewController(homeActivity , R.layout.reset_password, posKey , phoneNumber ,resultCode) ;
						}
						 
						// Navigation was locked at submit time, so it is unlocked before the next
						// screen is pushed.
						navigationController.lockNavigation(false);
						navigationController.pushViewController(nextView);
					}
					
					// The success toast appears for state 100 even when posKey is missing or empty
					// and no screen is pushed.
					msg = "请求成功" ; 
					Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
				break ;
				case 200: 
					if(data.has("errorMessage"))
					{
						String errorMessage = data.getString("errorMessage") ;
						msg = "请求失败:" + errorMessage ; 
						Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
					}
				break ; 
				case 300:  //激活码已过期
					msg = "您输入的激活码已过期,请重新申请" ;
					Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
				break ; 
			}
		}else {
			msg= "与服务器通信失败,请检查网络后重试" ;  
			Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
			navigationController.popViewController(null);
		}
		// Reached for every outcome, including a null reply and unknown states, so a new request
		// can start and Back returns.
		backButton.setVisibility(View.VISIBLE);	
		isContacting = false;
		navigationController.lockNavigation(false);
	}

	/**
	 * Handles the request-code reply: 100 confirms that the code was sent, and 200 shows
	 * errorMessage when present. A null reply or any other state shows nothing but still clears
	 * the busy flag, shows Back and unlocks navigation.
	 */
	public void receiveActionCodeData(JSONObject data ,
			HashMap<String, Object> extraData) throws JSONException
	{
		String msg = "" ; 
		if(data != null)
		{	
			int state = data.getInt("state");
			switch(state)
			{
				case 100: 
					
					msg = "请求激活码成功,请注意查收" ; 
					Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
				break ;
				case 200: 
					if(data.has("errorMessage"))
					{
						String errorMessage = data.getString("errorMessage") ;
						msg = "请求失败:" + errorMessage ; 
						Toast.makeText(homeActivity, msg, Toast.LENGTH_SHORT).show();
					}
				break ; 
			}
		}
		backButton.setVisibility(View.VISIBLE);	
		isContacting = false;
		navigationController.lockNavigation(false);
	}
}
