/*
 * Drives an on-screen numeric KeyboardView that types into the EditText held in ed. The
 * constructor binds the view from the activity layout, loads the key layout and installs the
 * listener. Each key press then goes to onKey, which edits ed's text or cursor, hides the view,
 * moves focus to next_ed, or reports the done key through the NumberKeyFunction callback. onKey
 * reads ed and next_ed on every press, so reassigning them redirects later input.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.taltaza.HomeActivity;
import com.taltaza.R;

public class NumberKeyboard {
	
	public EditText ed;
	/**
	 * Must be set before key 50005 is pressed, since that key focuses this field.
	 */
	public EditText next_ed;
	
	private Context ctx;
	private HomeActivity act;
	private KeyboardView keyboardView;
	private Keyboard num;
	
	public NumberKeyboard(HomeActivity activity,Context context,EditText edit,NumberKeyFunction numberFunction){
		numberkb = numberFunction;
		act = activity;
		ctx = context;
		ed = edit;
		keyboardView = (KeyboardView)act.findViewById(R.id.number_board_view);
		num = new Keyboard(ctx,R.layout.number_key_board);
		
		// 启用键盘
		keyboardView.setEnabled(true);
		// 启用按键预览
		keyboardView.setPreviewEnabled(true);
		// Field initializers run before the constructor body, so listener already holds its
		// instance here.
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setKeyboard(num);
	}
	
	/**
	 * This null initializer also runs before the constructor body, so the constructor's assignment
	 * is kept.
	 */
	public NumberKeyFunction numberkb = null;
	public interface NumberKeyFunction {
		void doneButtonReturn();
	}
	
	// 构造数字键盘监听  
	
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {  

        @Override  
        public void swipeUp() {  
        }  
        @Override  
        public void swipeRight() {  
        }  
        @Override  
        public void swipeLeft() {  
        }  
        @Override  
        public void swipeDown() {  
        }  
        @Override  
        public void onText(CharSequence text) {  
        }  
        @Override  
        public void onRelease(int primaryCode) {  
        }  
        @Override  
        public void onPress(int primaryCode) {
        }  

        @Override  
        public void onKey(int primaryCode, int[] keyCodes) {  
            // Text and cursor are read fresh on each press. Every insertion and deletion below
            // happens at the selection start, so a selected range is not replaced.
            Editable editable = ed.getText();  
            int start = ed.getSelectionStart();  

            if (primaryCode == Keyboard.KEYCODE_CANCEL) {  
                hideKeyboard();  
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {  
                if (editable != null && editable.length() > 0) {  
                    if (start > 0) {  
                        // Removes only the character before the cursor. With the cursor at 0
                        // nothing changes, even when text exists.
                        editable.delete(start - 1, start);  
                    }  
                }  
            }  // 左  
            else if(primaryCode==57419){  
                if(start>0){  
                    ed.setSelection(start-1);  
                }  
            }  // 右  
            else if(primaryCode==57421){  
                if(start<ed.length()){  
                    ed.setSelection(start+1);  
                }  
            } else if (primaryCode == 600) {  
                // Inserts the code's own decimal text, so this key types the three characters
                // "600".
                editable.insert(start, String.valueOf(primaryCode));  
            } else if (primaryCode == 50001) {  
                editable.insert(start, "000");  
            } else if (primaryCode == 50002) {  
                editable.insert(start, "002");  
            } else if (primaryCode == 50003) {  
                editable.insert(start, "300");  
            } else if (primaryCode == 50004) {  
                editable.clear();  
            } else if (primaryCode == 50005) {  
            	Log.v("next_",String.valueOf(next_ed));
            	next_ed.requestFocus();
            	// Puts the cursor after the last character of the newly focused field.
            	next_ed.setSelection(next_ed.getText().length());
            } else if (primaryCode == 50000) {
            	numberkb.doneButtonReturn();
            } else{  
                // Any other code is typed as the character with that value, e.g. 49 becomes '1'.
                editable.insert(start, Character.toString((char)primaryCode));  
            }  
        }  
    };  
	// 显示键盘  
    public void showKeyboard() {  
        int visibility = keyboardView.getVisibility();  
        if (visibility == View.GONE || visibility == View.INVISIBLE) {  
            keyboardView.setVisibility(View.VISIBLE);  
        }  
    }  
  
    // 隐藏键盘  
    public void hideKeyboard() {  
        int visibility = keyboardView.getVisibility();  
        if (visibility == View.VISIBLE) {  
        	// INVISIBLE keeps the view's layout space, unlike GONE, which showKeyboard also
        	// handles.
        	keyboardView.setVisibility(View.INVISIBLE);  
        }  
    }  

}
