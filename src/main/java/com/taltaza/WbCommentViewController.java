/*
 * Shows one wb post and its comments as a single HTML page. mappingWebView fills the
 * wbDetailTemplate.html template from the field data (the post under wb_message) and the list
 * getComments. It loads the result into the WebView in row 0 of a two-row ListView, whose row 1 is
 * a load-more cell. Loading more never asks for a later page: wbButtonClicked always requests page
 * 1 of /wb with per_page of wbPage times 3, and wbDataReceived replaces getComments with the reply
 * before redrawing. Buttons send favorite, delete, comment and forward actions for clickedID, and
 * replies return through callbacks named by string in CentModel.model calls.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.wbAbout.EditCommentActivity;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EditCommentFinish so that a finished comment edit can raise the shown comment count
 * and refetch through finishMethod.
 */
public class WbCommentViewController extends ViewController implements EditCommentActivity.EditCommentFinish {
	private HomeActivity homeActivity = null;
	private Button backButton = null;
	private Button collectButton = null;
	private Button deleteButton = null;
	public WbCommentViewAdaper dataMapper = null;
	public ListView listView = null;
	public TextView viewTitle = null;
	/**
	 * Post being shown, with the post under wb_message and its first comments under comment.
	 * Nothing in this class assigns it, so it must be set before the list first draws, or
	 * mappingWebView renders neither post nor comments.
	 */
	public JSONObject data = null;
	/**
	 * Comments currently drawn, in server order. wbDataReceived replaces the whole list on each
	 * reply rather than appending, because every request starts again at page 1.
	 */
	private ArrayList<JSONObject> getComments = new ArrayList<JSONObject>();
	/**
	 * Id of the post, sent as id in every request here and rendered into the template. Nothing in
	 * this class sets it, and mappingWebView calls equals on it, so it must be non-null before
	 * drawing.
	 */
	public String clickedID = null;
	/**
	 * Maps a forwarded post's original id to a JSON object rebuilt from the original_* fields. It
	 * is filled on each redraw of a forward and is not read in this class.
	 */
	public HashMap<String, JSONObject> orHash = new HashMap<String, JSONObject>();
	public CentTextTemplate wbTemplate = null;
	/**
	 * True from loadMore until wbDataReceived gets a reply; mappingLoadView reads it to choose
	 * between the spinner and the plain label.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set the first time a reload returns no more comments than were shown, so the no-more toast
	 * appears only once; never cleared here.
	 */
	private boolean noMoreComments = false;
	/**
	 * Number of 3-comment pages wanted. Starts at 1, is raised by loadMore and is lowered again on
	 * a state 200 reply.
	 */
	private int wbPage = 1;
	/**
	 * 0 or 1, read from wb_message or set by a favorite reply; a collect click uses it to choose
	 * between addFavorite and removeFavorite.
	 */
	private int favorite = 0;
	/**
	 * Set by loadMore when it raises wbPage and cleared by wbButtonClicked once used.
	 */
	private boolean changePage = false;
	private TextView commentT = null;
	private TextView collectT = null;
	private TextView forwardT = null;
	/**
	 * Lets the anonymous listeners hand this controller to EditCommentActivity.
	 */
	private WbCommentViewController self = this;
	/**
	 * Count rendered into the template. It is kept as a string because it comes from
	 * getValueForKey, and finishMethod raises it locally.
	 */
	private String comment_count = "0";
	/**
	 * True between finishMethod and the next mappingWebView. That redraw then keeps the locally
	 * raised comment_count and the current favorite instead of reading them back from data.
	 */
	private boolean commentFinish = false;
	private String userId = "";

