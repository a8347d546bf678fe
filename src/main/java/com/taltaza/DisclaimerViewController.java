/*
 * Shows a fixed disclaimer under a title in a scrollable text view, with a back button that pops
 * this view.
 */
package com.taltaza;

import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

public class DisclaimerViewController extends ViewController {
	private HomeActivity homeActivity=null;
	public DisclaimerViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity=activity;
		TextView viewTitle = (TextView) mFindViewById(R.id.view_title);		
		viewTitle.setText("免责声明");
		Button backButton = (Button) mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				navigationController.popViewController(null);
			}
			
		});
		
		TextView scrollTextView = (TextView) mFindViewById(R.id.scroll_text_view);
		String disclaimerText = "财库网所载内容及数据仅供参考，使用前请核实，风险自担。\n\n" +
				"免责声明：\n" +
				"本网站所载各种信息和数据仅供参考，页面中预测观点、诊断观点、微博中用户言论仅代表财库用户的个人见解，" +
				"并不构成任何投资建议或实际的投资结果。\n" +
				"本网站显示的所有数据和行情均来源于巨灵财经授权。" +
				"数据提供方为“巨灵财经”，本网站仅作转载，不对数据进行任何编辑和修改。\n" +
				"本网站竭力保证提供准确可靠的资料，但无法承诺所有资料绝对准确无误，如提供资料偶有错漏而令您蒙受损失，" +
				"财库网恕不承担任何法律责任。\n\n" +
				"投资有风险，入市须谨慎。";

		// Without this movement method the long text would be cut off instead of scrolling inside
		// the view.
		scrollTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		scrollTextView.setText(disclaimerText);
		scrollTextView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch goes to CentUtils.Utils.thisViewOnTouch first. Returning false leaves
				// the event unconsumed, so the text view still gets it and can scroll.
				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
				return false;
			}
        });
	}
}
