/*
 * Builds a three-row settings list with a cache-expiry row that opens a minute picker, a
 * clear-cache row, and a push-notification toggle row. The outer controller wires the back button
 * and list touch handling, then creates the inner adapter, whose constructor attaches itself to
 * the list and installs the row-click handler. The picker writes the chosen minutes to CentCache
 * and the activity and stores the label in the shared curTime field. getView reads curTime to
 * render row 0 once the confirm button calls notifyDataSetChanged. The toggle saves its state
 * under the "push" key of the "setting" preferences and starts or stops a ServiceManager.
 */
package com.taltaza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elderen.ServiceManager;
import com.ixrarix.peanut.CentCache;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

/*
 * PreferenceSettingViewController setting view controller
 * Preference Setting
 */
public class PreferenceSettingViewController extends ViewController
{
    /**
     * View-type ids returned by getItemViewType; ListView requires them to lie between 0 and
     * getViewTypeCount()-1 (here 0 and 1) so it can recycle rows per type.
     */
    private static final int normalType = 0;//头条的type
    private static final int messageType = 1;//消息的type
    
    private HomeActivity homeActivity = null;//homeActivity
    private Button backButton = null;//back button
    
    private ListView listview = null;//偏好设置listview
    public PreferenceViewAdaper adapter = null;//偏好界面的adapter
    
