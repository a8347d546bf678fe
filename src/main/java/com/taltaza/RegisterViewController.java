/*
 * Runs one screen that either registers a new account or resets the password for a phone number,
 * chosen by the code passed in (5000 means register). Pressing the submit button checks the typed
 * fields, sends the request through CentModel and hides the keyboard. The server reply comes back
 * to receiveRegisterResult, which stores the login, refreshes other screens, may start the push
 * service and returns to the root screen. The isContacting flag is shared by these methods and
 * blocks a second request until a check fails or a reply is handled.
 */
package com.taltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elderen.ServiceManager;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterViewController extends ViewController {
	
	/**
	 * Set to true as soon as a submit is accepted; cleared when a check fails or when
	 * receiveRegisterResult finishes.
	 */
	private boolean isContacting = false;	//是否正在连接服务器
	private Button backButton = null;
	private EditText textEditSetPassword = null;	//密码编辑框
	private EditText textEditRePassword = null;	//密码编辑框
	private EditText textEditNickname = null;	//昵称编辑框
	private HomeActivity homeActivity = null;
	private String posKey = null;
	private String phoneNum = null;
	/**
	 * Same object as this; handed to CentModel together with the handler name for the reply.
	 */
	private RegisterViewController self = this;
	/**
	 * 5000 selects registration; any other value selects reset. It also picks the success message
	 * in receiveRegisterResult.
	 */
	private int resultCode = -1;
	
	/**
	 * 构造函数
	 * @param activity
	 * @param sourceID
	 * @param posKey
	 * @param phoneNum
	 * @param code 5000为注册，其他为重置密码
	 */
	public RegisterViewController(HomeActivity activity, int sourceID, String posKey, String phoneNum , int code) {
		super(activity, sourceID);
		this.homeActivity = activity;
		this.posKey = posKey;
		this.phoneNum = phoneNum;
		this.resultCode = code;
		this.backButton = (Button) mFindViewById(R.id.back_button);
		// Back simply pops this screen without sending anything.
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);	//pop当前界面，返回前一个界面
				Log.v("popResetPassword", "ok");
			}
		});
		//user register or reset password
		this.textEditSetPassword = (EditText) mFindViewById(R.id.textEditSetPassword);
		this.textEditRePassword = (EditText) mFindViewById(R.id.textEditRePassword);
		this.textEditNickname = (EditText) mFindViewById(R.id.textEditNickname);	
		
		// One button submits in both modes.
		Button buttonLogin = (Button) this.mFindViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// For example, code 5000 runs newRegister, while 4000 or -1 runs resetPassword.
				if (resultCode == 5000) {
					newRegister();
				} else {
					resetPassword();
				}
				// The keyboard is hidden after every tap, whether or not the checks passed; errors
				// here are only printed.
				try {
					InputMethodManager imm = (InputMethodManager)homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (textEditSetPassword != null) {
						imm.hideSoftInputFromWindow(textEditSetPassword.getWindowToken(), 0);
					}
					if (textEditRePassword != null) {
						imm.hideSoftInputFromWindow(textEditRePassword.getWindowToken(), 0);
					}
					if (textEditNickname != null) {
						imm.hideSoftInputFromWindow(textEditNickname.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}
	private void newRegister(){
		Log.v("isConnecting", String.valueOf(isContacting));
		
		// Taps made while a request is outstanding are ignored. The flag is set before checking,
		// so every failed check must clear it again.
		if (isContacting == false) {
			
			isContacting = true;
			try {
				// An empty nickname is refused before the passwords are looked at.
				if(this.textEditNickname.getText().toString().length() == 0){
					Toast toast = Toast.makeText(homeActivity, "昵称不能为空，请输入", Toast.LENGTH_SHORT);
					toast.show();
					isContacting = false;
				}else if(!this.textEditSetPassword.getText().toString().equals(this.textEditRePassword.getText().toString())){	//两次输入的密码不一致
					Toast toast = Toast.makeText(homeActivity, "两次输入的新密码不一致,请重新输入", Toast.LENGTH_SHORT);
					toast.show();
					this.textEditSetPassword.setText("");
					this.textEditRePassword.setText("");
					isContacting = false;
				}else if((this.textEditSetPassword.getText().toString().length() < 6) || (this.textEditSetPassword.getText().toString().length() > 12)
						|| (this.textEditRePassword.getText().toString().length() < 6) || (this.textEditRePassword.getText().toString().length() > 12)){	//密码长度不在6-12个字符之间
					Toast toast = Toast.makeText(homeActivity, "密码长度应在6~12个字符之间,请重新输入", Toast.LENGTH_SHORT);
					toast.show();
					this.textEditSetPassword.setText("");
					this.textEditRePassword.setText("");
					isContacting = false;
				}else{
					// Only a registration that is sent locks navigation. resetPassword sends its
					// request without locking.
					navigationController.lockNavigation(true);	//锁定导航
					// These keys are the field names the server request is built from.
					HashMap<String, String> params = new HashMap<String, String>();	//参数列表
					params.put("posKey", posKey);
					params.put("phoneNum", phoneNum);
					params.put("passWord", this.textEditSetPassword.getText()
							.toString());
					params.put("nickName", this.textEditNickname.getText().toString()); 
					// Sends to /registerCheckPoskey. isContacting stays true until the reply
					// reaches receiveRegisterResult.
					CentModel.model("/registerCheckPoskey", params, homeActivity,
							self, "receiveRegisterResult", false, 3, null);
				}													
			} catch (Exception e) {
				Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	private void resetPassword() {
		Log.v("isConnecting", String.valueOf(isContacting));
		
		if (isContacting == false) {
			
			isContacting = true;
			try {
				// Here length is checked before equality, and only on the first field. The
				// equality check that follows gives the second field the same length.
				if((this.textEditSetPassword.getText().toString().length() < 6) || (this.textEditSetPassword.getText().toString().length() > 12)){	//密码长度不在6-12个字符之间
					Toast toast = Toast.makeText(homeActivity, "密码长度应在6~12个字符之间,请重新输入", Toast.LENGTH_SHORT);
					toast.show();
					this.textEditSetPassword.setText("");
					this.textEditRePassword.setText("");
					isContacting = false;
				}else if(!this.textEditSetPassword.getText().toString().equals(this.textEditRePassword.getText().toString())){	//两次输入的密码不一致
					Toast toast = Toast.makeText(homeActivity, "两次输入的新密码不一致,请重新输入", Toast.LENGTH_SHORT);
					toast.show();
					this.textEditSetPassword.setText("");
					this.textEditRePassword.setText("");
					isContacting = false;
				}else{
					// Unlike registration, no nickname is sent.
					HashMap<String, String> params = new HashMap<String, String>();	//参数列表
					params.put("posKey", posKey);
					params.put("phoneNum", phoneNum);
					params.put("passWord", this.textEditSetPassword.getText()
							.toString());
					// Sends to /resetPassword and uses the same reply handler, which tells the two
					// cases apart by resultCode.
					CentModel.model("/resetPassword", params, homeActivity,
							self, "receiveRegisterResult", false, 1, null);
				}				
			} catch (Exception e) {
				Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	@Override
	public void viewDidPushIn() {
		// Putting focus on the first password field lets the keyboard that is toggled next type
		// into it.
		textEditSetPassword.requestFocus();// 先获得焦点
		InputMethodManager imm = (InputMethodManager) textEditSetPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 注册或重置密码请求的服务器返回包
	 * @param data:返回的数据包
	 * @param extraData
	 */
	public void receiveRegisterResult(JSONObject data, HashMap<String, Object> extraData) {
		try {
			if (data != null) {
				// Known states are 100 for success, 200 for a server error message and 300 for an
				// expired code. Any other state is ignored, but the flag and the lock are still
				// cleared below.
				int state = data.getInt("state");
				switch (state) {
				case 100: //成功
					// A success reply without loginKey changes nothing except the reset after the
					// switch.
					if(data.has("loginKey")){	//判断是否有loginKey字符串
						String loginKey = data.getString("loginKey");
						String userId = data.getString("userId");
						// The login is stored under the phone number this screen was opened with.
						UserInfo.getUserInfo(homeActivity).putUser(phoneNum, loginKey, userId);
						
						// Other screens that show login-dependent content are refreshed through
						// the activity's controller fields.
						homeActivity.favourStockViewController.autoDragToRefresh();
						homeActivity.settingViewController.adapter.notifyDataSetChanged();
						homeActivity.slidingBarViewController.ifShowMyTaltaza();
						if (resultCode == 5000) {
							Toast.makeText(homeActivity, "恭喜!注册成功",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(homeActivity, "密码修改成功",Toast.LENGTH_SHORT).show();
						}						
						
						SharedPreferences prefs =  homeActivity.getSharedPreferences("setting", HomeActivity.MODE_PRIVATE);
						// Push defaults to on when the setting has never been saved.
						boolean isSetPush = prefs.getBoolean("push", true);
						if(isSetPush == true){
							ServiceManager serviceManager = ServiceManager.getServiceManager(homeActivity, loginKey);
							serviceManager.updateUserName(loginKey);
							serviceManager.setNotificationIcon(R.drawable.logo32);
							serviceManager.startService();
						}										
						// The lock is released before jumping to the root screen so that the pop
						// can run; it is released again after the switch.
						navigationController.lockNavigation(false);
						navigationController.popToRootViewController(null);//返回主界面
					}
					break;
				case 200:	//服务器返回错误信息
					if(data.has("errorMessage")){
						String errorMessage = data.getString("errorMessage");
						Toast.makeText(homeActivity, "提示:" + errorMessage + ",请重试", Toast.LENGTH_SHORT).show();
						// Only the password fields are cleared, so the user retypes them and keeps
						// the nickname.
						this.textEditSetPassword.setText("");
						this.textEditRePassword.setText("");
					}					
					break;
				case 300:	//激活码已过期
					// Goes back one screen so a new code can be requested.
					navigationController.popViewController(null);
					Toast.makeText(homeActivity, "您输入的激活码已过期,请重新申请",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				// A null reply is treated as a failed connection.
				Toast toast = Toast.makeText(homeActivity, "与服务器通信失败,请稍后重试",Toast.LENGTH_SHORT);
				toast.show();
			}
			// Runs for every handled reply, so the button works again after errors as well as
			// after success.
			isContacting = false;	//连接服务器标志位改为false
			navigationController.lockNavigation(false);	//解锁导航
		}catch (Exception e) {
			Toast toast = Toast.makeText(homeActivity, "网络正忙,请稍后重试", Toast.LENGTH_SHORT);
			toast.show();
			// A reply that could not be handled frees the button and the navigation as well.
			isContacting = false;
			navigationController.lockNavigation(false);
		}
	}
}
