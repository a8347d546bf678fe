/*
 * Takes a phone number and requests an activation code for either registration or password reset,
 * chosen by the code passed in. Tapping the request button first pushes
 * SubmitActionCodeViewController with the typed number. It then posts to
 * /registerRequestActionCode through CentModel, naming receiveActionCodeData on this controller as
 * the result handler. isContacting and the hidden back button block a second request and back
 * navigation until that handler runs.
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

/*
 * 注册/重置密码时请求激活码的View Controller
 * 点击获取认证码相关方法
 */
public class RegisterGetActionCodeViewController extends ViewController
{
    
    /**
     * Set when a request is sent and cleared in receiveActionCodeData; while set, further taps on
     * the request button do nothing.
     */
    private boolean isContacting = false;
    private HomeActivity homeActivity = null;
    
    private EditText phoneNumber = null;
    private TextView viewTitle = null;
    private Button backButton = null;
    
    /**
     * Handed to CentModel as the callback target, since inside the anonymous listeners this refers
     * to the listener and not to the controller.
     */
    private RegisterGetActionCodeViewController self = this;     //self变量，代表当前活动的ViewController
    /**
     * Mode code from the caller: 5000 selects the register title and store source, any other value
     * the reset-password title with source -1 and type 2.
     */
    private int resultCode = -1;

    public RegisterGetActionCodeViewController (HomeActivity activity, int sourceID, int code)
    {
        super(activity, sourceID);
        homeActivity = activity;
        resultCode = code;
        
        viewTitle = (TextView) mFindViewById(R.id.view_title);
        if (resultCode==5000)
        {
            viewTitle.setText(R.string.register_taltaza);
        }
        else
        {
            viewTitle.setText(R.string.reset_password);
        }
        
        backButton = (Button) mFindViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                // Drops focus and hides the keyboard before popping so it does not remain open
                // over the previous screen.
                phoneNumber.setFocusable(false);
                InputMethodManager imm = (InputMethodManager) phoneNumber.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
                navigationController.popViewController(null);
            }
        });
        
        phoneNumber = (EditText) mFindViewById(R.id.textEditSetPassword);
        Button buttonGetActionCode = (Button) mFindViewById(R.id.buttonGetActionCode);
        buttonGetActionCode.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                if (!isContacting)
                {
                    // The next screen receives the number and mode now, before the server has
                    // replied.
                    navigationController.pushViewController(new SubmitActionCodeViewController(homeActivity, R.layout.submit_action_code_view, phoneNumber.getText().toString(),
                            resultCode));
                    isContacting = true;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("registerMode", "phone");
                    params.put("numberOrEmail", phoneNumber.getText().toString());
                    if (resultCode==5000)
                    {
                        params.put("source", String.valueOf(UserInfo.SOURCESTORE));
                    }
                    else
                    {
                        params.put("source", "-1");
                        params.put("type", "2");
                    }
                    // The string names the handler method on self, so renaming
                    // receiveActionCodeData requires changing it here as well.
                    CentModel.model("/registerRequestActionCode", params, homeActivity, self, "receiveActionCodeData", false, 1, null);
                    backButton.setVisibility(View.INVISIBLE);
                    
                    InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
                    imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0); // 隐藏键盘
                }
            }
        });
    }
    
    public void viewDidPushIn()
    {
        // Focuses the field and forces the keyboard open each time this screen is pushed in.
        phoneNumber.requestFocus();
        InputMethodManager imm = (InputMethodManager)phoneNumber.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);     // 打开键盘
    }
    
    /**
     * State 100 shows a success toast, and state 200 with an errorMessage shows that message. Any
     * other state, or a null response, shows no toast.
     */
    public void receiveActionCodeData(JSONObject data, HashMap<String, Object> extraData) throws JSONException
    {
        if (data != null)
        {
            int state = data.getInt("state");
            switch (state)
            {
                case 100:
                    Toast.makeText(homeActivity, "请求激活码成功,请注意查收", Toast.LENGTH_SHORT).show();
                    break;
                
                case 200:
                    if (data.has("errorMessage"))
                    {
                        String errorMessage = data.getString("errorMessage");
                        Toast.makeText(homeActivity, "请求失败:" + errorMessage + "请重新输入手机号.", Toast.LENGTH_SHORT).show();
                        break;
                    }
            }
        }
        // Reached for a null response and for any parsed state, re-enabling back navigation and
        // further requests; a JSONException from reading state propagates before these lines run.
        backButton.setVisibility(View.VISIBLE);
        isContacting = false;
    }
    
}