    /**
     * Assigned in getView when row 2 is bound and then used by the toggle listener to write the
     * push flag; it stays null until that row is first shown.
     */
    private SharedPreferences sp = null;//获取消息推送状态记录的sp;
    /**
     * Cache expiry in minutes, read from the activity; the picker uses time-1 as the preselected
     * index, so values 1 to 3 map onto its three choices.
     */
    private int time;//缓存时间(min)
    /**
     * Label shown in row 0, made of the minute count and the minutes suffix; the picker rewrites
     * it before the list is refreshed.
     */
    private String curTime;//提示语中的当前时间显示
    public PreferenceSettingViewController (HomeActivity activity, int sourceID)
    {
        super(activity, sourceID);
        homeActivity = activity;
        
        // Seed the label from the stored cache time so row 0 shows it on first render, before any
        // picker choice.
        time = homeActivity.getCacheTime();
        curTime = time + "分钟";
        
        backButton = (Button)mFindViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Pops this controller off the navigation stack without passing a result.
                navigationController.popViewController(null);
            }
        });
        
        listview = (ListView)mFindViewById(R.id.preferenceListView);
        listview.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                CentUtils.Utils.thisViewOnTouch(homeActivity, event);
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // receives item clicks after the shared touch handler runs.
                return false;
            }
        });
        // The adapter constructor binds itself to listview, so no setAdapter call is needed here;
        // the public field lets the dialog's confirm handler refresh the list.
        adapter = new PreferenceViewAdaper(homeActivity, listview);//preference的adapter
    }
    /**
     * Adapter for three fixed rows: positions 0 and 1 use the text-and-time cell, position 2 the
     * cell with a toggle. Item objects and ids are not provided, so click handling and binding
     * rely only on the position.
     */
    public class PreferenceViewAdaper extends BaseAdapter
    {
        private HomeActivity activity = null;
        private LayoutInflater inflater = null;
        private ListView preferenceView = null;
        
        public PreferenceViewAdaper(HomeActivity activityFather, ListView preferencelistview)
        {
            activity = activityFather;
            inflater = LayoutInflater.from(activity);
            preferenceView = preferencelistview;
            // Setting the adapter inside the constructor means creating an instance is enough to
            // populate the list.
            preferenceView.setAdapter(this);
            preferenceView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                        long arg3)
                {
                    // Dispatch by row position: 0 opens the cache-time picker, 1 clears the cache
                    // and shows a success toast, and row 2 has no click action because its toggle
                    // handles input.
                    switch(arg2)
                    {
                        case 0:
                            createAlertDialog();
                            break;
                        case 1:
                            CentCache.getCentCache().cleanCache();
                            Toast.makeText(homeActivity, "清理缓存成功!", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        
        /**
         * Shows a single-choice dialog of 1, 2 and 3 minutes. Each selection takes effect at once,
         * and the confirm button only refreshes the list and closes the dialog.
         */
        public void createAlertDialog()
        {
            // Re-read so the preselected index reflects the latest saved value; for example, a
            // stored 3 checks index 2.
            time = homeActivity.getCacheTime();
            // 以下是选择缓存时间的AlertDialog框。
            new AlertDialog.Builder(activity)
            .setTitle("请选择")
            .setSingleChoiceItems(
                    new String[] { "1分钟","2分钟","3分钟" }, time-1,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            // Minutes, e.g. index 1 gives 2 minutes for both the cache and the
                            // activity.
                            int cacheTime = which+1;
                            // The label changes here, but row 0 only redraws when confirm calls
                            // notifyDataSetChanged.
                            curTime = (which+1) + "分钟";
                            CentCache.getCentCache().setCacheTime(cacheTime);
                            activity.setCacheTime(which+1);
                        }
                    })
             .setNegativeButton("确认", new DialogInterface.OnClickListener()
             {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Refreshing makes getView rebind row 0 with the new curTime label before the
                    // dialog closes.
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }).show();
        }
        /* 
         * 总行数
         */
        public int getCount()
        {
            // Fixed row count; getItemViewType and getView handle positions 0 to 2 only.
            return 3;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position)
        {
            return null;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return 0;
        }
        /*
         * cell类型数
         */
        public int getViewTypeCount()
        {
            return 2;// 以上设置头条和消息两类cell
        }
        /*
         * 对以上设置的类型进行实现
         */
        public int getItemViewType(int position)
        {
            // Positions 0 and 1 share the text-and-time layout, and every later position, here
            // only 2, gets the toggle layout.
            if(position < 2)
            {
                return normalType;
            }
            return messageType;
        }
        /**
         * View holder for the text-and-time cell, stored as the row view's tag so recycled rows
         * skip the findViewById lookups.
         */
        public class NormalViewTag
        {
            public TextView headLine = null;
            public TextView explain = null;
            public TextView time = null;
            public RelativeLayout background = null;
        }
        /**
         * View holder for the toggle cell, stored the same way as the normal holder.
         */
        public class MessageViewTag
        {
            public TextView headLine = null;
            public ToggleButton toggle_button = null;
            public RelativeLayout background = null;
        }
        
        /* 列表view
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only the holder matching the row type is filled; the other stays null through
            // binding.
            NormalViewTag nviewTag = null;
            MessageViewTag mviewTag = null;
            // 取得当前cell类型
            int type = getItemViewType(position);
            // A null convertView means no recycled row is available, so a fresh layout is inflated
            // and its holder attached as tag; otherwise the holder is read back from the tag.
            if(convertView == null)
            {// 为空则根据类型载入新的cell
                switch (type)
                {
                    case normalType:
                        try
                        {
                            nviewTag = new NormalViewTag();
                            // Inflated with a null parent, so the view is not attached to the list
                            // here; the ListView adds it after getView returns.
                            convertView = inflater.inflate(R.layout.preference_normal_cell, null);
                            nviewTag.headLine = (TextView)convertView.findViewById(R.id.headline);
                            nviewTag.explain = (TextView)convertView.findViewById(R.id.explain);
                            nviewTag.time = (TextView)convertView.findViewById(R.id.time);
                            nviewTag.background = (RelativeLayout)convertView.findViewById(R.id.background);
                            convertView.setTag(nviewTag);//加tag更改文本内容时候会用到
                        }
                        catch (Exception e)
                        {
                            Log.v("sitting view getView method exception:", e+"");
                            // Returns whatever view exists so far and skips content binding.
                            return convertView;
                        }
                        break;
                    case messageType:
                        try
                        {
                            mviewTag = new MessageViewTag();
                            convertView = inflater.inflate(R.layout.preference_messge_cell, null);
                            mviewTag.headLine = (TextView)convertView.findViewById(R.id.headline);
                            mviewTag.toggle_button = (ToggleButton)convertView.findViewById(R.id.togglebutton);
                            mviewTag.background = (RelativeLayout)convertView.findViewById(R.id.background);
                            convertView.setTag(mviewTag);//加tag更改文本内容时候会用到
                        }
                        catch (Exception e)
                        {
                            Log.v("sitting view getView method exception:", e+"");
                            return convertView;
                        }
                        break;
                    default:
                        break;
                }
            }
            else
            {// 否则直接取出复用view的tag
                switch (type)
                {
                    case normalType:
                        try
                        {
                            // The cast holds because ListView only passes back views of the same
                            // type, which getViewTypeCount and getItemViewType keep consistent.
                            nviewTag = (NormalViewTag)convertView.getTag();
                        }
                        catch (Exception e)
                        {
                            Log.v("sitting view getView method exception:", e+"");
                            return convertView;
                        }
                        break;
                    case messageType:
                        try
                        {
                            mviewTag = (MessageViewTag)convertView.getTag();
                        }
                        catch (Exception e)
                        {
                            Log.v("sitting view getView method exception:", e+"");
                            return convertView;
                        }
                        break;
                    default:
                        break;
                }

            }
            // 依据列表view做不同cell视图内容的实现了
            switch (type)
            {
                case normalType:
                    switch (position)
                    {
                        case 0:
                            try
                            {
                                nviewTag.headLine.setText("设置缓存");
                                nviewTag.explain.setText("设置缓存数据过期时间");
                                // Rows 0 and 1 can swap recycled views, so the time label's
                                // visibility is set explicitly for each of them.
                                nviewTag.time.setVisibility(View.VISIBLE);
                                nviewTag.time.setText(curTime);
                                // Top, middle and bottom backgrounds give the three rows a grouped
                                // appearance.
                                nviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_top);
                            }
                            catch (Exception e)
                            {
                                Log.v("sitting view getView method exception:", e+"");
                            }
                            break;
                        case 1:
                            try
                            {
                                nviewTag.headLine.setText("清理缓存");
                                nviewTag.explain.setText("点击清理数据缓存");
                                // Hides the time label that a view recycled from row 0 may still
                                // show.
                                nviewTag.time.setVisibility(View.GONE);
                                nviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_middle);
                            }
                            catch (Exception e)
                            {
                                Log.v("sitting view getView method exception:", e+"");
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                case messageType:
                    try
                    {
                        switch (position)
                        {
                            case 2:
                                mviewTag.headLine.setText("消息推送");
                                // The preference file is opened on each bind of row 2; push
                                // defaults to true when it was never saved.
                                sp = homeActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                                final boolean is_push = sp.getBoolean("push", true);//读取是否进行消息推送
                                mviewTag.toggle_button.setChecked(is_push);
                                mviewTag.toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                {
                                    public void onCheckedChanged(CompoundButton buttonView,
                                            boolean isChecked)
                                    {
                                        // A non-empty loginKey is passed to ServiceManager;
                                        // without one, the value from
                                        // CentUtils.Utils.getLocalMacAddress is passed instead.
                                        String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                                        ServiceManager serviceManager;
                                        if(loginKey != null && !loginKey.equals(""))//判断是否登录，选择不同的推送标识
                                        {
                                            serviceManager = ServiceManager.getServiceManager(homeActivity, loginKey);
                                        }
                                        else
                                        {
                                            serviceManager = ServiceManager.getServiceManager(homeActivity, CentUtils.Utils.getLocalMacAddress(homeActivity));
                                        }
                                        SharedPreferences.Editor editor = sp.edit();
                                        // In both branches the flag is committed before the
                                        // service call. Turning push on also sets the notification
                                        // icon before startService.
                                        if(isChecked == true)
                                        {
                                            serviceManager.setNotificationIcon(R.drawable.logo32);
                                            editor.putBoolean("push", true);
                                            editor.commit();
                                            serviceManager.startService();
                                        }
                                        else
                                        {
                                            editor.putBoolean("push", false);
                                            editor.commit();
                                            serviceManager.stopService();
                                        }
                                    }
                                });
                                mviewTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
                                break;
                            default:
                                break;
                        }

                    }
                    catch (Exception e)
                    {
                        Log.v("sitting view getView method exception:", e+"");
                    }
                    break;
                default:
                    break;
            }
            // Returns the bound view; a position outside 0 to 2 gets its layout without any
            // content set.
            return convertView;
        }
    }
}
