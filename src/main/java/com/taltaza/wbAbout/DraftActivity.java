/*
 * A small confirm screen with three choices for the unsent text passed in the "draft" extra:
 * discard, save, or cancel. Save adds a timestamp to the "times" string set in the private
 * "new_draft_preferences" store and stores the draft under that timestamp as its key. Discard and
 * save both set result code 40 before closing, while cancel closes without setting a result.
 */
package com.taltaza.wbAbout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.R;
import com.ixrarix.peanut.SharedPreferencesHandler;
import com.ixrarix.peanut.SmartActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressLint( { "NewApi", "SimpleDateFormat" } )
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DraftActivity extends SmartActivity {
  private DraftActivity self = this;
  private String draftText = "";
  private ImageView imageUp = null;
  private ImageView imageDown = null;
  private ImageView imageBottom = null;
  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.draft_view );
    // Written to preferences unchanged only when the user picks save.
    draftText = this.getIntent().getStringExtra("draft");
    TextView tvu = (TextView)findViewById(R.id.textUp);
    TextView tvd = (TextView)findViewById(R.id.textDown);
    TextView tvb = (TextView)findViewById(R.id.textBottom);
    tvu.setText("不保存" );
    tvd.setText("保存" );
    tvb.setText("取消" );
    imageUp = (ImageView)findViewById(R.id.imageViewUp);
    imageDown = (ImageView)findViewById(R.id.imageViewDown);
    imageBottom = (ImageView)findViewById(R.id.imageViewBottom);
    createOnclick();
  }
  
  private void createOnclick(){
    // Each listener acts on the first touch event it gets, not on a finished click, and returns
    // false.
    imageUp.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        self.setResult( 40, null );
        self.finishLSmartActivity();
        return false;
      }
    });
    imageDown.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("NewApi")
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        SharedPreferences sharedPrefs = self.getSharedPreferences( "new_draft_preferences", Activity.MODE_PRIVATE );
        // The timestamp is both the set entry and the key, so two saves in the same second share
        // one entry and the later text replaces the earlier.
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm:ss");
        String time = sf.format(new Date());
        // Starts from an empty set when "times" isn't stored yet.
        Set<String> times = SharedPreferencesHandler.getStringSet(sharedPrefs, "times", new HashSet<String>() );
        times.add(time);
        SharedPreferences.Editor ed = sharedPrefs.edit();
        SharedPreferencesHandler.putStringSet(ed, "times", times);
        ed.putString(time, draftText);
        // apply writes to disk in the background, so the toast and finish don't wait for it.
        ed.apply();
        Toast.makeText( self, "保存成功", Toast.LENGTH_SHORT ).show();
        self.setResult( 40, null );
        self.finishLSmartActivity();
        return false;
      }
    });
    // Cancel leaves the result unset, so the caller gets no 40 and does not close.
    imageBottom.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        self.finishLSmartActivity();
        return false;
      }
    });
  }
}
