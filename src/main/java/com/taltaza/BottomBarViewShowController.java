/*
 * Shows one of two market indices, SH000001 or SZ399001, in the expanded bottom bar and switches
 * between them every two seconds. The constructor finds the views, wires listeners and requests
 * both indices' details in one call; modelDidFinishLoad stores them, renders the first one and
 * starts the bottomRunnable loop. Each setDataToUI call renders the index chosen by sh, copies the
 * main figures into bottomBarViewHideController's views and then flips sh. Tapping the price area
 * opens the detail screen for the index on screen, and touching the pull-up bar slides the whole
 * view down.
 */
package com.taltaza;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils.Animations;
import com.ixrarix.peanut.CentUtils.Utils;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;
import com.taltaza.dreamChart.ChartGlobal;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomBarViewShowController extends ViewController {

	private HomeActivity homeActivity = null;

	private ImageView pullUpBar = null;
	private ImageView pullUpBarBlock = null;
	private ImageView increaseChangeState = null;
	private ImageView pullUpBarBorder = null;

	private TextView bottomBarIndexStaticText = null;
	private TextView recentPrice = null;
	private TextView rangeRate = null;
	private TextView rangePrice = null;
	private TextView targetPrice = null;
	private TextView dividPercent = null;
	private TextView range = null;
	private TextView maxPrice = null;
	private TextView minPrice = null;
	private TextView amount = null;
	private TextView beforeEndPrice = null;
	private TextView startPrice = null;
	private TextView totalHand = null;
	private TextView swing = null;

	private TextView SHSZLabel = null;

	private RelativeLayout jumpLabel = null;
	private RelativeLayout priceBox = null;

	/**
	 * Runs the rotation loop on the thread that built this controller.
	 */
	private Handler handler = new Handler();

	/**
	 * Chooses which index the next setDataToUI call renders; setDataToUI flips it after each
	 * render, so between calls it names the index that is not on screen.
	 */
	private boolean sh = true;// 默认是上证指数

	private StockDetail SZ399001 = new StockDetail("SZ399001");
	private StockDetail SH000001 = new StockDetail("SH000001");

	/**
	 * Signed change values, parsed once on load so setDataToUI can pick green or red by sign
	 * without reparsing the strings on every swap.
	 */
	private float shRangePrice = 0;
	private float shRange = 0;

	private float szRangePrice = 0;
	private float szRange = 0;

	/**
	 * Last response; a non-null value also stops requestData from sending another request.
	 */
	private JSONObject jsonData = null;

	/**
	 * One rotation step: it animates the collapsed bar's scroll content down by two thirds of the
	 * pull-up bar height (a 90 px bar gives 60 px), swaps the data, animates back to 0 and only
	 * then schedules itself again, so only one chain runs at a time.
	 */
	private Runnable bottomRunnable = new Runnable() {
		public void run() {
			Animations.translateAnimationForView(
					homeActivity.bottomBarViewHideController.getBottomBarScroll(), 0,
					homeActivity.bottomBarViewHideController.getPullUpBar()
							.getHeight() * 2 / 3, true, true, 1.5f, 0,
					new Runnable() {
						public void run() {
							// Applies the negated offset at once before the data swap, then the
							// next animation runs back to 0.
							Animations.moveView(
									homeActivity.bottomBarViewHideController
											.getBottomBarScroll(),
									0,
									-(homeActivity.bottomBarViewHideController
											.getPullUpBar().getHeight() * 2 / 3),
									true, true);
							setDataToUI();
							Animations.translateAnimationForView(
									homeActivity.bottomBarViewHideController
											.getBottomBarScroll(), 0, 0, true,
									true, 1.5f, 0, new Runnable() {
										public void run() {
											handler.postDelayed(bottomRunnable,
													2000);
										}
									});
						}
					});
		}
	};

	public BottomBarViewShowController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;
		findView();
		setListener();
		requestData();
	}

	/**
	 * Sends at most one successful request; the reply arrives through the method named in the
	 * CentModel.model call, so renaming modelDidFinishLoad breaks the callback.
	 */
	public void requestData() {
		if (jsonData == null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("stockCodeList", "SH000001,SZ399001");
			// A failed loginKey lookup is only logged, and the request still goes out without that
			// parameter.
			try {
				String loginKey = UserInfo.getUserInfo(homeActivity)
						.getUser().get("loginKey");
				params.put("loginKey", loginKey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			CentModel.model("/stockDetail", params, homeActivity, this,
					"modelDidFinishLoad", true, 3, null);
		}
	}

	/**
	 * getInt and getJSONObject throw JSONException when "state" or "stockDetailList" is missing,
	 * so a reply without them ends here before anything is rendered.
	 */
	public void modelDidFinishLoad(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		this.jsonData = jsonData;
		if (this.jsonData != null) {
			int state = this.jsonData.getInt("state");
			JSONObject stockDetailList = this.jsonData
					.getJSONObject("stockDetailList");
			switch (state) {
			// State 100 is the success case. Both index objects must be present, and
			// Float.parseFloat throws NumberFormatException on a non-numeric rangePrice or range,
			// which stops the update before setDataToUI.
			case 100:
				if (stockDetailList != null
						&& stockDetailList instanceof JSONObject) {
					JSONObject SZ399001 = stockDetailList
							.getJSONObject("SZ399001");
					JSONObject SH000001 = stockDetailList
							.getJSONObject("SH000001");

					this.SZ399001 = StockDetail.FormatStockDetail(SZ399001,
							this.SZ399001);
					this.SH000001 = StockDetail.FormatStockDetail(SH000001,
							this.SH000001);

					this.shRangePrice = Float
							.parseFloat(this.SH000001.rangePrice);
					this.shRange = Float.parseFloat(this.SH000001.range);
					this.szRangePrice = Float
							.parseFloat(this.SZ399001.rangePrice);
					this.szRange = Float.parseFloat(this.SZ399001.range);

					// Shows SH000001 first, because sh starts true, and then starts the two-second
					// rotation.
					setDataToUI();

					handler.postDelayed(bottomRunnable, 2000);
				}
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 300:
				Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Renders the index chosen by sh into this view and into the collapsed bar, then flips sh so
	 * the next call shows the other index. Red is used for a rise and green or lime for a fall. A
	 * value of exactly 0 counts as a rise, so a change of 0.00 is drawn red.
	 */
	public void setDataToUI() {
		if (sh) {
			bottomBarIndexStaticText.setText(SH000001.stockName + "  "
					+ SH000001.stockCode);
			recentPrice.setText(SH000001.recentPrice);
			rangeRate.setText(Utils.addPlus(SH000001.rangeRate) + "%");
			// A target price of "0.00" is shown as a placeholder label instead of a number.
			if (SH000001.targetPrice.equals("0.00")) {
				targetPrice.setText("暂无");
			} else {
				targetPrice.setText(SH000001.targetPrice);
			}

			dividPercent.setText(SH000001.dividPercent);
			range.setText(SH000001.range);
			rangePrice.setText(Utils.addPlus(SH000001.rangePrice));
			maxPrice.setText(SH000001.high);
			minPrice.setText(SH000001.low);
			amount.setText(SH000001.amount);
			beforeEndPrice.setText(SH000001.yesterdayClose);
			startPrice.setText(SH000001.open);
			totalHand.setText(SH000001.totalHand);
			swing.setText(SH000001.swing);

			SHSZLabel.setText("查看详细上证指数分析和预测");

			homeActivity.bottomBarViewHideController
					.getSHSZLabel().setText("上证");
			homeActivity.bottomBarViewHideController
					.getRecentPrice()
					.setText(SH000001.recentPrice);
			homeActivity.bottomBarViewHideController
					.getRangeRate()
					.setText(Utils.addPlus(SH000001.rangeRate) + "%");
			homeActivity.bottomBarViewHideController
					.getRangePrice()
					.setText(SH000001.rangePrice);
			homeActivity.bottomBarViewHideController
					.getAmount().setText(SH000001.amount);

			// Only the price change decides the block image, the arrow icon and the collapsed
			// bar's text colours; range below uses its own sign for the border and its two labels,
			// so the two can differ.
			if (shRangePrice < 0) {
				pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_green_block);
				increaseChangeState
						.setImageResource(R.drawable.decrease_change_state);
				
				homeActivity.bottomBarViewHideController
						.getRecentPrice()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
				homeActivity.bottomBarViewHideController
						.getRangePrice()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
				homeActivity.bottomBarViewHideController
						.getRangeRate()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
			} else {
				pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_red_block);
				increaseChangeState
						.setImageResource(R.drawable.increase_change_state);
				
				homeActivity.bottomBarViewHideController
						.getRecentPrice()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
				homeActivity.bottomBarViewHideController
						.getRangePrice()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
				homeActivity.bottomBarViewHideController
						.getRangeRate()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
			}

			if (shRange < 0) {
				pullUpBarBorder
						.setImageResource(R.drawable.pull_up_bar_green_border);
				range.setTextColor(Utils.getColor(R.color.green, activity));
				dividPercent.setTextColor(Utils.getColor(R.color.green, activity));
			} else {
				pullUpBarBorder
						.setImageResource(R.drawable.pull_up_bar_red_border);
				range.setTextColor(Utils.getColor(R.color.red, activity));
				dividPercent.setTextColor(Utils.getColor(R.color.red, activity));
			}

			// Flipped only after rendering, so the next rotation step shows SZ399001.
			sh = false;
		} else {
			bottomBarIndexStaticText.setText(SZ399001.stockName + "  "
					+ SZ399001.stockCode);
			recentPrice.setText(SZ399001.recentPrice);
			rangeRate.setText(Utils.addPlus(SZ399001.rangeRate) + "%");
			if (SZ399001.targetPrice.equals("0.00")) {
				targetPrice.setText("暂无");
			} else {
				targetPrice.setText(SZ399001.targetPrice);
			}
			dividPercent.setText(SZ399001.dividPercent);
			range.setText(SZ399001.range);
			rangePrice.setText(Utils.addPlus(SZ399001.rangePrice));
			maxPrice.setText(SZ399001.high);
			minPrice.setText(SZ399001.low);
			amount.setText(SZ399001.amount);
			beforeEndPrice.setText(SZ399001.yesterdayClose);
			startPrice.setText(SZ399001.open);
			totalHand.setText(SZ399001.totalHand);
			swing.setText(SZ399001.swing);

			SHSZLabel.setText("查看详细深证成指分析和预测");

			homeActivity.bottomBarViewHideController
					.getSHSZLabel().setText("深证");
			homeActivity.bottomBarViewHideController
					.getRecentPrice()
					.setText(SZ399001.recentPrice);
			homeActivity.bottomBarViewHideController
					.getRangeRate()
					.setText(Utils.addPlus(SZ399001.rangeRate) + "%");
			homeActivity.bottomBarViewHideController
					.getRangePrice()
					.setText(SZ399001.rangePrice);
			homeActivity.bottomBarViewHideController
					.getAmount().setText(SZ399001.amount);

			if (szRangePrice < 0) {
				pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_green_block);
				increaseChangeState
						.setImageResource(R.drawable.decrease_change_state);
				
				homeActivity.bottomBarViewHideController
						.getRecentPrice()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
				homeActivity.bottomBarViewHideController
						.getRangePrice()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
				homeActivity.bottomBarViewHideController
						.getRangeRate()
						.setTextColor(
								Utils.getColor(R.color.lime, activity));
			} else {
				pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_red_block);
				increaseChangeState
						.setImageResource(R.drawable.increase_change_state);
				
				homeActivity.bottomBarViewHideController
						.getRecentPrice()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
				homeActivity.bottomBarViewHideController
						.getRangePrice()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
				homeActivity.bottomBarViewHideController
						.getRangeRate()
						.setTextColor(
								Utils.getColor(R.color.red, activity));
			}

			if (szRange < 0) {
				pullUpBarBorder
						.setImageResource(R.drawable.pull_up_bar_green_border);
				range.setTextColor(Utils.getColor(R.color.green, activity));
				dividPercent.setTextColor(Utils.getColor(R.color.green, activity));
			} else {
				pullUpBarBorder
						.setImageResource(R.drawable.pull_up_bar_red_border);
				range.setTextColor(Utils.getColor(R.color.red, activity));
				dividPercent.setTextColor(Utils.getColor(R.color.red, activity));
			}

			sh = true;
		}
	}

	/**
	 * Because setDataToUI flips sh after rendering, sh being true here means SZ399001 is on
	 * screen, so the index opened is the one the user tapped.
	 */
	private void setJump() {

		if (sh) {
			homeActivity.callStockDetail(SZ399001, StockDetailViewController.PRICE_BUTTON_FLAG, ChartGlobal.CHART_MIN_TYPE);
		} else {
			homeActivity.callStockDetail(SH000001, StockDetailViewController.PRICE_BUTTON_FLAG, ChartGlobal.CHART_MIN_TYPE);
		}

		// Slides this view down by the full app height. The completion callback turns touch back
		// on and marks the bar hidden.
		Animations.translateAnimationForView(view, 0,
				homeActivity.getAppHeight(), true, true, 0.3f, 0,
				new Runnable() {
					public void run() {
						HomeActivity.touchEnabled = true;
						homeActivity.ifShowBottomBar = false;
					}
				});
	}

	private void findView() {
		pullUpBar = (ImageView) mFindViewById(R.id.pull_up_bar_background);

		bottomBarIndexStaticText = (TextView) mFindViewById(R.id.bottomBarIndexStaticText);

		priceBox = (RelativeLayout) mFindViewById(R.id.priceBox);
		jumpLabel = (RelativeLayout) mFindViewById(R.id.jump_label);

		recentPrice = (TextView) mFindViewById(R.id.recent_price);
		rangeRate = (TextView) mFindViewById(R.id.range_rate);
		rangePrice = (TextView) mFindViewById(R.id.range_price);
		targetPrice = (TextView) mFindViewById(R.id.target_price);
		dividPercent = (TextView) mFindViewById(R.id.dividPercent);
		range = (TextView) mFindViewById(R.id.range);
		rangePrice = (TextView) mFindViewById(R.id.range_price);
		maxPrice = (TextView) mFindViewById(R.id.maxPrice);
		minPrice = (TextView) mFindViewById(R.id.minPrice);
		amount = (TextView) mFindViewById(R.id.amount);
		beforeEndPrice = (TextView) mFindViewById(R.id.beforeEndPrice);
		startPrice = (TextView) mFindViewById(R.id.startPrice);
		totalHand = (TextView) mFindViewById(R.id.totalVolum);
		swing = (TextView) mFindViewById(R.id.swing);

		SHSZLabel = (TextView) mFindViewById(R.id.SHSZLabel);

		pullUpBarBlock = (ImageView) mFindViewById(R.id.pull_up_bar_block);
		pullUpBarBorder = (ImageView) mFindViewById(R.id.pull_up_bar_border);

		increaseChangeState = (ImageView) mFindViewById(R.id.increase_change_state);

		// Narrow screens (width under 500) get smaller text; wider screens keep the layout sizes
		// and bold the two main prices instead.
		if (homeActivity.screenWidth < 500) {
			recentPrice.setTextSize(16);
			targetPrice.setTextSize(16);
			rangeRate.setTextSize(12);
			rangePrice.setTextSize(12);
			range.setTextSize(12);
			dividPercent.setTextSize(12);
			SHSZLabel.setTextSize(12);
		} else {
			recentPrice.getPaint().setFakeBoldText(true);
			targetPrice.getPaint().setFakeBoldText(true);
		}
	}

	private void setListener() {
		priceBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setJump();
			}
		});
		jumpLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setJump();
			}
		});

		// Returning true consumes the event. The slide-down and startShake run on every touch
		// event this listener receives, not only on a finished tap.
		pullUpBar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Global touch stays off until the slide-down animation's callback turns it back
				// on.
				HomeActivity.touchEnabled = false;
				homeActivity.shakeViewController.getSensorHelper().startShake();
				Animations.translateAnimationForView(view, 0,
						homeActivity.getAppHeight(), true, true, 0.3f, 0,
						new Runnable() {
							public void run() {
								HomeActivity.touchEnabled = true;
								homeActivity.ifShowBottomBar = false;
							}
						});
				return true;
			}
		});
	}

}
