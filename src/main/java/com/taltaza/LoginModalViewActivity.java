/*
 * Modal login screen that sends the entered account and password to /login and stores the returned
 * credentials. onCreate wires the buttons, suppresses the system soft keyboard in favour of a
 * StockKeyboard bound to whichever field was last touched, and focuses the account field. login
 * checks the input and starts the request under the networking flag, passing modelDidFinishLoad by
 * name as the callback. On success that callback stores the user, closes the modal with result
 * 100, runs the one-shot static delegate and, when the push setting allows, starts the
 * notification service.
 */
package com.taltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elderen.ServiceManager;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.SmartActivity;
import com.ixrarix.peanut.StockKeyboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModalViewActivity extends SmartActivity {
	
	public LoginModalViewActivity self = this;
	
	private TextView viewTitle = null;
	public EditText textViewAccounts = null;
	public EditText textViewPassWord = null;
	public ProgressBar progressBar = null;
	private String userID = null;
	private String password = null;
	public Button buttonLogin = null;
	public Button buttonRegister = null;
	private TextView forgotPassword = null;

	private boolean networking = false;

	/**
	 * Callback run after a successful login; setDelegate stores it in a static field, so it is
	 * shared by every instance and is cleared after one call.
	 */
	public interface LoginMethods{
		public void doAfterLoginFinished();
	}
	static LoginMethods delegate = null;
	public static void setDelegate(LoginMethods newDelegate){
		delegate = newDelegate;
	}
	private Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		Button homeButton = (Button) this.findViewById(R.id.back_button);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				finishSmartActivityAsModal();
				
			}
		});
		forgotPassword=(TextView)findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forgot-password link returns 6000 and the register button returns 5000, so
				// the caller can tell which link closed the modal; neither starts a login.
				setResult(6000, null);
				finishSmartActivityAsModal();
			}
		
			
		});
		buttonLogin=(Button)findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		buttonRegister=(Button)findViewById(R.id.registerButton);
		buttonRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(5000, null);
				finishSmartActivityAsModal();
			}
			
			
		});
		ctx = this;
		textViewAccounts=(EditText)findViewById(R.id.textEditSetPassword);
		textViewPassWord=(EditText)findViewById(R.id.textEditRePassword);
		// On API level 10 and below both fields get TYPE_NULL input so no soft keyboard appears.
		// Newer versions hide the keyboard for the window and turn off show-on-focus by
		// reflection, trying setSoftInputShownOnFocus first and setShowSoftInputOnFocus if that
		// throws. Every failure is only printed, so the screen still opens if neither method
		// exists.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ){
			textViewAccounts.setInputType(InputType.TYPE_NULL);
			textViewPassWord.setInputType(InputType.TYPE_NULL);
			
        }else{
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   //获取系统键盘取消;
            Class<EditText> cls = EditText.class;    
            Method setSoftInputShownOnFocus;    
            try {    
                setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);    
                setSoftInputShownOnFocus.setAccessible(true);    
                 
                setSoftInputShownOnFocus.invoke(textViewAccounts, false);    
                setSoftInputShownOnFocus.invoke(textViewPassWord, false);    
                
            } catch (Exception e) {    
                try {
                    setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);    
                    setSoftInputShownOnFocus.setAccessible(true);    

					try {
						setSoftInputShownOnFocus.invoke(textViewAccounts, false);
						setSoftInputShownOnFocus.invoke(textViewPassWord, false);

					} catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					}
				} catch (SecurityException e1) {
                    e1.printStackTrace();
 				} catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
 				}    
                e.printStackTrace();    
            }    
        }
		textViewAccounts.setHint(R.string.e_mail_phone);
		textViewAccounts.setHintTextColor(0xffbbbbbb);
		textViewPassWord.setHint(R.string.set_password_info);
		textViewPassWord.setHintTextColor(0xffbbbbbb);
        // The keyboard starts bound to the account field and is shown at once; each touch listener
        // rebinds it through ed and returns false, so the EditText still handles the touch itself.
        final StockKeyboard stockkeyboard = new StockKeyboard(this,ctx,textViewAccounts);
        stockkeyboard.showKeyboard();
		textViewAccounts.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		stockkeyboard.ed = textViewAccounts;
        		stockkeyboard.showKeyboard();
        		return false;
        		}
        });
		textViewPassWord.setOnTouchListener(new View.OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		stockkeyboard.ed = textViewPassWord;
        		stockkeyboard.showKeyboard();
        		return false;	
        		}
        });
	
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		viewTitle = (TextView) findViewById(R.id.view_title);
		viewTitle.setText(R.string.login);
		textViewPassWord.clearFocus();
        textViewAccounts.requestFocus();

	}
	
	/**
	 * While a request is pending only a busy toast is shown. Otherwise the spinner appears, and an
	 * empty account or password resets the flag and spinner without sending anything. The account
	 * is sent as phoneNum, and the spinner stays up until modelDidFinishLoad runs.
	 */
	public void login(){

		if (!networking) {
			networking = true;
			progressBar.setVisibility(View.VISIBLE);
			userID = textViewAccounts.getText().toString();
			password = textViewPassWord.getText().toString();
			if (userID == null || userID.length() == 0 || password == null
					|| password.length() == 0) {
				
				Toast.makeText(LoginModalViewActivity.this,
						"用户名或密码不能为空,请重试", Toast.LENGTH_SHORT).show();
				networking = false;
				progressBar.setVisibility(View.GONE);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", userID);
				params.put("passWord", password);
				params.put("source","120");
				CentModel.model("/login", params, this, this, "modelDidFinishLoad", false, 1, null);
			}
		} else {
			Toast.makeText(LoginModalViewActivity.this,
					"网络正忙,请稍后", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Clears the flag and the spinner first, even for null data, so the user can retry. getInt and
	 * getString throw JSONException when state, loginKey or userId is missing, and that exception
	 * propagates to the caller.
	 */
	public void modelDidFinishLoad(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {
		networking = false;
		progressBar.setVisibility(View.GONE);
		if(jsonData != null && jsonData instanceof JSONObject){
			final int state = jsonData.getInt("state");
			String loginKey;
			String userId;
			switch (state) {
			case 100:	//登陆成功					
				loginKey = jsonData.getString("loginKey");
				userId = jsonData.getString("userId");
				// The typed account text, not the returned userId, is stored as the user. The
				// check below reads the values back from UserInfo and goes on only if the stored
				// user, the returned userId and the stored loginKey are all non-empty; otherwise
				// the modal stays open with no message.
				UserInfo.getUserInfo(this).putUser(this.userID, loginKey, userId);
				String storedUser = UserInfo.getUserInfo(this).getUser().get("user");
	    		String storedLoginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
				Log.v("===>user", storedUser);
				Log.v("===>userId", userId);
				if (storedUser != null && storedUser.length() > 0 && 
						userId != null && userId.length() > 0 && 
								storedLoginKey != null && storedLoginKey.length() > 0) {
					Toast.makeText(LoginModalViewActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
					this.setResult(100, null);
					finishSmartActivityAsModal();
					Log.v("doAfterLoginFinished", "0----->");
					
					// Runs after the modal has been asked to finish, and is cleared so a later
					// login does not call it again.
					if(delegate != null ){
						Log.v("doAfterLoginFinished", "create------>");
						delegate.doAfterLoginFinished();
						delegate = null;
					}
					Log.v("doAfterLoginFinished", "1------------>");
					//XMPP登录；
					SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
					Log.v("push sp.getBoolean--->",String.valueOf(sp.getBoolean("push", true)));
					// A missing push entry counts as true, so the service starts by default; the
					// stored loginKey is passed as the service's user name.
					if (sp.getBoolean("push", true)) {							
						ServiceManager serviceManager = ServiceManager.getServiceManager(LoginModalViewActivity.this,storedLoginKey);
						serviceManager.updateUserName(storedLoginKey);
						serviceManager.setNotificationIcon(R.drawable.logo32);
						serviceManager.startService();							
					}
				}
				
				break;
			case 200:
				Toast.makeText(LoginModalViewActivity.this,
						"账号或密码错误,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				Toast.makeText(LoginModalViewActivity.this,
						"网络错误,请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}	
	
	}
	/**
	 * Any key press closes the modal before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		this.finishSmartActivityAsModal();
		return super.onKeyDown(keyCode, event);
	}
	
}
