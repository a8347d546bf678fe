/*
 * Connects a KeyboardView to a search field. The constructor builds the digit and letter boards
 * and installs a listener whose onKey either edits the field's text at the caret or switches
 * boards. showKeyboard and hideKeyboard only change the view's visibility. The done key is passed
 * back to the caller's searchKeyFunction, and the cancel key hides the view.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.taltaza.HomeActivity;
import com.taltaza.R;

/**
 * Drives the on-screen KeyboardView with id keyboard_view (stock search screen) in the given
 * HomeActivity, writing key presses into ed at its caret. It opens on the digit board
 * (search_symbols), since stocks are mostly looked up by code; a key switches to the letter
 * board (search_qwerty) for name initials and back. The done key calls doneButtonReturn.
 */
public class SearchKeyboard {

	/** Empties the whole field. */
	private static final int KEYCODE_CLEAR = 50004;

	private EditText ed;

	private Context ctx;
	private HomeActivity act;
	private KeyboardView keyboardView;
	private Keyboard qwerty;
	private Keyboard symbols;

	/**
	 * The caller's handler for the done key, set once in the constructor.
	 */
	private searchKeyFunction searchkb = null;
	public interface searchKeyFunction {
		void doneButtonReturn();
	}

	public SearchKeyboard(HomeActivity activity, Context context, EditText edit, searchKeyFunction searchFunction) {
		searchkb = searchFunction;
		act = activity;
		ctx = context;
		ed = edit;
		// Searches the whole window; the first keyboard_view found is used.
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		// Both boards are built once and swapped on the same view; the view's current board tells
		// which one is shown.
		qwerty = new Keyboard(ctx, R.layout.search_qwerty);
		symbols = new Keyboard(ctx, R.layout.search_symbols);

		// 启用键盘
		keyboardView.setEnabled(true);
		// 启用按键预览
		keyboardView.setPreviewEnabled(true);
		// The listener field is initialised before the constructor body runs, so it is already set
		// here.
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setKeyboard(symbols);
	}

	// 构造搜索键盘监听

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
			// Read on every key so that edits follow the caret as the user moves it.
			Editable editable = ed.getText();
			// With a selected range only its start is used: typing inserts before the selection,
			// delete removes the character before it, and the selected text stays.
			int start = ed.getSelectionStart();

			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					// At position 0 there is nothing to the caret's left to delete.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// 数字 <-> 字母
				if (keyboardView.getKeyboard() == symbols) {
					keyboardView.setKeyboard(qwerty);
				} else {
					keyboardView.setKeyboard(symbols);
				}
			} else if (primaryCode == KEYCODE_CLEAR) {
				// Clears all the text regardless of where the caret is.
				editable.clear();
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				// The caller decides what done does; the keyboard stays visible.
				searchkb.doneButtonReturn();
			} else {
				// Plain keys carry their character code, e.g. 49 inserts "1".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	// 显示键盘
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// INVISIBLE also counts as hidden, so either state becomes VISIBLE.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏键盘
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		// GONE frees the board's space in the layout rather than just hiding it.
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}
}
