/*
 * Builds the about screen from its layout inside the ViewController framework, where the
 * constructor looks up each view and wires its listener. Back pops this controller, check asks
 * HomeActivity for a new version, the disclaimer image pushes a DisclaimerViewController, and
 * share only shows a toast. The fixed description text is made scrollable. Both it and the root
 * view forward their touches to CentUtils.
 */
package com.taltaza;

import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

public class AboutTaltazaViewController extends ViewController {

	private HomeActivity homeActivity = null;
	
	private Button backButton = null;
	private Button checkButton = null;
	
	private Button shareButton = null;
	
	private TextView scrollTextView = null;
	private TextView versionTextView = null;
	
	private ImageView disclaimer = null;
	
	public AboutTaltazaViewController(final HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		
		homeActivity = activity;
		
		backButton = (Button) mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AboutTaltazaViewController.this.navigationController.popViewController(null);
			}
		});
		
		checkButton = (Button) mFindViewById(R.id.check_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				homeActivity.check_new_version();
			}
		});
		
		disclaimer = (ImageView) mFindViewById(R.id.view_right_image);
		disclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DisclaimerViewController disclaimerViewController = new DisclaimerViewController(homeActivity, R.layout.disclaimer_view);
				// A new disclaimer controller is built on each tap. It is pushed onto the
				// activity's currently shown navigation controller rather than onto this
				// controller's own navigationController.
				homeActivity.nowShownNavigationController.pushViewController(disclaimerViewController);
			}
		});
			
		
		versionTextView = (TextView) mFindViewById(R.id.text_view_versions);
		// Any exception from getVersionName is printed, and the text view keeps its layout text.
		try {
			String versionName = homeActivity.getVersionName();
			versionTextView.setText("当前版本 " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		scrollTextView = (TextView) mFindViewById(R.id.scroll_text_view);
		String str = "★ 财库股票APP，炒股必备工具，股民都在用！\n★ 估值准 不收费 无广告\n★ 体积小 省流量 速度快\n" +
				"1、股票预测：我的股票走势会如何，大家认为是涨还是跌？兼听则明。\n" +
				"2、财库目标价：您关注股票的目标价是多少？尽在掌握。\n" +
				"3、微股吧：您所关注的股票，大家都在怎么说？知己知彼。\n" +
				"4、价值评估榜：您所持有的股票是否被低估？一目了然。\n" +
				"5、自选股管理：自选股如何管理才最方便？随时随地。\n" +
				"6、信息收藏、股票搜索、最新指数、摇幸运股票……\n" +
				"人家没有的功能，我们有！人家也有的功能，我们精！赶紧下载吧，这是您绝对不容错过的股票APP！\n\n" +
				"来看看最新的用户评价：\n\n" +
				"与众不同的股票APP，要赞！ ★★★★★ by StockFan01\n" +
				"和其他股票APP都不一样，功能互补，绝对值得下载！\n\n" +
				"很好用，简洁明了 ★★★★★ by StockFan02\n" +
				"速度快，操作简单，岁数大的人也看得懂\n\n" +
				"好'用着方便'舒服 ★★★★★ byStockFan03\n" +
				"刷新挺快的，简单，功能也算是全面，赞一个！\n";
		// The movement method lets the TextView scroll its own long text without a ScrollView.
		scrollTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		scrollTextView.setText(str);
		scrollTextView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
				// Returning false leaves the event unconsumed, so the scrolling set above still
				// handles it after the touch is forwarded.
				return false;
			}
		});

		//屏蔽分享按钮
		shareButton = (Button)mFindViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing is disabled, so the button only shows a short toast.
				Toast.makeText(homeActivity, "暂不支持分享", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
				// The root view forwards its touches the same way and also returns false, leaving
				// the event unconsumed.
				return false;
			}
		});
	}

}
