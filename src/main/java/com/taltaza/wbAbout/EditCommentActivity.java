/*
 * Compose screen for a comment (type "1") or a repost (any other type) on the item named by the
 * "id" extra. A text watcher shows a negative count past 140 characters, and sendData refuses
 * empty or over-long text before posting to "/commentWb" or "/sendWb" through CentModel, with
 * finishData handling the reply. The mention button fetches "/searchMention" results via
 * searchData and searchResult and opens SearchAboutWbActivity with the prefixed names.
 * onActivityResult appends a pick (20), replaces the text (70) or closes (40). lockButton is
 * cleared when a request starts and set again in both reply handlers and in onActivityResult, so
 * one request runs at a time.
 */
package com.taltaza.wbAbout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.Global;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.SmartActivity;
import com.ui.ResizeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCommentActivity extends SmartActivity implements ResizeLayout.HideKeyboard{
  // 界面控件
  private EditText editText = null;
  private Button backButton = null;
  private Button insertUser = null;
  private ImageView sendImage = null;
  /**
   * Endpoint used by searchData; searchResult also uses it to pick the JSON array, the field and
   * the prefix.
   */
  private String onclickUrl = "";
  private String type = "";
  /**
   * Sent only with comments, and only when non-empty.
   */
  private String commentId = "";
  private String strId = "";
  /**
   * True when no request is pending; cleared as a request starts, set again by finishData,
   * searchResult and onActivityResult.
   */
  private boolean lockButton = true;
  private CheckBox sendAuthor = null;
  private CheckBox forwardWgb = null;
  /**
   * True when Global holds a non-empty forward message for this id; it decides whether the
   * send-to-author checkbox shows in comment mode and counts.
   */
  private boolean showSendAuthor = false;
  private TextView overTips = null;
  
  /**
   * Touch-down position, used to tell a drag from a tap in the edit field.
   */
  private float startPointX = 0 ;
  private float startPointY = 0 ;
  //滚动锁定
  private boolean editScrollLock = false ; 
  
  private String text = null ;
  private ArrayList<String> resultList = new ArrayList<String>();

  private EditCommentActivity self = this;
  /**
   * Static, so it outlives this instance; registered through finishHideKeyboard and dropped after
   * one call in finishData.
   */
  static EditCommentFinish ecf = null;
  public interface EditCommentFinish {
    void finishMethod(boolean isFinishSelf);
  }
  public static void finishHideKeyboard(EditCommentFinish ecf1) {
    ecf = ecf1;
  }

  // 调用activity初始化
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置界面对象
    setContentView(R.layout.edit_wb_about_view);
    editText =  (EditText) findViewById(R.id.edit_text_comment);
    TextView textTittle = (TextView) findViewById(R.id.view_title);
    sendAuthor = (CheckBox)findViewById(R.id.send_author);
    forwardWgb = (CheckBox)findViewById(R.id.send_wgb);
    TextView tvsendAuthor = (TextView)findViewById(R.id.comment_send_author);
    overTips = (TextView)findViewById(R.id.over_tips);
    overTips.setVisibility(View.GONE);
    
    type = this.getIntent().getStringExtra("type");
    strId = this.getIntent().getStringExtra("id");
    commentId = this.getIntent().getStringExtra("commentId");
    Log.v("type-----strId--->commentId", type+"---"+strId+"----"+commentId);
    Global app = (Global)getApplication();
    // In repost mode this message becomes the starting text; in both modes, a non-empty value
    // enables the send-to-author option.
    String forwardMsg = app.getForwardMsg(strId);
    Log.v("111111111111111111111111111111",String.valueOf(forwardMsg));
    Log.v("forwardMsg----->111", forwardMsg);
    if(!forwardMsg.equals("")){
      showSendAuthor = true;
    }
    sendAuthor.setVisibility( View.VISIBLE );
    tvsendAuthor.setVisibility( View.VISIBLE );
    // 判断走评论界面还是走转发界面 1评论，其他转发
    if(type.equals("1")){
      textTittle.setText("评论");
      if(!showSendAuthor){
        sendAuthor.setVisibility( View.GONE );
        tvsendAuthor.setVisibility( View.GONE );
      }
    }else{
      textTittle.setText("转发");
      TextView tvforwardWgb = (TextView)findViewById(R.id.forward_wgb);
      tvforwardWgb.setVisibility( View.GONE );
      forwardWgb.setVisibility( View.GONE );
      editText.setText(forwardMsg);
    }
    // 设置界面对象
    backButton = (Button)findViewById(R.id.back_button);
    sendImage = (ImageView)findViewById(R.id.view_send_image);
    insertUser = (Button)findViewById(R.id.insert_user);
    // 初始化监听器对象
    buttonOnclick();
  }

  /**
   * Sends only the loginKey to the endpoint in onclickUrl; the reply goes to searchResult.
   */
  public void searchData(){
    HashMap<String, String> params = new HashMap<String, String>();
    String loginKey = UserInfo.getUserInfo(self).getUser().get("loginKey");
    params.put("loginKey", loginKey);
    CentModel.model( onclickUrl, params, self, this, "searchResult", true, 3, null);
  }

  /**
   * Checks, in order: empty text, over 140 characters (a 141-character text is refused), then a
   * pending request (which only shows a "submitting" toast). If it passes, lockButton is cleared
   * until finishData runs.
   */
  public void sendData() {
    text = editText.getText().toString();
    if(text == null || text.equals("")){
      Toast.makeText(self, "提交内容不能为空" ,Toast.LENGTH_SHORT).show();
    }else if(text.length() > 140){
      Toast.makeText(self, "提交内容不能超过140个字符"  ,Toast.LENGTH_SHORT).show();
    }else if(lockButton){
      lockButton = false ;
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("content", text);
      String loginKey = UserInfo.getUserInfo(self).getUser().get("loginKey");
      params.put("loginKey", loginKey);
      String url = "/commentWb";
      if(type.equals("1")){
        params.put("WbId", strId);
        // The author flag needs both the checkbox and showSendAuthor, because in comment mode the
        // box is hidden when there is no forward message.
        if(sendAuthor.isChecked() && showSendAuthor){
          params.put("commentToHost", "1");
        }
        if(forwardWgb.isChecked()){
          params.put("redirctToWb", "1");
        }
        if(commentId!=null && !commentId.equals("")){
          params.put("commentId", commentId);
        }
      }else{
        // A repost goes to "/sendWb" and carries the reposted id as redirectWbId.
        url = "/sendWb";
        params.put("commentNow", "1");
        params.put("redirectWbId", strId);
        if(sendAuthor.isChecked()&& showSendAuthor){
          params.put("commentToHost", "1");
        }
      }
      CentModel.model( url, params, self, this, "finishData", false, 1, null);
    }else{
      Toast.makeText(self, "正在提交..."  ,Toast.LENGTH_SHORT).show();
    }
  }

  public void searchResult(JSONObject jsonData,HashMap<String, Object> extraData) throws JSONException{
    lockButton = true;
    if(jsonData !=null){
      int state = jsonData.getInt("state");
      switch(state){
      case 100:{
        resultList.clear();
        String key;
        String listStr = "list";
        if(onclickUrl.equals("/search")){
          key = "stock_name";
          listStr = "stockList";
        }else if(onclickUrl.equals("/searchTopic")){
          key = "topic";
        }else{
          key = "nickname";
        }
        JSONArray list = jsonData.getJSONArray(listStr);
        for(int i=0;i<list.length();i++){
          JSONObject result = (JSONObject)list.get(i);
          String value = result.getString(key);
          if ( value != null && !value.equals( "" ) ) {
            if(onclickUrl.equals("/searchMention")){
              resultList.add("@"+value);
            }else{
              resultList.add("#"+value+"#");
            }
          }
        }
        Intent intent = new Intent();
        intent.setClass(this, SearchAboutWbActivity.class);
        Bundle bl = new Bundle();//先用主体Bundle对象来接受值.
        bl.putStringArrayList("list", resultList);
        bl.putString("url", onclickUrl);
        intent.putExtras(bl);
        this.startSmartActivity( intent );
      }
        break;
      case 200:{//请求未成功
        Toast.makeText(self, "请求失败,请重试" ,Toast.LENGTH_SHORT).show();
      }break;
      case 300:{//登录失败
        Toast.makeText(self, "登录失败,请重新登录" ,Toast.LENGTH_SHORT).show();
        // On login failure the whole compose screen closes, not just the search.
        this.finishActivity();
      }break;
      }
    }else{
      Toast.makeText(self, "请求失败,请重试" ,Toast.LENGTH_SHORT).show();
    }
  }

  // 界面中的按钮监听器
  public void buttonOnclick(){
    // Tells drags from taps in the field. A move beyond the thresholds marks a drag; lifting after
    // a drag hides the keyboard and drops focus when Global.gethideKeyboard() is set, and
    // otherwise a lift focuses the field. Returning false leaves normal EditText handling intact.
    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        int action = event.getAction();
        switch (action) {   
        case MotionEvent.ACTION_DOWN:   
            startPointX = event.getX();   
            startPointY = event.getY();   
            editScrollLock = false ;
            break;   
        case MotionEvent.ACTION_UP:   
            //判断是否有滚动
            if(editScrollLock && Global.gethideKeyboard()){   
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(editText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
                editText.setFocusableInTouchMode(false);
                editText.clearFocus();   
                editScrollLock = false ; 
            }else{   
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }   
             break;   
         case MotionEvent.ACTION_MOVE:   
            float motionX = Math.abs(event.getX() - startPointX) ; 
            float motionY = Math.abs(event.getY() - startPointY) ; 
            // A move of 12 px across and 3 px down passes the 10 px horizontal limit, so it counts
            // as a drag.
            if(motionY > 15 || motionX > 10){
                editScrollLock = true ;
            }
            break;   
        default:   
             break;   
       }   
       return false;   
      }
    });

    editText.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // At 145 characters the tip shows "-5"; at 140 or fewer it hides.
        int num = editText.getText().toString().length();
        if(num > 140){
          overTips.setVisibility(View.VISIBLE);
          overTips.setText(String.valueOf(140-num));
        }else{
          overTips.setVisibility(View.GONE);
        }
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void afterTextChanged(Editable s) {
      }
    });


    insertUser.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The endpoint is set even while a request is pending, but the search only starts when
        // lockButton is true.
        onclickUrl = "/searchMention";
        if(lockButton){
          lockButton = false ;
          searchData();
        }
      }
    });

    sendImage.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // sendData runs for every touch event delivered; while a send is pending, lockButton turns
        // repeats into a toast.
        sendData();
        return false;
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        self.finishActivity();
      }
    });

  }
  /**
   * Closing path for back, login failure, send replies and result 40. When
   * Global.gethideKeyboard() is set, closing is handed to ResizeLayout.finishHideKeyboard and the
   * keyboard is hidden; otherwise the screen finishes directly.
   */
  public void finishActivity() {
    InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    if(Global.gethideKeyboard()){
      ResizeLayout.finishHideKeyboard(self);
      // the field's window is the screen's, with focus or without (a drag clears it)
      manager.hideSoftInputFromWindow(editText.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }else{
      self.finishSmartActivity();
    }
  }

  /**
   * Handles the send reply; whatever the state, even for a null reply, the screen closes at the
   * end.
   */
  public void finishData(JSONObject jsonData,HashMap<String, Object> extraData) throws JSONException{
    lockButton = true;
    if(jsonData !=null){
      int state = jsonData.getInt("state");
      switch(state){
      case 100:{
        Toast.makeText(self, "发送成功" ,Toast.LENGTH_SHORT).show();
        if(ecf!=null){
          // The listener is told the send succeeded, then cleared so it fires only once.
          ecf.finishMethod(true);
          ecf = null ;
        }
      }
        break;
      case 200:
        // State 200 shows the server's errorMessage text.
        Toast.makeText(self, jsonData.getString("errorMessage") ,Toast.LENGTH_SHORT).show();
        break;
      case 300:{
        if(ecf!=null){
          ecf.finishMethod(false);
          ecf = null ;
        }
        Toast.makeText(self, "登录失败,请重新登录" ,Toast.LENGTH_SHORT).show();
      }break;
      }
    }
    this.finishActivity();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Re-enables the mention button after returning from the search screen, whatever was picked.
    lockButton = true;
    if(20 == resultCode){
      // Code 20 appends the pick, e.g. "hi " plus "@abc" gives "hi @abc", with the cursor at the
      // end.
      String result=data.getExtras().getString("result");
      text = editText.getText().toString();
      text += result ;
      editText.setText(text);
      editText.setSelection(text.length());
    }else if(70 == resultCode){
      // Code 70 replaces the whole text with the returned string.
      String text2 = data.getExtras().getString("result");
      editText.setText(text2);
      editText.setSelection(text2.length());
    }else if(40 == resultCode){
      this.finishActivity();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
