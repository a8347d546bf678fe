/*
 * Lets a signed-in user change their password. The change button checks the two new-password
 * fields locally, then posts the old and new passwords with the stored loginKey to
 * /changePassword. The reply comes back to receiveChangeResult, which reads its state and shows a
 * toast. It then pops to the root, clears the fields, or leaves and opens the login modal, and
 * finally unlocks navigation.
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

public class ChangePasswordViewController extends ViewController{
	private HomeActivity homeActivity=null;
	private Button backButton=null;
	private EditText textEditSetOldPassword=null;//设置旧密码	
	private EditText textEditSetNewPassword=null;//重新设置密码
	private EditText textEditSetReNewPassword=null;//确认密码	
	/**
	 * Keeps a reference to the controller for the anonymous click listener, where this would mean
	 * the listener; it is passed to CentModel as the object that receives the reply.
	 */
	private ChangePasswordViewController self=this;
	public ChangePasswordViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity=activity;
		backButton=(Button)mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		
		
		textEditSetOldPassword=(EditText)mFindViewById(R.id.textEditSetOldPassword);
		textEditSetNewPassword=(EditText)mFindViewById(R.id.textEditSetNewPassword);
		textEditSetReNewPassword=(EditText)mFindViewById(R.id.textEditReSetNewPassword);
		Button buttonChange=(Button)mFindViewById(R.id.buttonSetChange);
		buttonChange.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				try{
					// The new password must be typed the same twice before anything else is
					// checked; on a mismatch both new fields are cleared and no request is sent.
					if(textEditSetNewPassword.getText().toString().equals(textEditSetReNewPassword.getText().toString())){
						// Length must be 6 to 12 characters inclusive: a 5-character entry fails
						// and clears both new fields, while a 12-character one passes. The old
						// password is not checked here.
						if(textEditSetNewPassword.getText().toString().length()>=6 && textEditSetNewPassword.getText().toString().length()<=12 && textEditSetReNewPassword.getText().toString().length()>=6 && textEditSetReNewPassword.getText().toString().length()<=12){
							HashMap<String, String> param=new HashMap<String, String>();
							param.put("oldPassWord", textEditSetOldPassword.getText().toString());
							param.put("newPassWord", textEditSetNewPassword.getText().toString());
							UserInfo user=UserInfo.getUserInfo(homeActivity);
							String loginKey=user.getUser().get("loginKey");
							param.put("loginKey", loginKey);
							
							// The string names the method that gets the reply.
							CentModel.model("/changePassword", param, homeActivity, self,"receiveChangeResult" , false ,1,null);
							
							// The keyboard is hidden only on this path, after the request has been
							// issued.
							InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textEditSetOldPassword.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(textEditSetNewPassword.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(textEditSetReNewPassword.getWindowToken(), 0);

						}else{
							Toast.makeText(homeActivity, "密码长度应在6~12个字符之间,请重新输入", Toast.LENGTH_SHORT).show();
							textEditSetNewPassword.setText("");
							textEditSetReNewPassword.setText("");
						}
					}else{
						Toast.makeText(homeActivity, "两次输入的新密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
						textEditSetNewPassword.setText("");
						textEditSetReNewPassword.setText("");
					}
				
				}
				catch(Exception e){
					// Any exception while building or sending the request ends here with a busy
					// toast.
					Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void receiveChangeResult(JSONObject response,HashMap<String, Object> extraData) {
		try{
			if(response != null){
				int state = response.getInt("state");
				switch(state){
				case 100:
					Toast.makeText(homeActivity, "修改密码成功", Toast.LENGTH_SHORT).show();
					navigationController.popToRootViewController(null);
					break;
				case 200:
					// A state 200 reply without errorMessage shows nothing and keeps what was
					// typed.
					if(response.has("errorMessage")){
						String errorMessage = response.getString("errorMessage");
						Toast.makeText(homeActivity, "提示:"+errorMessage+",请重试", Toast.LENGTH_SHORT).show();
						textEditSetOldPassword.setText("");
						textEditSetNewPassword.setText("");
						textEditSetReNewPassword.setText("");
					}
					break;
					
				case 300:
					// State 300 pops this view, then opens the login modal from the Runnable
					// passed to the pop.
					navigationController.popViewController(new Runnable() {
						
						@Override
						public void run() {
							homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
						}
					});
				}
			}else{
				Toast.makeText(homeActivity, "与服务器通信失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Reached for every reply that does not throw, including a null reply and unlisted
			// states.
			navigationController.lockNavigation(false);
		}catch(Exception e){
			
			Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
