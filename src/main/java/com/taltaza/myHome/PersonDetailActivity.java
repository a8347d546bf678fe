/*
 * Shows one person's profile as an HTML page inside a single-row list. onCreate loads the profile
 * named by the "userId" extra, or the signed-in user's own when that extra is missing or empty,
 * and hides the edit controls unless the two ids match. getPersonMethod posts userId and loginKey
 * to "/person" through CentModel, passing the name getPersonResult to handle the JSON reply. A
 * state of 100 stores the parsed Person and refreshes the adapter, whose getView builds a new
 * WebView that mappingWebView fills from the shared template and the person's fields. A result
 * code of 20 from a child screen repeats the request.
 */
package com.taltaza.myHome;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.Person;
import com.ixrarix.peanut.SmartActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PersonDetailActivity extends SmartActivity {
  /**
   * Single-row adapter; its constructor attaches it to listView, so creating it is enough to bind
   * the list.
   */
  private personViewAdaper          adapter         = null;
  // 存储界面需要显示的列表对象
  private Person                    person          = null;
  /**
   * Loaded from personInfoTemplate.html and shared by every render; mappingWebView clears it
   * before filling it again.
   */
  private CentTextTemplate          template        = null;
  private ListView                  listView        = null;

  // 进度条
  private ProgressBar               progressBar     = null;
  /**
   * Lets the anonymous listeners reach the activity, since `this` inside them is the listener.
   */
  private PersonDetailActivity      self            = this;
  /**
   * Whose profile is shown; fixed in onCreate and sent with every "/person" request, including
   * reloads.
   */
  private String                    userId          = "";
  private ImageView                 editView        = null;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.search_about_wb_view );
    TextView view = (TextView) findViewById( R.id.view_title );
    view.setText( "详细资料" );

    editView = (ImageView) findViewById( R.id.view_edit_image );
    TextView editText = (TextView) findViewById( R.id.view_edit );
    // Editing is refused with a toast until a state-100 reply has set person.
    editView.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        if ( person == null ) {
          Toast.makeText( self, "数据加载，稍后再试...", Toast.LENGTH_SHORT ).show();
        } else {
          Intent intent = new Intent();
          intent.setClass( self, EidtPersonDetailActivity.class );
          self.startSmartActivity( intent );
        }
      }
    } );

    // A missing or empty extra falls back to the signed-in user, so the screen then shows the
    // user's own profile.
    userId = this.getIntent().getStringExtra( "userId" );
    String myUserId = UserInfo.getUserInfo( this ).getUser().get( "userId" );
    if ( userId == null || userId.equals( "" ) ) {
      userId = myUserId;
    }
    // Only the owner of the profile sees the edit image and label.
    if ( !myUserId.equals( userId ) ) {
      editView.setVisibility( View.GONE );
      editText.setVisibility( View.GONE );
    }

    EditText searchEditText = (EditText) findViewById( R.id.searchEditText );
    searchEditText.setVisibility( View.GONE );
    Button backButton = (Button) findViewById( R.id.back_button );
    progressBar = (ProgressBar) findViewById( R.id.progressBar );
    // The spinner shows until getPersonResult hides it, whatever the reply was.
    progressBar.setVisibility( View.VISIBLE );

    backButton.setOnClickListener( new View.OnClickListener() {
      public void onClick( View v ) {
        self.finishSmartActivity();
      }
    } );

    listView = (ListView) findViewById( R.id.searchResultListView );
    // Hidden until the first reply, so no placeholder page flashes while loading.
    listView.setVisibility( View.INVISIBLE );

    // getView reads template through mappingWebView, but it runs when the list is laid out, after
    // onCreate has assigned template on the next line.
    adapter = new personViewAdaper( self, listView );
    template = new CentTextTemplate( self, "personInfoTemplate.html" );

    getPersonMethod();
  }

  public void getPersonMethod() {
    HashMap<String, String> params = new HashMap<String, String>();
    String loginKey = UserInfo.getUserInfo( this ).getUser().get( "loginKey" );
    params.put( "userId", userId );
    params.put( "loginKey", loginKey );
    CentModel.model( "/person", params, self, this, "getPersonResult", false, 2, null );
  }

  /**
   * Handles the "/person" reply. Spinner and list are switched first in every case, so a failed
   * load still shows the row, rendered with person null. State 200 and unknown states change
   * nothing else. A null reply only shows a retry toast.
   */
  public void getPersonResult( JSONObject jsonData, HashMap<String, Object> extraData ) throws JSONException {
    progressBar.setVisibility( View.GONE );
    listView.setVisibility( View.VISIBLE );
    if ( jsonData != null ) {
      int state = jsonData.getInt( "state" );
      switch ( state ) {
        case 100: {
          person = Person.FormatPerson( jsonData );
          // Makes the list call getView again, which renders a new WebView from the just-parsed
          // person.
          adapter.notifyDataSetChanged();
        }
          break;
        case 200:
          break;
        case 300: {
          // Opens the login screen modally; only a result code of 20 from it triggers a reload in
          // onActivityResult.
          self.startSmartActivityAsModalForResult( LoginModalViewActivity.class );
          Toast.makeText( self, "登录失败,请重新登录", Toast.LENGTH_SHORT ).show();
        }
          break;
      }
    } else {
      Toast.makeText( self, "请求失败,请重试", Toast.LENGTH_SHORT ).show();
    }
  }

  // personViewAdapre进行界面的显示
  public class personViewAdaper extends BaseAdapter {
    public PersonDetailActivity       activity    = null;
    public ListView                   personView   = null;
    private LayoutInflater            inflater    = null;

    /**
     * Keeps the host activity for creating WebViews and binds itself to the given list at once.
     */
    public personViewAdaper( PersonDetailActivity hostActivity, ListView searchView ) {
      activity = hostActivity;
      inflater = LayoutInflater.from( hostActivity );
      personView = searchView;
      personView.setAdapter( this );
    }

    public int getCount() {
      // The whole profile is one HTML page, so the list always has exactly one row.
      return 1;
    }

    public Object getItem( int position ) {
      // Rows carry no item objects; the content comes from the activity's person field.
      return null;
    }

    public long getItemId( int position ) {
      return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
      try {

        WebViewTag webViewTag = null;
        if ( convertView == null ) {
          webViewTag = new WebViewTag();
          convertView = inflater.inflate( R.layout.webview_cell, null );

          webViewTag.contentLayout = (RelativeLayout) convertView.findViewById( R.id.contentLayout );
          convertView.setTag( webViewTag );
        } else {
          webViewTag = (WebViewTag) convertView.getTag();
        }

        WebView web = new WebView( activity );
        mappingWebView( web );

        webViewTag.contentLayout.removeAllViews();
        webViewTag.webView = web;
        webViewTag.contentLayout.addView( web );

      } catch ( Exception e ) {
        Log.v( "detaillist view getView method exception:", String.valueOf( e ) );
      }
      return convertView;
    }

    /**
     * Holder stored as the cell's tag, so a recycled cell doesn't need findViewById again.
     */
    public class WebViewTag {
      WebView        webView       = null;
      RelativeLayout contentLayout = null;
    }
  }

  // 进行列表数据的映射
  private void mappingWebView( WebView webView ) throws JSONException {
    template.clear();
    if ( person != null ) {
      template.clear();
      template.beginRenderSection( "mainLoop" );
      template.renderVariable( "certificate_reason", person.certificateReason );
      template.renderVariable( "winner", person.winner );
      template.renderVariable( "nickname", person.nickname );
      template.renderVariable( "gender", person.gender );
      template.renderVariable( "generation", person.generation );
      template.renderVariable( "current_place", person.currentPlace );
      template.renderVariable( "sutra_year", person.sutraYear );
      template.renderVariable( "investment_asset", person.investmentAsset );
      template.renderVariable( "period", person.period );
      template.renderVariable( "interest", person.interest );
      template.renderVariable( "introduction", person.introduction );
      template.renderVariable( "human_point", person.humanPoint );
      template.renderVariable( "human_total_point", person.humanTotalPoint );
      template.renderVariable( "acquisition_access", person.acquisitionAccess );
      template.renderVariable( "acquisition_total_access", person.acquisitionTotalAccess );
      template.renderVariable( "human_access_ranking", person.humanAccessRanking );
      template.endRenderSection();
    }
    String htmlData = template.process().toString();
    if ( htmlData == null || htmlData.length() <= 0 )
      htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
    // An empty base URL and explicit utf-8 encoding are passed along with the HTML string.
    webView.loadDataWithBaseURL( "", htmlData, "text/html", "utf-8", "" );
  }

  @Override
  public boolean onKeyDown( int keyCode, KeyEvent event ) {
    boolean result = false;
    // Only the first back event is handled here (repeat count 0); auto-repeats from a held key go
    // to the default handling.
    if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
      finishSmartActivity();
      result = true;
    } else {
      result = super.onKeyDown( keyCode, event );
    }
    return result;
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    Log.v( "EditNewWB-->onActivityResult--->", String.valueOf( resultCode ) + "+" + String.valueOf( requestCode ) );
    // Result code 20 makes the screen fetch the profile again, e.g. after the login modal.
    if ( 20 == resultCode ) {
      getPersonMethod();
    }
    super.onActivityResult( requestCode, resultCode, data );
  }

}
