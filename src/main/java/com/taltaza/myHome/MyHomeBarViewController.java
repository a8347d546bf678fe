/*
 * Runs the home screen's bottom bar: five equal image buttons that switch between the home page
 * and four sub-pages (collections, private messages, @ mentions and comments). A tap first removes
 * every sub-page view from the activity's main layout and restores the previous button's icon. It
 * then creates the chosen page's controller on first use, refreshes it and adds its view on top.
 * myHomeCurrentBottom holds the selected button id: changeBottom un-highlights it before the field
 * changes, and changeBottomOn highlights the new one afterwards. While the sliding bar is shown, a
 * tap only hides it.
 */
package com.taltaza.myHome;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltaza.HomeActivity;
import com.taltaza.MyCollectViewController;
import com.taltaza.R;
import com.ixrarix.peanut.ViewController;

/***
 * 
 * @category 我的首页->底部菜单(MyHomeBarViewController)
 * 
 */

public class MyHomeBarViewController extends ViewController {

	public MyHomeBarViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);

		// initBotton reads homeActivity.screenWidth, so this field must be set before it runs.
		homeActivity = activity;
		pullUpBar = (LinearLayout) mFindViewById(R.id.my_home_bar);
		initBotton();
	}

	private HomeActivity homeActivity = null;
	private LinearLayout pullUpBar = null;

	/**
	 * Both ids start as the home button; myHomeCurrentBottom then follows each selection.
	 */
	public int myHomeBotton = 0;
	public boolean canOnclickFavour = true;
	public int myHomeCurrentBottom = 0;

	/**
	 * Controllers are created on first selection and kept; later selections reuse them and refresh
	 * their data.
	 */
	public MyCollectViewController myCollectViewController = null;
	public LetterViewController letterViewController = null;
	public AtMeViewController atMeViewController = null;
	public CommentMeViewController commentViewController = null;

    /**
     * View of the last chosen sub-page; it stays set after a return home, which is why clickView
     * also checks the id before adding it.
     */
    public View currentView = null ;
    
	public TextView redLetterPointNum = null;
	public TextView redMePointNum = null;
	public TextView redCommentPointNum = null;
	
	public RelativeLayout letterPoint = null;
	public RelativeLayout mePoint = null;
	public RelativeLayout commentPoint = null;

	private void initBotton() {
		myHomeCurrentBottom = R.id.my_home_bottom;
		myHomeBotton = R.id.my_home_bottom;
		ImageView myHomeBtn = (ImageView) mFindViewById(R.id.my_home_bottom);
		ImageView myHomeCollectBtn = (ImageView) mFindViewById(R.id.my_collect_bottom);
		ImageView myHomeLetterBtn = (ImageView) mFindViewById(R.id.my_letter_bottom);
		ImageView myHomeMeBtn = (ImageView) mFindViewById(R.id.my_me_bottom);
		ImageView myHomeCommentBtn = (ImageView) mFindViewById(R.id.my_comment_bottom);
		
		letterPoint = (RelativeLayout)mFindViewById(R.id.letterPoint);
		mePoint = (RelativeLayout)mFindViewById(R.id.mePoint);
		commentPoint = (RelativeLayout)mFindViewById(R.id.commentPoint);
		
		redLetterPointNum = (TextView) mFindViewById(R.id.redPointNum) ;
		redMePointNum = (TextView) mFindViewById(R.id.meRedPointNum);
		redCommentPointNum  = (TextView) mFindViewById(R.id.commentRedPointNum);
		
		// The five buttons split the screen width, and their height is one seventh of it; a 720 px
		// screen gives 144 x 102 px buttons.
		int w = homeActivity.screenWidth / 5 ;
		int h = homeActivity.screenWidth / 7 ;
		
		myHomeBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		myHomeBtn.setOnClickListener(onClick);
		myHomeCollectBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		myHomeCollectBtn.setOnClickListener(onClick);
		myHomeLetterBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		myHomeLetterBtn.setOnClickListener(onClick);
		myHomeMeBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		myHomeMeBtn.setOnClickListener(onClick);
		myHomeCommentBtn.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		myHomeCommentBtn.setOnClickListener(onClick);
	}

	/**
	 * One listener serves all five buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			clickView(v.getId());
		}
	};

	/**
	 * Order matters: old views are removed and the old icon is restored before myHomeCurrentBottom
	 * takes the new id.
	 */
	private void clickView(int id) {
		if(homeActivity.slidingBarViewController.slidingBarShown){
			homeActivity.hideSlidingBar(0.0f);
		}else{
			this.initMyHomeView();
			this.changeBottom();
			myHomeCurrentBottom = id;
			// lockView stays true for every sub-page and is released only when the home button is
			// chosen.
			homeActivity.myHomeViewController.lockView = true;
			switch (myHomeCurrentBottom) {
			case R.id.my_home_bottom:
				// 返回我的首页
				{
					Log.v("my_home_bottom", "my_home_bottom");
					homeActivity.myHomeViewController.lockView = false;
				}
				break;
			case R.id.my_collect_bottom:
				// 我的收藏
				{
					Log.v("my_collect_bottom", "my_collect_bottom");
					if (myCollectViewController == null) {
						myCollectViewController = new MyCollectViewController(homeActivity, R.layout.my_collect_view, false);
					}
					myCollectViewController.updateDataCauseByDragging();
					currentView = myCollectViewController.view;
				}
				break;
			case R.id.my_letter_bottom:
				// 我的私信
				{
					Log.v("my_letter_bottom", "my_letter_bottom");
					if (letterViewController == null) {
						letterViewController = new LetterViewController(homeActivity, R.layout.my_home_page_detail_view);
					}
					letterViewController.updateDataCauseByDragging();
					currentView = letterViewController.view;
				}
				break;
			case R.id.my_me_bottom:
				// @我
				{
					Log.v("my_me_bottom", "my_me_bottom");
					if (atMeViewController == null) {
						atMeViewController = new AtMeViewController(homeActivity, R.layout.my_home_page_detail_view, false);
					}
					atMeViewController.updateDataCauseByDragging();
					currentView = atMeViewController.view;
				}
				break;
			case R.id.my_comment_bottom:
				// 评论我的
				{
					Log.v("my_comment_bottom", "my_comment_bottom");
					if (commentViewController == null) {
						commentViewController = new CommentMeViewController(homeActivity, R.layout.my_home_page_detail_view);
					}
					commentViewController.updateDataCauseByDragging();
					currentView = commentViewController.view;
				}
				break;
			default:
				// An id outside the five buttons returns before any icon is highlighted or view
				// added.
				return;
			}
			this.changeBottomOn();
			// The home button adds nothing, because initMyHomeView has already removed every
			// sub-page view.
			if(id != R.id.my_home_bottom && currentView != null){
				homeActivity.mainLayout.addView(currentView);
				currentView.bringToFront() ;
			}
			
			
			// Keeps the bar above the page that was just added.
			homeActivity.myHomeBarViewController.view.bringToFront();
		}
	}

	/**
	 * Removes the view of each sub-page controller that exists, whichever one is shown, so at most
	 * one is added back afterwards.
	 */
	public void initMyHomeView() {
		if (myCollectViewController != null) {
			Log.v("myCollectViewController-->", "remove");
			homeActivity.mainLayout.removeView(myCollectViewController.view);
		}
		if (letterViewController != null) {
			Log.v("letterViewController-->", "remove");
			homeActivity.mainLayout.removeView(letterViewController.view);
		}
		if (atMeViewController != null) {
			Log.v("atMeViewController-->", "remove");
			homeActivity.mainLayout.removeView(atMeViewController.view);
		}
		if (commentViewController != null) {
			Log.v("commentViewController-->", "remove");
			homeActivity.mainLayout.removeView(commentViewController.view);
		}
	}

	/**
	 * Sets the normal icon of the button whose id is in myHomeCurrentBottom.
	 */
	public void changeBottom() {
		ImageView imageView = (ImageView) mFindViewById(myHomeCurrentBottom);
		switch (myHomeCurrentBottom) {
		case R.id.my_home_bottom:
			Log.v("changeBottom", "my_home_bottom");
			imageView.setImageResource(R.drawable.my_home_bottom);
			break;
		case R.id.my_collect_bottom:
			Log.v("changeBottom", "my_collect_bottom");
			imageView.setImageResource(R.drawable.my_home_collect);
			break;
		case R.id.my_letter_bottom:
			Log.v("changeBottom", "my_letter_bottom");
			imageView.setImageResource(R.drawable.my_home_letter);
			break;
		case R.id.my_me_bottom:
			Log.v("changeBottom", "my_me_bottom");
			imageView.setImageResource(R.drawable.my_home_me);
			break;
		case R.id.my_comment_bottom:
			Log.v("changeBottom", "my_letter_bottom");
			imageView.setImageResource(R.drawable.my_home_comment);
			break;
		}

	}

	/**
	 * Highlighted counterpart of changeBottom, applied once myHomeCurrentBottom holds the new id.
	 */
	public void changeBottomOn() {
		ImageView imageView = (ImageView) mFindViewById(myHomeCurrentBottom);
		switch (myHomeCurrentBottom) {
		case R.id.my_home_bottom:
			Log.v("changeBottomOn", "my_home_bottom");
			imageView.setImageResource(R.drawable.my_home_bottom_on);
			break;
		case R.id.my_collect_bottom:
			Log.v("changeBottomOn", "my_collect_bottom");
			imageView.setImageResource(R.drawable.my_home_collect_on);
			break;
		case R.id.my_letter_bottom:
			Log.v("changeBottomOn", "my_letter_bottom");
			imageView.setImageResource(R.drawable.my_home_letter_on);
			break;
		case R.id.my_me_bottom:
			Log.v("changeBottomOn", "my_me_bottom");
			imageView.setImageResource(R.drawable.my_home_me_on);
			break;
		case R.id.my_comment_bottom:
			Log.v("changeBottomOn", "my_comment_bottom");
			imageView.setImageResource(R.drawable.my_home_comment_on);
			break;
		}

	}

	/**
	 * The my_home_bar layout found at construction.
	 */
	public LinearLayout getPullUpBar() {
		return pullUpBar;
	}

	public void hideMyHomeBarView() {
		// INVISIBLE hides the bar but keeps its layout space.
		view.setVisibility(View.INVISIBLE);
	}

}
