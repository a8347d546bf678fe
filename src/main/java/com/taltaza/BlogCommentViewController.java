/*
 * Shows one blog post and its comments in a list whose first row is a WebView filled from an HTML
 * template and whose second row is a load-more cell. The blog JSON in data seeds the page, and
 * later comment batches come from the /blog request in wbButtonClicked, whose response replaces
 * getComments and makes the adapter re-render the whole HTML. Paging always asks for page 1 with
 * per_page grown by ten per page, so wbPage, changePage and isLoadingMore are shared between the
 * adapter and the controller to keep requests and the load cell in step. Favorite toggling and
 * comment posting need a logged-in user, and after a comment is posted finishMethod bumps the
 * local count and refetches.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogCommentViewController extends ViewController implements  EditCommentActivity.EditCommentFinish{
	/**
	 * View-type ids returned by the adapter: row 0 is the WebView cell and row 1 is the load-more
	 * cell.
	 */
	private static final int normalType = 0;
	private static final int loadMoreCell = 1;
	private HomeActivity homeActivity = null;
	private Button backButton = null;
	private Button collectButton = null;
	public BlogCommentViewAdaper dataMapper = null;
	public ListView listView = null;
	public TextView viewTitle = null;
	public JSONObject data = null;
	public String clickedID = null;
	/**
	 * 1 when the post is in the user's favorites, 0 otherwise; it picks between add and remove on
	 * a click and picks the collect button icon.
	 */
	private int favorite = 0;
	private boolean isLoadingMore = false;
	/**
	 * Number of 10-comment pages currently wanted; wbButtonClicked turns it into per_page = wbPage
	 * * 10, and a 200 response rolls it back by one.
	 */
	private int wbPage = 1;
	/**
	 * Set by loadMore when it advances wbPage, so wbButtonClicked takes the accumulated-request
	 * branch; cleared there once used.
	 */
	private boolean changePage = false;
	
	public CentTextTemplate blogTemplate = null;
	/**
	 * Set once when a fetch returns no new comments, so the "no more comments" toast shows only
	 * the first time.
	 */
	private boolean noMoreComments = false;
	
	/**
	 * Comments currently rendered; seeded from data's "comment" array when empty and replaced
	 * wholesale by each /blog response.
	 */
	private ArrayList<JSONObject> getComments = new ArrayList<JSONObject>();
	private TextView commentT = null;
	private TextView collectT = null;
	private TextView forwardT = null;
	private Button deleteButton = null;
	/**
	 * The post id read from the blog JSON; stays empty unless a logged-in render ran, and posting
	 * a comment is blocked while it is empty.
	 */
	private String strId = "";
	/**
	 * Lets the anonymous click listener register this controller as the edit-comment finish
	 * callback.
	 */
	private BlogCommentViewController self = this;
	/**
	 * Kept as a string because it goes straight into the template; finishMethod parses it to
	 * increment it locally.
	 */
	private String comment_count = "0";
	/**
	 * True between a successful comment post and the next render, so mappingBlogView keeps the
	 * locally incremented comment_count instead of overwriting it from the stale data.
	 */
	private boolean commentFinish = false;
	
	public BlogCommentViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;
		this.backButton = (Button) this.mFindViewById(R.id.back_button);
		
		this.commentT = (TextView)this.mFindViewById(R.id.comment);
		this.collectT = (TextView)this.mFindViewById(R.id.collect);
		this.forwardT = (TextView)this.mFindViewById(R.id.forward);
		this.forwardT.setVisibility(View.GONE);
		this.collectButton =  (Button)this.mFindViewById(R.id.collectButton);
		this.collectButton.setVisibility(View.VISIBLE);
		this.collectButton.setBackgroundResource(R.drawable.shoucang);
		this.deleteButton = (Button)this.mFindViewById(R.id.deleteButton);
		this.deleteButton.setVisibility(View.GONE);
		this.viewTitle = (TextView)this.mFindViewById(R.id.view_title);
		this.viewTitle.setText("投资日记");
		this.listView = (ListView) this.mFindViewById(R.id.wbListView);
		// The adapter attaches itself to the list in its constructor, so no setAdapter call is
		// needed here.
		this.dataMapper = new BlogCommentViewAdaper(this.homeActivity, this.listView);
		
		this.blogTemplate = new CentTextTemplate(this.homeActivity,
				"diaryTemplate.html");
		this.allEvent();
	}
	
	/**
	 * Wires all listeners; called once from the constructor after every view field is looked up,
	 * since the listeners dereference them.
	 */
	public void allEvent() {
		
		this.commentT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserInfo.getUserInfo(BlogCommentViewController.this.homeActivity).isLogin()){
					BlogCommentViewController.this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				}else{
					// strId is empty when the post was rendered without a login, so there is no id
					// to comment on and the click does nothing.
					if (BlogCommentViewController.this.strId == null || BlogCommentViewController.this.strId.equals("")) {
						return;
					}else{
						Intent intent = new Intent();
						intent.putExtra("id", BlogCommentViewController.this.strId);
						intent.putExtra("type", "1");
						intent.setClass(BlogCommentViewController.this.homeActivity, EditCommentActivity.class);
						BlogCommentViewController.this.homeActivity.startSmartActivity(intent);
						// Registers this controller so finishMethod runs when the comment editor
						// reports it is done.
						EditCommentActivity.finishHideKeyboard(BlogCommentViewController.this.self);
					}
				}
			}
			
		});
		
		this.collectT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UserInfo.getUserInfo(BlogCommentViewController.this.homeActivity).isLogin()) {
					// The text label and the collect button share the same toggle: favorite 0
					// adds, anything else removes.
					if (BlogCommentViewController.this.favorite == 0) {
						BlogCommentViewController.this.addFavorite();
					} else {
						BlogCommentViewController.this.removeFavorite();
					}

				} else {
					BlogCommentViewController.this.homeActivity.favourStockViewController
							.showModalView();
				}
			}
		});
		
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogCommentViewController.this.navigationController
						.popViewController(null);
			}
		});

		this.collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInfo.getUserInfo(BlogCommentViewController.this.homeActivity).isLogin()) {
					if (BlogCommentViewController.this.favorite == 0) {
						BlogCommentViewController.this.addFavorite();
					} else {
						BlogCommentViewController.this.removeFavorite();
					}

				} else {
					BlogCommentViewController.this.homeActivity.favourStockViewController
							.showModalView();
				}
			}
		});

		this.listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {

				// Returning false leaves the event to the ListView, so scrolling still works after
				// the shared touch handler runs.
				CentUtils.Utils.thisViewOnTouch(
						BlogCommentViewController.this.homeActivity, ev);

				return false;
			}
		});
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the last row visible; with two rows
					// that is the load-more cell at position 1.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						BlogCommentViewController.this.dataMapper.loadMore();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}
	
	// ####################################################################
		// * 功能：收藏
		// ####################################################################
		public void addFavorite() {
			// Builds the favorite request from clickedID and the stored login key; the server
			// reply arrives in receiveAddData, whose name is passed as a string and must match
			// that method.
			HashMap<String, String> params = new HashMap<String, String>();
			String loginKey = UserInfo
					.getUserInfo(this.homeActivity).getUser().get("loginKey");
			params.put("type", "blog");
			params.put("id", this.clickedID);
			params.put("loginKey", loginKey);
			CentModel.model("/addFavorite", params, this.homeActivity, this,
					"receiveAddData", false, 1, null);
		}

		// ## 功能：收藏后台返回信息；
		public void receiveAddData(JSONObject data,
				HashMap<String, Object> extraData) throws JSONException {
			// A null response is reported as a failed request; unknown state values are ignored.
			if (data != null) {
				int state = data.getInt("state");
				switch (state) {
				// 100 is success: the flag and icon switch to the favorited state so the next
				// click removes it.
				case 100:
					this.favorite = 1;
					this.collectButton.setBackgroundResource(R.drawable.shoucangquxiao);
					Toast.makeText(
									this.homeActivity,
									"已添加到收藏您可以到“账号管理”->“我的收藏”下查看您所有的收藏内容",
									Toast.LENGTH_SHORT).show();
					break;
				case 200:
					Toast.makeText(this.homeActivity, "请求失败,请重试",
							Toast.LENGTH_SHORT).show();
					break;
				// 300 means the login has expired: the login modal is shown, the stored user is
				// blanked, and the settings list, if it exists, is refreshed to reflect the
				// logout.
				case 300:
					this.homeActivity.favourStockViewController
							.showModalView();
					UserInfo.getUserInfo(this.homeActivity).putUser("", "", "");
					if (this.homeActivity.settingViewController!=null) {
						this.homeActivity.settingViewController.adapter.notifyDataSetChanged();
					}
					
					Toast.makeText(this.homeActivity, "身份过期(300)",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(this.homeActivity, "请求失败,请重试",
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Mirror of addFavorite against /removeFavorite; the reply goes to receiveRemoveData.
		 */
		public void removeFavorite() {
			HashMap<String, String> params = new HashMap<String, String>();
			String loginKey = UserInfo
					.getUserInfo(this.homeActivity).getUser().get("loginKey");
			params.put("type", "blog");
			params.put("id", this.clickedID);
			params.put("loginKey", loginKey);

			CentModel.model("/removeFavorite", params, this.homeActivity, this,
					"receiveRemoveData", false, 1, null);
		}

		/**
		 * Same state handling as receiveAddData, except success resets favorite to 0 and restores
		 * the plain icon.
		 */
		public void receiveRemoveData(JSONObject data,
				HashMap<String, Object> extraData) throws JSONException {
			if (data != null) {
				int state = data.getInt("state");
				switch (state) {
				case 100:
					this.favorite = 0;
					this.collectButton.setBackgroundResource(R.drawable.shoucang);
					Toast.makeText(this.homeActivity, "已删除收藏",
							Toast.LENGTH_SHORT).show();
					break;
				case 200:
					Toast.makeText(this.homeActivity, "请求失败,请重试",
							Toast.LENGTH_SHORT).show();
					break;

				case 300:
					this.homeActivity.favourStockViewController
					.showModalView();
					UserInfo.getUserInfo(this.homeActivity).putUser("", "", "");
					if (this.homeActivity.settingViewController!=null) {
						this.homeActivity.settingViewController.adapter.notifyDataSetChanged();
					}
					
					Toast.makeText(this.homeActivity, "身份过期(300)",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(this.homeActivity, "请求失败,请重试",
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Requests the post's comments; every request starts at page 1 and grows per_page instead
		 * of fetching later pages.
		 */
		public void wbButtonClicked() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", this.clickedID);

			// Only the very first load asks for a single page of 10.
			if (!this.changePage && this.wbPage == 1) {
				params.put("page", String.valueOf(this.wbPage));
				params.put("per_page", "10");
				
			} else {
				// Otherwise everything up to wbPage is fetched at once, e.g. wbPage 3 gives
				// page=1, per_page=30, which is why the response replaces getComments instead of
				// appending.
				this.changePage = false;
				int num = this.wbPage * 10;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}
			CentModel.model("/blog", params, this.homeActivity, this,
					"wbDataReceived", false, 3, null);
		}

		public void wbDataReceived(JSONObject data,
				HashMap<String, Object> extraData) throws JSONException {
			// Cleared before checking the reply so the load cell stops showing progress even when
			// the request failed.
			this.isLoadingMore = false;
			if (data != null) {
				int state = data.getInt("state");
				switch (state) {
				case 100: {
					if (data != null) {
						JSONArray newComments = data.getJSONArray("comment");
						int oldcount = this.getComments.size();
						// The old size is taken first because an unchanged size after the refill
						// is how the end of the comments is detected, e.g. 15 before and 15 after.
						this.getComments.clear();
						if (newComments.length() > 0) {
							for (int i = 0; i < newComments.length(); i++) {
								JSONObject newComment = (JSONObject) newComments
										.get(i);
								this.getComments.add(newComment);
							}
						}
						if (oldcount == this.getComments.size()) {
							if (!this.noMoreComments) {
								this.noMoreComments = true;
								Toast.makeText(this.homeActivity, "没有更多评论!", Toast.LENGTH_SHORT).show();

							}

						}
					}

					// Redraws both rows, which re-runs mappingBlogView and rebuilds the whole HTML
					// from getComments.
					this.dataMapper.notifyDataSetChanged();
				}
					break;

				case 200:
					// Undoes the wbPage advance made by loadMore so the next attempt requests the
					// same range again.
					if (this.wbPage > 1) {// 200的错误页数减1;
						this.wbPage--;
					}
					if (data.has("errorMessage")) {
						String errorMessage = data.getString("errorMessage");
						Toast.makeText(this.homeActivity,
								"提示:" + errorMessage + ",请重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}

		// ##功能：点击webview上的a标签，取得链接地址；
		public boolean overrideUrlLoading(String url) {
			// Hands every link clicked in the WebView to the activity; returning true tells the
			// WebView not to navigate itself.
			this.homeActivity.shouldOverrideUrlLoading(url);
			return true;
		}

		/**
		 * Rebuilds the page HTML from data and getComments each time the WebView row is bound;
		 * without data only the empty-state markup is loaded.
		 */
		public void mappingBlogView(WebView webView) throws JSONException {
			this.blogTemplate.clear();

			if (this.data != null) {
				if (UserInfo.getUserInfo(this.homeActivity).isLogin()) {
					try {
						JSONObject wb_message = this.data
								.getJSONObject("blog");
						// Favorite state, id and count are read from data only on the first page
						// and not right after posting a comment, so later refreshes keep the
						// values changed locally.
						if (this.wbPage == 1 && !this.commentFinish) {
							this.favorite = wb_message.getInt("favorite");
							this.strId = wb_message.getString("wbId");
							this.comment_count = wb_message.getString("comment_count");
							if (this.favorite == 1) {
								this.collectButton.setBackgroundResource(R.drawable.shoucangquxiao);
							} else {
								this.collectButton.setBackgroundResource(R.drawable.shoucang);
							}

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}

				JSONObject blog = this.data
						.getJSONObject("blog");
				this.blogTemplate.beginRenderSection("blogLoop");
				String title = CentUtils.Utils.getValueForKey(blog, "title");
				String time_format = CentUtils.Utils.getValueForKey(blog, "time_format");
				String content = CentUtils.Utils.getValueForKey(blog, "content");
				// Relative /uploads image paths are made absolute and full-site image hosts are
				// switched to the mobile host, because the HTML is loaded with an empty base URL.
				content = content.replaceAll("src=\"/uploads",
						"src=\"http://m.portal.example/uploads")
						.replaceAll("src=\"http://www.portal.example",
								"src=\"http://m.portal.example");
				final float scale = this.homeActivity.getResources().getDisplayMetrics().density;
				// Converts the screen width from pixels to CSS pixels with rounding, e.g. 1080 px
				// at density 3.0 gives 360.
				int imageW = (int) ((this.homeActivity.screenWidth / scale) + 0.5f);
				// 将img标签中的style替换为按屏幕宽度设置的width
				Pattern pattern = Pattern.compile("<img[^>]*>");
				Matcher matcher = pattern.matcher(content);
				// Each img tag's style attribute is replaced by a fixed width; img tags without a
				// style attribute are left unchanged.
				while (matcher.find()) {
					String str = matcher.group();
					String sized = str.replaceAll("style=\"[^\"]*\"",
							"style=\"width:" + String.valueOf(imageW) + "px;\"");
					content = content.replace(str, sized);
				}
				String stock_list = CentUtils.Utils.getValueForKey(
						blog, "stock_list");

				this.blogTemplate.renderVariable("title", title);
				this.blogTemplate.renderVariable("time_format", time_format);
				this.blogTemplate.renderVariable("content", content);
				this.blogTemplate.renderVariable("stock_list", stock_list);
				// The id and count variables are rendered only when present, so an anonymous
				// render leaves them out of the template.
				if (!this.strId.equals("")) {
					this.blogTemplate.renderVariable("wbId", this.strId);
				}
				if (this.comment_count != null && !this.comment_count.equals("")) {
					this.blogTemplate.renderVariable("comment_count", this.comment_count);
				}
				this.blogTemplate.endRenderSection();
				// Consumes the post-comment flag after one render so later renders read the count
				// from data again.
				if (this.commentFinish) {
					this.commentFinish = !this.commentFinish;
				}
				// 评论
				JSONArray comments = this.data
						.getJSONArray("comment");
				// data's comments are used only before any /blog response has filled getComments.
				if (this.getComments.size() <= 0) {
					for (int i = 0; i < comments.length(); i++) {
						JSONObject comment = (JSONObject) comments.get(i);
						this.getComments.add(comment);
					}
				}
				// Each comment becomes one commentLoop section; the optional fields are skipped
				// when empty.
				for (int i = 0; i < this.getComments.size(); i++) {
					JSONObject getComment = this.getComments.get(i);
					this.blogTemplate.beginRenderSection("commentLoop");
					String user_name = CentUtils.Utils.getValueForKey(
							getComment, "user_name");
					String userImageUrl = CentUtils.Utils.getValueForKey(
							getComment, "user_image_url");
					String time = CentUtils.Utils.getValueForKey(
							getComment, "time_format");

					// Avatar paths are relative, so the host is prefixed; comments without an
					// avatar render no image variable.
					if (userImageUrl != null && !userImageUrl.equals("")) {
						this.blogTemplate.renderVariable("comment_image",
								"http://m.portal.example" + userImageUrl);
					}
					String myId = CentUtils.Utils.getValueForKey(getComment, "id");
					if (!myId.equals("")) {
						this.blogTemplate.renderVariable("myId", myId);
					}

					if (!this.strId.equals("")) {
						this.blogTemplate.renderVariable("id", this.strId);
					}

					String blogcomment = CentUtils.Utils.getValueForKey(
							getComment, "comment");
					this.blogTemplate.renderVariable("user_name", user_name);
					this.blogTemplate.renderVariable("time", time);
					this.blogTemplate.renderVariable("comment", blogcomment);
					this.blogTemplate.endRenderSection();
				}
			}

			String  htmlData = this.blogTemplate.process().toString();
			// Falls back to a centered placeholder when the template produced nothing.
			if (htmlData == null || htmlData.length() <= 0) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			// An empty base URL means relative links in the HTML do not resolve against any site,
			// hence the absolute image URLs built above.
			webView.loadDataWithBaseURL("", htmlData, "text/html",
					"utf-8", "");

		}


		/**
		 * Adapter with exactly two rows: the WebView cell showing the post and all comments, then
		 * the load-more cell.
		 */
		public class BlogCommentViewAdaper extends BaseAdapter {
			private HomeActivity activity = null;
			private LayoutInflater inflater = null;
			private ListView commentListView = null;

			public BlogCommentViewAdaper(HomeActivity activity,
					ListView commentListView) {
				this.activity = activity;
				this.inflater = LayoutInflater.from(this.activity);
				this.commentListView = commentListView;
				// Binding here means creating the adapter is enough to connect it to the list;
				// tapping the load-more cell loads more.
				this.commentListView.setAdapter(this);
				this.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View cell, int row,
							long id) {
						Object tag = cell.getTag();
						if (tag instanceof LoadViewTag) {
							BlogCommentViewAdaper.this.loadMore();
						}
					}
				});

			}

			@Override
			public int getCount() {
				// Always two rows, since every comment is rendered inside the single WebView row.
				return 2;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Position 0 is the WebView cell, anything after it is the load-more cell.
				if (position < 1) {
					return BlogCommentViewController.normalType;
				} else {
					return BlogCommentViewController.loadMoreCell;
				}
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
				View returnView = convertView;
				int type = this.getItemViewType(position);
				// With two view types the ListView only recycles a row into the same type, so the
				// tag cast in the else branch matches what was created here.
				if (returnView == null) {
					switch (type) {
					case BlogCommentViewController.normalType:
						try {
							webViewTag = new WebViewTag();
							returnView = this.inflater
									.inflate(R.layout.webview_cell, null);
							webViewTag.contentLayout = (RelativeLayout) returnView
									.findViewById(R.id.contentLayout);
							
							WebView webView = new WebView(BlogCommentViewController.this.homeActivity);
							webView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent ev) {
									CentUtils.Utils.thisViewOnTouch(BlogCommentViewController.this.homeActivity, ev);
									return false;
								}
							});
							// JavaScript is enabled so the template's scripts can run.
							webView.getSettings().setJavaScriptEnabled(true);
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									// Link clicks go through the controller and return true,
									// keeping the post inside this cell.
									BlogCommentViewController.this.overrideUrlLoading(url);
									return true;
								}
							});
							webViewTag.webView = webView;
							webViewTag.contentLayout.addView(webView);
							
							returnView.setTag(webViewTag);
						} catch (Exception e) {
							Log.v("wbcommentlist view getView method exception:",
									String.valueOf(e));
							return returnView;
						}
						break;
					case BlogCommentViewController.loadMoreCell:
						try {
							loadViewTag = new LoadViewTag();
							returnView = this.inflater.inflate(
									R.layout.list_view_load_cell, null);
							loadViewTag.downloadingInfoText = (TextView) returnView
									.findViewById(R.id.downloadingInfoText);
							loadViewTag.progressBar = (ProgressBar) returnView
									.findViewById(R.id.progressBar);
							returnView.setTag(loadViewTag);
						} catch (Exception e) {
							Log.v("wbcommentlist view getView method exception:",
									String.valueOf(e));
							return returnView;
						}
						break;
					default:
						break;
					}
				} else {
					switch (type) {
					case BlogCommentViewController.normalType:
						try {
							webViewTag = (WebViewTag) returnView
									.getTag();
						} catch (Exception e) {
							Log.v("wbcommentlist view getView method exception:",
									String.valueOf(e));
							return returnView;
						}
						break;
					case BlogCommentViewController.loadMoreCell:
						try{
						loadViewTag = (LoadViewTag) returnView.getTag();
						}catch(Exception e){
							Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
							return returnView;
						}
						break;
					default:
						break;
					}
				}
				// Binding runs on every getView, so each redraw of row 0 fully re-renders the
				// HTML.
				switch (type) {
				case BlogCommentViewController.normalType:
					try{
						BlogCommentViewController.this.mappingBlogView(webViewTag.webView);
					}catch(Exception e){
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
					}
					break;
				case BlogCommentViewController.loadMoreCell:
					try{
						this.mappingLoadView(loadViewTag);
					}catch(Exception e){
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
					}
					break;
				default:
					break;
				}
				return returnView;
			}
			/**
			 * Decides the next wbPage from how many comments are shown, then fetches and redraws
			 * so the load cell switches to its loading text.
			 */
			public void loadMore() {
				BlogCommentViewController.this.isLoadingMore = true;
				// num is the remainder and num2 the page count after a full batch, e.g. 10
				// comments with wbPage 1 gives num 0 and num2 2, so wbPage becomes 2 and 20
				// comments are requested.
				int num = BlogCommentViewController.this.getComments.size() % 10;
				int num2 = BlogCommentViewController.this.getComments.size() / 10 + 1;
				if (num == 0 && num2 != BlogCommentViewController.this.wbPage) {
					BlogCommentViewController.this.changePage = true;
					BlogCommentViewController.this.wbPage++;
				}
				// On the first page with a partial batch, e.g. 7 comments, wbPage still moves to
				// 2, so the request is per_page 20.
				if (BlogCommentViewController.this.wbPage == 1) {
					BlogCommentViewController.this.wbPage++;
				}
				// isLoadingMore was set above so the notify below shows progress until
				// wbDataReceived clears it.
				BlogCommentViewController.this.wbButtonClicked();
				this.notifyDataSetChanged();
			}

			/**
			 * Shows the spinner and loading text while a fetch is running, otherwise the "show
			 * more" text.
			 */
			private void mappingLoadView(LoadViewTag loadViewTag) {

				if (this.ifWebviewIsLoadMore()) {
					loadViewTag.progressBar.setVisibility(View.VISIBLE);
					loadViewTag.downloadingInfoText.setText("正在加载...");
				} else {
					loadViewTag.progressBar.setVisibility(View.GONE);
					loadViewTag.downloadingInfoText.setText("显示更多");
				}
			}
			
			/**
			 * Reads the shared flag that loadMore sets and wbDataReceived clears.
			 */
			public boolean ifWebviewIsLoadMore() {
				return BlogCommentViewController.this.isLoadingMore;
			}
			/**
			 * Holder kept in the row's tag so a recycled row reuses its WebView.
			 */
			public class WebViewTag {
				WebView webView = null;
				RelativeLayout contentLayout = null;
			}
			
			/**
			 * Holder for the load cell's text and spinner, reused on recycling.
			 */
			public class LoadViewTag {
				public TextView downloadingInfoText = null;
				public ProgressBar progressBar = null;
			}
			
		}

	@Override
	public void finishMethod(boolean finish) {
		// Only a successful post changes the count and triggers a refetch.
		if (finish) {
			// comment_count holds the last count read or set, e.g. "4" becomes "5" here before the
			// refetch.
			int i = Integer.parseInt(comment_count);
			i++;
			// Set before the refetch so the next render keeps this incremented count instead of
			// reading the one in data.
			this.commentFinish = true;
			comment_count = String.valueOf(i);
			this.wbButtonClicked();
		}
	}
}
