/*
 * Builds the account settings screen: a list whose rows differ for logged-in and logged-out users,
 * with an app-recommendation row that shows only while the server allows it. The constructor wires
 * the home button and asks the server through CentModel for the recommendation-wall flag. It then
 * builds the adapter, which attaches itself to the list. The adapter's row count, its view types
 * and the click handler's position switch all depend on the same two inputs, the login state and
 * isShowPushWall, so the row layouts must stay in step across getCount, getItemViewType, getView
 * and onItemClick. Horizontal swipes on the list open or close the sliding bar, and the exit
 * button logs out and resets the stored user.
 */
package com.taltaza;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderen.ServiceManager;
import com.taltaza.appRecommendation.RecommendationViewController;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingViewController extends ViewController
{
	
	private HomeActivity activity = null;
	
	public SettingViewAdaper adapter = null;
	
	public ListView listview = null;
	
	/**
	 * Row view types returned by getItemViewType; they must stay within 0..2 because
	 * getViewTypeCount returns 3. halvType is the section-header row, normalType a text row and
	 * buttonType the exit-button row.
	 */
	private static final int halvType = 0;
	private static final int normalType = 1;
	private static final int buttonType = 2;
	
	/**
	 * Position of the last ACTION_DOWN on the list; settingViewTouched measures swipe distance
	 * from it.
	 */
	private float startPointX = 0;
	private float startPointY = 0;
	
	/**
	 * Starts true so the recommendation row shows until getShowPushWall reports otherwise; nothing
	 * in this class sets it back to true.
	 */
	private boolean isShowPushWall = true;
	
	@SuppressWarnings("unused")
	public SettingViewController(final HomeActivity homeActivity, final int sourceID)
	{
		super(homeActivity, sourceID);
		activity = homeActivity;
		
		Button homeButton = (Button) mFindViewById(R.id.home_button);
		homeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				activity.slidingBarAnimation(0);
			}
			
		});
		// The request carries the login key, the device MAC and the store source. getShowPushWall
		// is named here only as a string, so renaming that method means updating this call too.
		String macAddress = CentUtils.Utils.getLocalMacAddress(homeActivity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(activity).getUser().get("loginKey");
		params.put("loginKey", loginKey);
		params.put("mac", macAddress);
		params.put("source", String.valueOf(UserInfo.SOURCESTORE));
		CentModel.model("/pushLastTime", params, activity, this, "getShowPushWall", true, 3, null);
	
		TextView titleText = (TextView) mFindViewById(R.id.view_title);
		titleText.setText("账号管理");
		
		listview = (ListView) mFindViewById(R.id.settingListView);
		adapter = new SettingViewAdaper(activity,	listview);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				// While the sliding bar is open, a tap only closes it and does not open the tapped
				// row.
				if (activity.slidingBarViewController.slidingBarShown)
				{
					activity.hideSlidingBar(0);	
				}
				else
				{
					// The login state is read at click time, so positions match the rows on screen
					// only if the adapter was refreshed after the login state last changed.
					if (UserInfo.getUserInfo(activity).isLogin())
					{
						
						// Logged-in rows: 0 (account) and 3 (the header) do nothing here, and the
						// exit row at 8 (or 7 without the wall) is handled by its own button. Case
						// 7 opens the wall only when that row is the recommendation entry.
						switch (position)
						{
						case 1:
						{
							ChangePasswordViewController changePasswordViewController = new ChangePasswordViewController(activity, R.layout.change_password_view);
							navigationController.pushViewController(changePasswordViewController);
							break;
						}
						case 2:
						{
							MyCollectViewController myCollectViewController = new MyCollectViewController(activity, R.layout.my_collect_view, true);
							navigationController.pushViewController(myCollectViewController);
							break;
						}
				        case 4:
				        {
				        	PreferenceSettingViewController preferenceSettingViewController = new PreferenceSettingViewController(activity, R.layout.preference_setting_view);
				        	navigationController.pushViewController(preferenceSettingViewController);
				        	break;
				        }
				        case 5:
				        {
				        	FeedbackViewController feedbackViewController = new FeedbackViewController(activity, R.layout.feedback_view);
				        	navigationController.pushViewController(feedbackViewController);
				        	break;
				        }
				        case 6:
				        {
				        	AboutTaltazaViewController aboutTaltazaViewController = new AboutTaltazaViewController(activity, R.layout.about_taltaza_view);
				        	navigationController.pushViewController(aboutTaltazaViewController);
				        	break;
				        }
				        case 7:
						{
							if (isShowPushWall)
							{
								pushWallOnclick();
							}
							break;
						}
				        
						}
					}
					else
					{
						// Logged-out rows: 0 opens login, 1 opens registration, 2 is the header
						// and has no case, and 6 exists only while the wall is shown.
						switch (position)
						{
						case 0:
						{
							// Logged out, the first row opens the favour-stock controller's modal
							// view instead of pushing a screen.
							activity.favourStockViewController.showModalView();
							break;
						}
						case 1:
						{
							RegisterGetActionCodeViewController getActionCodeViewController = new RegisterGetActionCodeViewController(activity, R.layout.register_get_action_code_view, 5000);
							navigationController.pushViewController(getActionCodeViewController);
							break;
						}
						case 3:
						{
							PreferenceSettingViewController preferenceSettingViewController = new PreferenceSettingViewController(activity, R.layout.preference_setting_view);
				        	navigationController.pushViewController(preferenceSettingViewController);
							break;
						}
						case 4:
						{
							FeedbackViewController feedbackViewController = new FeedbackViewController(activity, R.layout.feedback_view);
				        	navigationController.pushViewController(feedbackViewController);
				        	break;
						}
						case 5:
						{
							AboutTaltazaViewController aboutTaltazaViewController = new AboutTaltazaViewController(activity, R.layout.about_taltaza_view);
				        	navigationController.pushViewController(aboutTaltazaViewController);
				        	break;
						}
						case 6:
						{
							if (isShowPushWall)
							{
								pushWallOnclick();
							}
							break;
						}
						}
					}
				}
				
			}
			
			// Clears the unread badge both in the sliding bar and in this list. Zeroing
			// recommendationNum before notifyDataSetChanged makes showPushWall hide the list badge
			// when the row is bound again.
			private void pushWallOnclick()
			{
				activity.slidingBarViewController.redPoint.setVisibility(View.GONE);
				activity.recommendationNum = 0;
				activity.settingViewController.adapter.notifyDataSetChanged();
				RecommendationViewController recommendationViewController = RecommendationViewController.getRecommendationViewController(activity, R.layout.recommendation_view);
				navigationController.pushViewController(recommendationViewController);
			}
			
		});
		
		listview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// reports item clicks.
				settingViewTouched(event);
				
				return false;
			}
			
		});
		
	}
	
	// The recommendation wall entry is hidden unless the server reports recommendWallAndroid == 1
	public void getShowPushWall(JSONObject data, HashMap<String, Object> extraData) throws JSONException
	{
		// A null reply leaves isShowPushWall unchanged, so the recommendation row stays visible.
		if (data == null)
		{
			
		}
		else
		{
			// getInt throws JSONException if the key is missing or not numeric; the exception
			// leaves this method through its throws clause.
			int recommendWallAndroid = data.getInt("recommendWallAndroid");
			if(recommendWallAndroid == 1)
			{
				
			}
			else
			{
				isShowPushWall = false;
				// A cached reply arrives before the adapter exists; a later one changes the row count
				// of a list already shown.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	/**
	 * Sends /logout with the current login key. It must run before the stored user is replaced, as
	 * exitButtonOnclick does, or the key read here would no longer belong to the account.
	 */
	public void exitLogout()
	{
		final HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(activity).getUser().get("loginKey");
		params.put("loginKey", loginKey);
		CentModel.model("/logout", params, activity, this, "exitLogoutDate", false, 1, null);	
	}
	
	/**
	 * Reply handler named in exitLogout; the reply is ignored.
	 */
	public void exitLogoutDate(JSONObject data, HashMap<String, Object> extraData) throws JSONException
	{
	}
	
	


	
	/**
	 * Holds no row data of its own. Each row's content is derived at bind time from the position,
	 * the login state and isShowPushWall, so notifyDataSetChanged is all that is needed after any
	 * of these change.
	 */
	public class SettingViewAdaper extends BaseAdapter
	{
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView settingView = null;
		
		public SettingViewAdaper(HomeActivity activity, ListView settingView)
		{
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);
			
			this.settingView = settingView;
			
			
			// Attaching here means constructing the adapter is enough to fill the list.
			this.settingView.setAdapter(this);
		}
		

		

		/**
		 * Logged in: account, change password, my collection, header, preference, feedback, about,
		 * the optional recommendation row and the exit button give 9, or 8 without the wall.
		 * Logged out: login, register, header, preference, feedback, about and the optional
		 * recommendation row give 7 or 6.
		 */
		@Override
		public int getCount()
		{
			if (UserInfo.getUserInfo(activity).isLogin())
			{
				if (isShowPushWall)
				{
					return 9;
				}
				else
				{
					return 8;
				}
			}
			else
			{
				if (isShowPushWall)
				{
					return 7;
				}
				else
				{
					return 6;
				}
			}
		}

		/**
		 * Rows carry no item objects; callers get null here and id 0 for every position.
		 */
		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}
		
		/**
		 * Must equal the number of distinct values getItemViewType can return, or ListView cannot
		 * recycle rows by type.
		 */
		@Override
		public int getViewTypeCount()
		{

			return 3; 
		}
		
		/**
		 * When logged in, the exit button is the last row. For example, with the wall shown
		 * getCount is 9, so position 8 is buttonType; without the wall there are 8 rows and
		 * position 7 is the exit row. Logged-out lists have no buttonType row.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			int type = 0;
			if (UserInfo.getUserInfo(activity).isLogin())
			{

				if(isShowPushWall)
				{
					if (position == 8)
					{
						type = buttonType;
					}
					else if (position == 3)
					{
						type = halvType;
					}	
					else 
					{
						type = normalType;
					}
				}
				else
				{
					if (position == 7)
					{
						type = buttonType;
					}
					else if (position == 3)
					{
						type = halvType;
					}	
					else 
					{
						type = normalType;
					}
				}
			}
			else
			{
				if (position == 2)
				{
					type = halvType;
				}
				else
				{
					type = normalType;
				}
			}
	        return type;
	    }
		
		/**
		 * Empty tag for header rows, which have no views to bind.
		 */
		public class HeadLineViewTag
		{
			
		}
		
		/**
		 * Holds the views of a text row, found once at inflation so that recycled rows skip
		 * findViewById.
		 */
		public class ContentViewTag
		{
			public TextView content = null;
			public Button newButton = null;
			public TextView contentSign = null;
			public TextView redPointNum = null;
			public RelativeLayout recommendationPoint = null;
			public RelativeLayout background = null;
		}
		
		public class ExitViewTag
		{
			public Button exitButton = null;
		}
		
		
		/**
		 * On first use of a view type, inflates a row and stores a tag; for a recycled view of the
		 * same type, it reuses that view's tag. It then binds text, visibility and background by
		 * position. Each text-row branch sets the visibility of contentSign, newButton and
		 * recommendationPoint, because a recycled view can still carry the state of another
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ContentViewTag cviewTag = null;
			ExitViewTag eviewTag = null;
			int type = getItemViewType(position);
			try
			{
				
				if (convertView == null)
				{
				    
					switch (type)
					{
						case halvType:
						{
							
							HeadLineViewTag hviewTag = new HeadLineViewTag();
							convertView = inflater.inflate(R.layout.setting_head_view, null);
							convertView.setTag(hviewTag);
							break;
						}
						case normalType:
						{
							cviewTag = new ContentViewTag();
							convertView = inflater.inflate(R.layout.setting_content_cell, null);
							cviewTag.content = (TextView) convertView.findViewById(R.id.content_head);
							cviewTag.newButton = (Button) convertView.findViewById(R.id.newButton);
							cviewTag.contentSign = (TextView) convertView.findViewById(R.id.content_sign);
							cviewTag.contentSign.setText(R.string.arrow);
							cviewTag.redPointNum = (TextView) convertView.findViewById(R.id.redPointNum);
							cviewTag.recommendationPoint = (RelativeLayout) convertView.findViewById(R.id.recommendationPoint);
							cviewTag.background = (RelativeLayout) convertView.findViewById(R.id.background);
							convertView.setTag(cviewTag);
							break;
						}
						case buttonType:
						{
							eviewTag = new ExitViewTag();
				    		convertView = inflater.inflate(R.layout.setting_exit_user_cell, null);
							eviewTag.exitButton = (Button) convertView.findViewById(R.id.exit_user_button);
							convertView.setTag(eviewTag);
						    break;
						}
					}
				}
				else
				{
					switch (type)
					{
						case halvType:
						{
							HeadLineViewTag hviewTag = (HeadLineViewTag) convertView.getTag();
						    break;
						}
						case normalType:
						{
							cviewTag = (ContentViewTag) convertView.getTag();
							
						    break;
						}
						case buttonType:
						{
				    		eviewTag = (ExitViewTag) convertView.getTag();
						    break;
						}
					}
				}
				
				switch (type)
				{
					case halvType:
					{
						
						break;
					}
					case normalType:
					{
						if (UserInfo.getUserInfo(activity).isLogin())
						{
							switch (position)
							{
							     case 0:
								 {
					            	 cviewTag.content.setText("账号");
					            	 cviewTag.contentSign.setVisibility(View.VISIBLE);
					            	 cviewTag.newButton.setVisibility(View.GONE);
					            	 cviewTag.contentSign.setText(UserInfo.getUserInfo(activity).getUser().get("user"));
					            	 cviewTag.recommendationPoint.setVisibility(View.GONE);
					            	 cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_top);
					            	 break;
								 }
							     
							     case 1:
								 {
							    	 cviewTag.content.setText("修改密码");
							    	 cviewTag.newButton.setVisibility(View.GONE);
							    	 cviewTag.contentSign.setVisibility(View.VISIBLE);
					            	 cviewTag.contentSign.setText(R.string.arrow);
					            	 cviewTag.recommendationPoint.setVisibility(View.GONE);
					            	 cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_middle);
					            	 break;
								 }
								 
			            		case 2:
					            {
			            			cviewTag.content.setText("我的收藏");
						            cviewTag.contentSign.setVisibility(View.GONE);
		            				cviewTag.newButton.setVisibility(View.VISIBLE);
		            				cviewTag.recommendationPoint.setVisibility(View.GONE);
		            				cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
		            				
			            			break;
					            }
					            
					            case 4:
					            {
					            	preferenceSetting(cviewTag);
					            	break;
					            }
					            
					            case 5:
					            {
					            	adviceFeedback(cviewTag);
					            	break;
					            }
					            
					            case 6:
					            {
					            	aboutTaltaza(cviewTag);
					            	break;
					            }
					            
					            // Position 7 is normalType only while the wall is shown; otherwise
					            // it is the exit row and never reaches this switch.
					            case 7:
								{
								    if (isShowPushWall)
								    {
								    	showPushWall(cviewTag);
								    }
								    break;
								}
							}
						}
						else
						{
							switch (position)
							{
			            		case 0:
					            {
					            	 cviewTag.content.setText("登录");
					            	 cviewTag.contentSign.setVisibility(View.VISIBLE);
					            	 cviewTag.contentSign.setText(R.string.arrow);
					            	 cviewTag.newButton.setVisibility(View.GONE);
					            	 cviewTag.recommendationPoint.setVisibility(View.GONE);
					            	 cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_top);
					            	 break;
					            }
					            case 1:
					            {
					            	 cviewTag.content.setText("免费注册财库");
					            	 cviewTag.contentSign.setVisibility(View.VISIBLE);
					            	 cviewTag.contentSign.setText(R.string.arrow);
					            	 cviewTag.newButton.setVisibility(View.GONE);
					            	 cviewTag.recommendationPoint.setVisibility(View.GONE);
					            	 cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
					            	 
					            	 break;
					            }

					            case 3:
					            {
					            	preferenceSetting(cviewTag);
					            	break;
					            }

					            case 4:
					            {
					            	adviceFeedback(cviewTag);
					            	break;
					            }
					            
					            case 5:
					            {
					            	aboutTaltaza(cviewTag);
					            	break;
					            }
					            
					            case 6:
								{
								    if (isShowPushWall)
								    {
								    	showPushWall(cviewTag);
								    }
								    
								    break;
								}                                                              
							}
						}
			            break;
					}
					case buttonType:
					{
						// These position checks match the exit row from getItemViewType, so the
						// button is bound only there.
						if (isShowPushWall)
						{
							switch (position)
						    {
		            		case 8:
				            {
				            	exitButtonOnclick(eviewTag);
				            	
				            	break;
				            }
				            
						    }
						}
						else
						{
							switch (position)
						    {
		            		case 7:
				            {
				            	exitButtonOnclick(eviewTag);
				            	
				            	break;
				            }
				            
						    }
						}
			    		
			            break;
					}
				}
			}
			catch(Exception e)
			{
				// Any exception during binding is logged, and the row is returned as it stands.
				Log.v("sitting view getView method exception:", String.valueOf(e));
			}
									    
				
			
			
			return convertView;
		}
		
		
		private void preferenceSetting(ContentViewTag cviewTag)
		{
			cviewTag.content.setText("系统偏好设置");
        	cviewTag.contentSign.setVisibility(View.VISIBLE);
        	cviewTag.contentSign.setText(R.string.arrow);
        	cviewTag.newButton.setVisibility(View.GONE);
        	cviewTag.recommendationPoint.setVisibility(View.GONE);
        	// Preference opens the second group after the header, hence the top background.
        	cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_top);
		}
		
		private void adviceFeedback(ContentViewTag cviewTag)
		{
			cviewTag.content.setText("意见反馈");
        	cviewTag.contentSign.setVisibility(View.VISIBLE);
        	cviewTag.contentSign.setText(R.string.arrow);
        	cviewTag.newButton.setVisibility(View.GONE);
        	cviewTag.recommendationPoint.setVisibility(View.GONE);
        	cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_middle);
		}
		
		private void aboutTaltaza(ContentViewTag cviewTag)
		{
			cviewTag.content.setText("关于财库");
			cviewTag.newButton.setVisibility(View.GONE);
        	cviewTag.contentSign.setVisibility(View.VISIBLE);
        	cviewTag.contentSign.setText(R.string.arrow);
        	cviewTag.recommendationPoint.setVisibility(View.GONE);
        	// About is the last row of its group when the wall is hidden, so it takes the bottom
        	// background then.
        	if (isShowPushWall)
            {
        		cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_middle);
            }
            else
            {
            	cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
            }
		}
		
		private void showPushWall(ContentViewTag cviewTag)
		{
			cviewTag.content.setText("应用推荐");
        	cviewTag.contentSign.setVisibility(View.VISIBLE);
        	cviewTag.contentSign.setText(R.string.arrow);
        	cviewTag.newButton.setVisibility(View.GONE);
        	cviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
        	
        	// The badge shows the unread count: recommendationNum 3 shows "3", and zero or less
        	// hides it.
        	if (activity.recommendationNum > 0)
    	    {
    	    	cviewTag.redPointNum.setText(String.valueOf(activity.recommendationNum));
    	    	cviewTag.recommendationPoint.setVisibility(View.VISIBLE);
    	    }
    	    else
    	    {
    	    	cviewTag.recommendationPoint.setVisibility(View.GONE);
    	    }
		}
		
		
		private void exitButtonOnclick(ExitViewTag eviewTag)
		{
	    	eviewTag.exitButton.setText("退出账号");
	    	// A new listener replaces the previous one each time the row is bound.
	    	eviewTag.exitButton.setOnClickListener(new View.OnClickListener()
			{
	  			
	    		@Override
 	          	public void onClick(View v) 
				{
	    			
	    			// The service is renamed to the device MAC address and restarted before the
	    			// account is dropped.
	    			ServiceManager serviceManager = ServiceManager.getServiceManager(activity, CentUtils.Utils.getLocalMacAddress(activity));
			        serviceManager.updateUserName(CentUtils.Utils.getLocalMacAddress(activity));
			        serviceManager.setNotificationIcon(R.drawable.logo32);
			        serviceManager.startService();
	     			
	     			// Must come before putUser, because exitLogout reads the login key from the
	     			// stored user.
	     			exitLogout();

	    			UserInfo.getUserInfo(activity).putUser("", "", "");
	    			
					activity.favourStockViewController.downLoadData("favour");
	 			    // The adapter now counts rows for a logged-out user; with the wall shown, 9
	 			    // rows become 7.
	 			    adapter.notifyDataSetChanged();
	 			    activity.slidingBarViewController.ifShowMyTaltaza();
				}
			});	
		}
	}
	
	// A mostly horizontal swipe on the list opens or closes the sliding bar
	public void settingViewTouched(MotionEvent event)
	{
		int action = event.getAction();
		
		switch(action)
		{
		    case MotionEvent.ACTION_DOWN:
			{
				startPointX = event.getX();
				startPointY = event.getY();
				break;
			}
			// Each MOVE is compared with the DOWN point, not with the previous MOVE, so one swipe
			// can call showSlidingBar or hideSlidingBar many times. Example: DOWN at (100,200) and
			// a MOVE to (115,205) give dx 15 and dy 5. That is under 20 vertically and over 10 to
			// the right, so the bar is shown. A MOVE to (115,230) does nothing.
			case MotionEvent.ACTION_MOVE:
			{
				float motionX = event.getX() - startPointX;
				float motionY = event.getY() - startPointY;
				if (Math.abs(motionY) < 20)
				{
					if (motionX > 10)
					{
						activity.showSlidingBar(0);
					}
					else if (motionX < -10)
					{
						activity.hideSlidingBar(0);
					}
				}
				else
				{
					
				}
				

			}
		}
		
	}
	
}
