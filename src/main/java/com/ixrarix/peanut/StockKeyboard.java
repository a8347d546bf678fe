/*
 * Connects a KeyboardView to a text field, with letter, digit and sign boards swapped on the same
 * view. The constructor builds the boards and installs a listener; onKey edits the current field
 * at its caret, toggles shift for the letter board, or switches boards. ed is public, so callers
 * can point the same keyboard at another field by assigning it.
 */
package com.ixrarix.peanut;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.taltaza.R;

/**
 * Drives the on-screen KeyboardView with id stock_keyboard_view in the given activity (the login
 * screen), writing key presses into ed at its caret. Three boards: letters (stock_qwerty), digits
 * and common signs (stock_symbols), more signs (stock_sign).
 */
public class StockKeyboard {

	/** Switches from stock_symbols to stock_sign and back. */
	private static final int KEYCODE_SIGN = -7;

	public EditText ed;

	private Context ctx;
	private Activity act;
	private KeyboardView keyboardView;
	private Keyboard qwerty;
	private Keyboard symbols;
	private Keyboard sign;
	// 大写状态
	private boolean isUpper = false;

	public StockKeyboard(Activity activity, Context context, EditText edit) {
		act = activity;
		ctx = context;
		ed = edit;
		// Only finds the view if the activity's layout contains stock_keyboard_view.
		keyboardView = (KeyboardView) act.findViewById(R.id.stock_keyboard_view);
		// Boards are built once; the view's current board identifies which one is shown.
		qwerty = new Keyboard(ctx, R.layout.stock_qwerty);
		symbols = new Keyboard(ctx, R.layout.stock_symbols);
		sign = new Keyboard(ctx, R.layout.stock_sign);

		// 启用键盘
		keyboardView.setEnabled(true);
		// 启用按键预览
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		// Starts on the letter board, unshifted.
		keyboardView.setKeyboard(qwerty);
	}

	// 构造键盘监听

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
			// Edits go to whichever EditText ed holds at the time of the key press.
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();

			// Done and cancel both only hide the board; the text stays as it is.
			if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						// Removes the one character before the caret; at position 0 nothing
						// happens.
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				// 大小写切换
				isUpper = !isUpper;
				// isUpper stays set while another board is shown and applies again on returning to
				// letters; invalidateAllKeys redraws the changed labels.
				qwerty.setShifted(isUpper);
				keyboardView.invalidateAllKeys();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// 字母 <-> 数字符号
				if (keyboardView.getKeyboard() == qwerty) {
					// From the sign board this also returns to letters, since any board other than
					// qwerty counts as the other side.
					keyboardView.setKeyboard(symbols);
				} else {
					keyboardView.setKeyboard(qwerty);
				}
			} else if (primaryCode == KEYCODE_SIGN) {
				// 数字符号 <-> 更多符号
				if (keyboardView.getKeyboard() == sign) {
					keyboardView.setKeyboard(symbols);
				} else {
					// From any board other than sign, this key shows the sign board.
					keyboardView.setKeyboard(sign);
				}
			} else {
				// Plain keys carry their character code; letters are typed upper case while
				// shift is on.
				String str = Character.toString((char) primaryCode);
				// Upper-casing applies only on the letter board, so digits and signs are never
				// changed, e.g. with shift on, code 97 inserts "A".
				if (isUpper && keyboardView.getKeyboard() == qwerty) {
					str = str.toUpperCase();
				}
				editable.insert(start, str);
			}
		}
	};

	// 显示键盘
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			// INVISIBLE also counts as hidden, so either state becomes VISIBLE.
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏键盘
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			// GONE frees the board's space in the layout.
			keyboardView.setVisibility(View.GONE);
		}
	}
}