	/**
	 * Views are looked up first because allEvent attaches listeners to them. The collect and
	 * delete buttons start hidden, and mappingWebView shows delete only to the post's author.
	 * Creating the adapter also attaches it to listView.
	 */
	public WbCommentViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity = activity;
		backButton = (Button) mFindViewById(R.id.back_button);
		commentT = (TextView) mFindViewById(R.id.comment);
		collectT = (TextView) mFindViewById(R.id.collect);
		forwardT = (TextView) mFindViewById(R.id.forward);
		collectButton = (Button) mFindViewById(R.id.collectButton);
		collectButton.setBackgroundResource(R.drawable.shoucang);
		collectButton.setVisibility(View.GONE);
		deleteButton = (Button) mFindViewById(R.id.deleteButton);
		viewTitle = (TextView) mFindViewById(R.id.view_title);
		viewTitle.setText("微股吧评论");
		listView = (ListView) mFindViewById(R.id.wbListView);
		dataMapper = new WbCommentViewAdaper(homeActivity, listView);
		wbTemplate = new CentTextTemplate(homeActivity, "wbDetailTemplate.html");
		deleteButton.setVisibility(View.GONE);
		allEvent();
	}

	private void allEvent() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button is shown only to the author, but the login state is checked
				// again at click time.
				if (UserInfo.getUserInfo(homeActivity).isLogin() == true) {
					deleteWb();
				}
			}
		});
		commentT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo(homeActivity).isLogin() == false) {
					homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				} else {
					Log.v("commentT-->clickedID----->", clickedID);
					// Without a post id the click does nothing; commentT sends type 1 and forwardT
					// type 2 for the same id.
					if (clickedID != null && !clickedID.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("id", clickedID);
						intent.putExtra("type", "1");
						intent.setClass(homeActivity, EditCommentActivity.class);
						homeActivity.startSmartActivity(intent);
						// Hands this controller, as an EditCommentFinish, to EditCommentActivity;
						// finishMethod is that interface's callback.
						EditCommentActivity.finishHideKeyboard(self);
					}
				}
			}
		});
		forwardT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo(homeActivity).isLogin() == false) {
					homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				} else {
					Log.v("forwardT-->strId----->", clickedID);
					if (clickedID != null && !clickedID.equals("")) {
						Intent intent = new Intent();
						intent.putExtra("id", clickedID);
						intent.putExtra("type", "2");
						intent.setClass(homeActivity, EditCommentActivity.class);
						homeActivity.startSmartActivity(intent);
						EditCommentActivity.finishHideKeyboard(self);
					}
				}
			}
		});
		collectT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo(homeActivity).isLogin() == false) {
					// Logged-out users get the modal shown through favourStockViewController, not
					// the LoginModalViewActivity used by the comment and forward buttons.
					homeActivity.favourStockViewController.showModalView();
				} else {
					// favorite sets the direction of the toggle and changes only when the server
					// answers with state 100.
					if (favorite == 0) {
						addFavorite();
					} else {
						removeFavorite();
					}
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo(homeActivity).isLogin() == false) {
					homeActivity.favourStockViewController.showModalView();
				} else {
					if (favorite == 0) {
						addFavorite();
					} else {
						removeFavorite();
					}
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still reaches the list's own scrolling and clicks
				// after CentUtils has handled it.
				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The adapter always has two rows, so count minus one is the load-more cell.
					// Loading starts when a scroll stops with that cell in view; a tap on the cell
					// does the same.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						dataMapper.loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Sends /removeWb with the post id and the stored loginKey. The reply arrives in deleteWbData,
	 * which is named by string here, so that method's name must stay in step.
	 */
	protected void deleteWb() {
		Log.v("deleteButton----->", userId);
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		params.put("id", clickedID);
		params.put("loginKey", loginKey);
		CentModel.model("/removeWb", params, homeActivity, this, "deleteWbData", false, 1, null);
	}

	public void addFavorite() {// 添加收藏
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		params.put("type", "wb");
		params.put("id", clickedID);
		params.put("loginKey", loginKey);
		CentModel.model("/addFavorite", params, homeActivity, this, "receiveAddData", false, 1, null);
	}

	/**
	 * Handles the /addFavorite reply by its state. On 100 it marks the post as favorite and swaps
	 * the button image. On 200, or a null reply, it shows a retry toast. On 300 it clears the
	 * stored user, shows the login modal and refreshes the settings list if that screen exists.
	 * Other states do nothing.
	 */
	public void receiveAddData(JSONObject data, HashMap<String, Object> extraData) throws JSONException {// 添加收藏
		if (data != null) {
			// getInt throws JSONException if state is missing, and this method passes it on to its
			// caller.
			int state = data.getInt("state");
			switch (state) {
			case 100:
				favorite = 1;
				this.data.getJSONObject("wb_message").put("favorite", favorite); // a redraw reads it again
				collectButton.setBackgroundResource(R.drawable.shoucangquxiao);
				Toast.makeText(homeActivity, "已添加到收藏您可以到“账号管理”->“我的收藏”下查看您所有的收藏内容", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.favourStockViewController.showModalView();
				UserInfo.getUserInfo(homeActivity).putUser("", "", "");
				if (homeActivity.settingViewController != null) {
					homeActivity.settingViewController.adapter.notifyDataSetChanged();
				}
				Toast.makeText(homeActivity, "身份过期(300)", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same state handling as receiveAddData, except that on 100 it pops this screen after
	 * the success toast.
	 */
	public void deleteWbData(JSONObject data, HashMap<String, Object> extraData) throws JSONException {
		Log.v("deleteData------>", String.valueOf(data));
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100:
				Toast.makeText(homeActivity, "删除成功", Toast.LENGTH_SHORT).show();
				navigationController.popViewController(null);
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.favourStockViewController.showModalView();
				UserInfo.getUserInfo(homeActivity).putUser("", "", "");
				if (homeActivity.settingViewController != null) {
					homeActivity.settingViewController.adapter.notifyDataSetChanged();
				}
				Toast.makeText(homeActivity, "身份过期(300)", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Mirrors addFavorite with the /removeFavorite path and receiveRemoveData as callback.
	 */
	public void removeFavorite() {// 删除收藏
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		params.put("type", "wb");
		params.put("id", clickedID);
		params.put("loginKey", loginKey);
		CentModel.model("/removeFavorite", params, homeActivity, this, "receiveRemoveData", false, 1, null);
	}

	/**
	 * Works like receiveAddData, but on state 100 it sets favorite back to 0 and restores the
	 * plain collect image.
	 */
	public void receiveRemoveData(JSONObject data, HashMap<String, Object> extraData) throws JSONException {// 删除收藏
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100:
				favorite = 0;
				this.data.getJSONObject("wb_message").put("favorite", favorite); // a redraw reads it again
				collectButton.setBackgroundResource(R.drawable.shoucang);
				Toast.makeText(homeActivity, "已删除收藏", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.favourStockViewController.showModalView();
				UserInfo.getUserInfo(homeActivity).putUser("", "", "");
				if (homeActivity.settingViewController != null) {
					homeActivity.settingViewController.adapter.notifyDataSetChanged();
				}
				Toast.makeText(homeActivity, "身份过期(300)", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always returns true so the WebView never loads the URL itself; HomeActivity decides what the
	 * link does.
	 */
	public boolean overrideUrlLoading(String url) {
		homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}

	/**
	 * Builds the /wb request. Only the first, unraised fetch asks for page 1 with 3 per page.
	 * Every later fetch asks again for page 1 with per_page equal to wbPage times 3, so one reply
	 * holds all the comments wanted so far. For example, wbPage 3 sends page 1 with per_page 9.
	 */
	public void wbButtonClicked() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", clickedID);
		if (changePage == false && wbPage == 1) {
			params.put("page", String.valueOf(wbPage));
			params.put("per_page", "3");
		} else {
			changePage = false;
			int num = wbPage * 3; 
			params.put("page", "1");
			params.put("per_page", String.valueOf(num));
		}
		CentModel.model("/wb", params, homeActivity, this, "wbDataReceived", false, 3, null);
	}

	/**
	 * The parameter data shadows the field, so the post itself is still drawn from the field; only
	 * the comment list and, on error, wbPage change here. isLoadingMore is cleared on every reply,
	 * even a null one.
	 */
	public void wbDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {
		isLoadingMore = false;
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100:
				if (data != null) {
					JSONArray newComments = null;
					// getJSONObject and getInt throw JSONException if wb_message or comment_count
					// is missing, which ends the method before the list is cleared.
					int count = data.getJSONObject("wb_message").getInt("comment_count");
					newComments = data.getJSONArray("comment");
					int oldcount = getComments.size();
					getComments.clear();
					// When comment_count is 0 the list stays empty, even if the array has entries.
					if (count > 0) {
						for (int i = 0; i < newComments.length(); i++) {
							JSONObject newComment = (JSONObject) newComments.get(i);
							getComments.add(newComment);
						}
					}
					// A reload returning as many comments as were shown means the server had no
					// more. For example, with 7 shown, a per_page 9 request returns 7 again, so
					// the toast fires once.
					if (oldcount == getComments.size() && noMoreComments == false) {
						noMoreComments = true;
						Toast.makeText(homeActivity, "没有更多评论!", Toast.LENGTH_SHORT).show();
					}
					
				}
				dataMapper.notifyDataSetChanged();
				break;
			case 200:
				// A failed fetch takes back the page step that loadMore made, so the next attempt
				// asks for the earlier size.
				if (wbPage > 1) {
					wbPage--;
				}

				if (data.has("errorMessage")) {
					String errorMessage = data.getString("errorMessage");
					Toast.makeText(homeActivity, "提示:" + errorMessage + ",请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds the whole page on every call: the post section, an optional forwarded-original
	 * section, then one commentLoop section per entry of getComments. It runs from getView, so
	 * every notifyDataSetChanged reloads the WebView with the full HTML. It also updates userId,
	 * delete button visibility, favorite, comment_count and orHash.
	 */
	public void mappingWebView(WebView webView) throws JSONException {
		wbTemplate.clear();
		if (data != null) {
			JSONObject wbdata = data.getJSONObject("wb_message");
			if (wbdata != null) {
				wbTemplate.beginRenderSection("contentTextLoop");
				String user_image_url = CentUtils.Utils.getValueForKey(wbdata, "user_image_url");
				if (!user_image_url.equals("")) { // 发微博用户的头像
					wbTemplate.renderVariable("user_image_url", "http://m.stockbar.example" + user_image_url);
				}
				userId = CentUtils.Utils.getValueForKey(wbdata, "user_id");
				Log.v("userId----->"+userId, UserInfo.getUserInfo(homeActivity).getUser().get("userId"));
				if(UserInfo.getUserInfo(homeActivity).isLogin() == true ){
					// Delete is shown only when the logged-in userId equals the post's user_id.
					// Nothing here hides it again, so it stays visible on later redraws.
					if(UserInfo.getUserInfo(homeActivity).getUser().get("userId").equals(userId)){
						deleteButton.setVisibility(View.VISIBLE);
					}
				}
				wbTemplate.renderVariable("user_id", userId);
				String user_name = CentUtils.Utils.getValueForKey(wbdata, "user_name"); // 发微博用户的名字
				if (!user_name.equals("")) {
					wbTemplate.renderVariable("user_name", user_name);
				}
				String time = CentUtils.Utils.getValueForKey(wbdata, "time"); // 微博发送时间
				if (!time.equals("")) {
					wbTemplate.renderVariable("time", time);
				}
				String message = CentUtils.Utils.getValueForKey(wbdata, "message"); // 微博的内容
				// Points the link-button image at the app's assets, with the lower-case file name.
				// The page is loaded with an empty base URL, so a relative path would not find the
				// file.
				message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
				if (!message.equals("")) {
					wbTemplate.renderVariable("message", message);
				}

				String image_url = CentUtils.Utils.getValueForKey(wbdata, "image_url"); // 微博的图片
				if (!image_url.equals("")) {
					wbTemplate.beginRenderSection("image_url");
					wbTemplate.renderVariable("image_url", "http://m.stockbar.example" + image_url);
					wbTemplate.endRenderSection();
				}
				if (!clickedID.equals("")) {
					wbTemplate.renderVariable("id", clickedID);
				}

				// A forward is recognised by the presence of original_message; its zf section
				// carries the original's ids, author, text and image.
				if (wbdata.has("original_message")) {
					if (!user_image_url.equals("")) { // 发微博用户的头像
						wbTemplate.renderVariable("user_image_url", "http://m.stockbar.example" + user_image_url);
					}
					wbTemplate.beginRenderSection("zf");
					String orID = CentUtils.Utils.getValueForKey(wbdata, "original_id"); // 点击后要跳转的原微博id
					wbTemplate.renderVariable("original_id", orID);
					// Inside zf, id is the original id, while original_id is replaced below for
					// types 1 and 2 by original_relation_id; any other type, including empty,
					// keeps original_id and links to wb.
					wbTemplate.renderVariable("id", orID);
					String userType = CentUtils.Utils.getValueForKey(wbdata, "original_wb_type"); // original_wb_type：转发类型（1：博客；2：选股；3：微博，没有则转发3）
					if (userType.equals("1")) {
						wbTemplate.renderVariable("original_type", "blog/show");
						String orRelationID = CentUtils.Utils.getValueForKey(wbdata, "original_relation_id"); // 点击后要跳转的原内容id
						wbTemplate.renderVariable("original_id", orRelationID);
					} else if (userType.equals("2")) {
						wbTemplate.renderVariable("original_type", "pick");
						String orRelationID = CentUtils.Utils.getValueForKey(wbdata, "original_relation_id"); // 点击后要跳转的原内容id
						wbTemplate.renderVariable("original_id", orRelationID);
					} else {
						wbTemplate.renderVariable("original_type", "wb");
					}

					String original_user_id = CentUtils.Utils.getValueForKey(wbdata, "original_user_id");
					if (!original_user_id.equals("")) {
						wbTemplate.renderVariable("original_user_id", original_user_id);
					}
					String original_user_name = CentUtils.Utils.getValueForKey(wbdata, "original_user_name");
					if (!original_user_name.equals("")) {
						wbTemplate.renderVariable("original_user_name", original_user_name);
					}
					String original_message = CentUtils.Utils.getValueForKey(wbdata, "original_message");
					original_message = original_message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
					if (!original_message.equals("")) {
						wbTemplate.renderVariable("original_message", original_message);
					}
					String original_image_url = CentUtils.Utils.getValueForKey(wbdata, "original_image_url");
					if (!original_image_url.equals("")) {
						wbTemplate.beginRenderSection("original_image_url");
						wbTemplate.renderVariable("original_image_url", "http://m.stockbar.example" + original_image_url);
						wbTemplate.endRenderSection();
					}
					wbTemplate.endRenderSection();
					//// 保存原始的消息
					String original_user_image_url = CentUtils.Utils.getValueForKey(wbdata, "original_user_image_url");
					String original_comment_count = CentUtils.Utils.getValueForKey(wbdata, "original_comment_count");
					String original_time = CentUtils.Utils.getValueForKey(wbdata, "original_time");
					String original_forward_count = CentUtils.Utils.getValueForKey(wbdata, "original_forward_count");
					// Rebuilds the original post with the same keys that wb_message uses and
					// stores it in orHash under original_id; each redraw overwrites the same
					// entry.
					JSONObject ordata = new JSONObject();
					ordata.put("user_id", original_user_id);
					ordata.put("user_name", original_user_name);
					ordata.put("user_image_url", original_user_image_url);
					ordata.put("time", original_time);
					ordata.put("message", original_message);
					ordata.put("image_url", original_image_url);
					ordata.put("forward_count", original_forward_count);
					ordata.put("comment_count", original_comment_count);
					orHash.put(orID, ordata);
					//// 保存原始的消息
				}
				String forward_count = CentUtils.Utils.getValueForKey(wbdata, "forward_count");
				if (!forward_count.equals("")) {
					wbTemplate.renderVariable("forward_count", forward_count);
				}
				
				// After finishMethod the locally raised count is kept. On later pages
				// comment_count also keeps the value read on the first page.
				if(wbPage == 1 && commentFinish == false){
					comment_count = CentUtils.Utils.getValueForKey(wbdata, "comment_count");
				}
				if (!comment_count.equals("")) {
					wbTemplate.renderVariable("comment_count", comment_count);
				}
				wbTemplate.endRenderSection();
			}
			if (UserInfo.getUserInfo(homeActivity).isLogin() == true) {
				try {
					// favorite is read from data only on the first page and outside a comment
					// refresh, so a later toggle is not overwritten. A missing favorite key is
					// logged and ignored.
					if(wbPage == 1 && commentFinish == false){
						Log.v("data----->", String.valueOf(data));
						JSONObject wb_message = data.getJSONObject("wb_message");
						Log.v("wb_message----->", String.valueOf(wb_message));
						
						favorite = wb_message.getInt("favorite");
						if (favorite == 1) {
							collectButton.setBackgroundResource(R.drawable.shoucangquxiao);
						} else {
							collectButton.setBackgroundResource(R.drawable.shoucang);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 第一页且尚无评论时, 从数据中解析全部评论
			if (wbPage == 1) {
				// Only the first draw seeds the list from data; once loadMore raises wbPage, the
				// list comes only from wbDataReceived. A missing comment array throws, and getView
				// logs it.
				if (getComments.size() <= 0) {
					JSONArray comments = null;
					comments = data.getJSONArray("comment");
					getComments.clear();
					for (int i = 0; i < comments.length(); i++) {
						JSONObject comment = (JSONObject) comments.get(i);
						getComments.add(comment);
					}
				}
			}
			for (int i = 0; i < getComments.size(); i++) {
				JSONObject getComment = getComments.get(i);
				wbTemplate.beginRenderSection("commentLoop");
				String comment_image = CentUtils.Utils.getValueForKey(getComment, "user_image_url"); // 评论人的头像
				if (!comment_image.equals("")) {
					wbTemplate.renderVariable("comment_image", "http://m.stockbar.example" + comment_image);
				}
				String user_name = CentUtils.Utils.getValueForKey(getComment, "user_name"); // 评论人的名字
				if (!user_name.equals("")) {
					wbTemplate.renderVariable("user_name", user_name);
				}
				String user_id = CentUtils.Utils.getValueForKey(getComment, "user_id");
				if (!user_id.equals("")) {
					wbTemplate.renderVariable("user_id", user_id);
				}
				
				String myId = CentUtils.Utils.getValueForKey(getComment, "id");
				if (!myId.equals("")) {
					wbTemplate.renderVariable("myId", myId);
				}
				
				if (!clickedID.equals("")) {
					wbTemplate.renderVariable("id", clickedID);
				}
				String time = CentUtils.Utils.getValueForKey(getComment, "time_format"); // 评论的时间
				if (!time.equals("")) {
					wbTemplate.renderVariable("time", time);
				}
				String comment = CentUtils.Utils.getValueForKey(getComment, "comment"); // 评论
				if (!comment.equals("")) {
					wbTemplate.renderVariable("comment", comment);
				}
				wbTemplate.endRenderSection();
			}
		}
		// commentFinish lasts for exactly one redraw.
		if(commentFinish == true){
			commentFinish = false;
		}
		String htmlData = wbTemplate.process().toString();
		// An empty page gets a centred placeholder instead.
		if (htmlData == null || htmlData.length() <= 0) {
			htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
		}
		// Image URLs are built as absolute addresses above because the page has an empty base URL.
		webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
	}

	// 微股吧列表的方法
	private static final int normalType = 0;
	/**
	 * loadMoreCell serves as both the view type and the position of the load cell: any row below 1
	 * is the WebView.
	 */
	private static final int loadMoreCell = 1;

	/**
	 * Fixed two-row adapter. Row 0 holds one WebView with the whole page and row 1 the load-more
	 * cell; item data is unused, because rows are drawn from the controller's fields.
	 */
	public class WbCommentViewAdaper extends BaseAdapter {
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView wbcommentListView = null;

		public WbCommentViewAdaper(HomeActivity activity, ListView wbcommentListView) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);
			this.wbcommentListView = wbcommentListView;
			this.wbcommentListView.setAdapter(this);
			this.wbcommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View cell, int row, long id) {
					// Only a tap on the load cell loads more; taps in the WebView row are left to
					// the page.
					if (cell.getTag() instanceof LoadViewTag) {
						loadMore();
					}
				}
			});
		}

		@Override
		public int getCount() {
			// Always two rows, whatever the number of comments, since all comments live inside the
			// one WebView.
			return 2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < loadMoreCell)
				return normalType;
			else
				return loadMoreCell;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebViewTag webViewTag = null;
			LoadViewTag loadViewTag = null;
			int type = getItemViewType(position);
			try {
				// A new WebView is made only when no recycled view is given. Recycled rows keep
				// theirs in the tag, and the two view types keep the WebView row and the load cell
				// from being swapped.
				if (convertView == null) {
					switch (type) {
					case normalType:
						webViewTag = new WebViewTag();
						convertView = inflater.inflate(R.layout.webview_cell, null);
						webViewTag.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
						WebView webView = new WebView(homeActivity);
						webView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								CentUtils.Utils.thisViewOnTouch(homeActivity, event);
								return false;
							}
						});
						// JavaScript is on for the template page, and every link is routed to
						// overrideUrlLoading instead of an outside browser.
						webView.getSettings().setJavaScriptEnabled(true);
						// 设置webView 不通过调用外部浏览器跳转
						webView.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								overrideUrlLoading(url);
								return true;
							}
						});
						webViewTag.webView = webView;
						webViewTag.contentLayout.addView(webView);
						convertView.setTag(webViewTag);
						break;
					case loadMoreCell:
						loadViewTag = new LoadViewTag();
						convertView = inflater.inflate(R.layout.list_view_load_cell, null);
						loadViewTag.downloadingInfoText = (TextView) convertView.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
						convertView.setTag(loadViewTag);
						break;
					default:
						break;
					}
				} else {
					switch (type) {
					case normalType:
						webViewTag = (WebViewTag) convertView.getTag();
						break;
					case loadMoreCell:
						loadViewTag = (LoadViewTag) convertView.getTag();
						break;
					}
				}

				switch (type) {
				case normalType:
					mappingWebView(webViewTag.webView);
					break;
				case loadMoreCell:
					mappingLoadView(loadViewTag);
					break;
				}
			} catch (Exception e) {
				Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
			}
			return convertView;
		}

		/**
		 * Decides how many 3-comment pages to ask for next. A full last page that is not already
		 * the current page count raises wbPage and sets changePage. A call while wbPage is 1 is
		 * always raised to 2. For example, with 3 shown and wbPage 1, 3%3 is 0 and 3/3+1 is 2, so
		 * wbPage becomes 2 and 6 are asked for. With 7 shown and wbPage 3, 7%3 is 1, so the same 9
		 * are asked for again.
		 */
		public void loadMore() {
			isLoadingMore = true;
			int num = getComments.size()%3;
			int num2 = getComments.size()/3 + 1;
			if(num == 0 && num2 != wbPage){
				changePage = true;
				wbPage++;
			}
			if (wbPage == 1) {
				wbPage++;
			}
			wbButtonClicked();
			// Redraws at once, so the load cell shows its loading text before the reply arrives.
			notifyDataSetChanged();
		}

		private void mappingLoadView(LoadViewTag loadViewTag) {
			if (ifWebviewIsLoadMore()) {
				loadViewTag.progressBar.setVisibility(View.VISIBLE);
				loadViewTag.downloadingInfoText.setText("正在加载...");
			} else {
				loadViewTag.progressBar.setVisibility(View.GONE);
				loadViewTag.downloadingInfoText.setText("显示更多");
			}
		}

		/**
		 * True only while a loadMore request is waiting for its reply.
		 */
		public boolean ifWebviewIsLoadMore() {
			return isLoadingMore;
		}

		/**
		 * Holder kept in the row's tag so that a recycled row reuses its WebView.
		 */
		public class WebViewTag {
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}

		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}
	}


	@Override
	public void finishMethod(boolean b) {
		if(b){
			int i = Integer.parseInt(comment_count);
			Log.v("finishMethod--->", "finishMethod");
			i++;
			commentFinish = true;
			comment_count = String.valueOf(i);
			wbButtonClicked();
		}
		
	}
}
