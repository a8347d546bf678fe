/*
 * Lets the user choose a search suggestion or a saved draft and return it to the calling screen as
 * an activity result. The intent's url extra picks the mode: "/draft" lists drafts read from
 * shared preferences, and any other url is a server endpoint queried with the typed text. In
 * search mode, text edits are debounced by 500 ms before searchData posts to url, and searchResult
 * fills resultList with formatted tags. The first non-empty result is kept in oldResultList and
 * shown again whenever the box is cleared. In draft mode, oldResultList holds the sorted draft
 * times and resultList the texts at the same indexes, and the adapter reads both.
 */
package com.taltaza.wbAbout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.SharedPreferencesHandler;
import com.ixrarix.peanut.SmartActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchAboutWbActivity extends SmartActivity{
	/**
	 * Rows currently shown; the adapter's list points either at this or at oldResultList.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Search mode: snapshot of the first non-empty result, restored when the box is empty. Draft
	 * mode: draft time keys, index-aligned with resultList.
	 */
	private ArrayList<String> oldResultList = new ArrayList<String>();
	public EditText searchTextEditView = null;
	private ListView listView = null;
	public SearchAboutWbAdaper adapter = null;
	public SearchAboutWbActivity self = this;
	private ImageView editImage = null;
	Handler handler = new Handler();
	private String url = "";//用来判断搜索的类型，人，事，物
	private boolean showDraft = false;	//是否为草稿箱列表
	private boolean showRemove = false;	//草稿箱的列表是否显示移除按钮
	private Button backButton = null;
	private TextView editText = null;
	
	/**
	 * Runs 500 ms after the last edit; it checks the text again because clearing the box does not
	 * cancel a run already posted.
	 */
	Runnable runnable = new Runnable() {

        @Override
        public void run() {
        	if (!searchTextEditView.getText().toString().isEmpty()){
        		searchData();
        	} else {
        		adapter.list = oldResultList;
    			adapter.notifyDataSetChanged();
        	}
        }
    };
    
    /**
     * Posts the login key and the current text as tag to the url endpoint; onCreate calls it once
     * with empty text, and that reply, if it has entries, becomes oldResultList.
     */
    public void searchData(){    	
	    HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(self).getUser().get("loginKey");
		params.put("loginKey", loginKey);	
		params.put("tag", searchTextEditView.getText().toString());		
		CentModel.model(url, params, self, this, "searchResult", true, 3, null);
    }
    public void searchResult(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {    	
    	if (jsonData != null) {
			int state  = jsonData.getInt("state");
			String key;
			String listStr = "list";
			switch(state){
			case 100:
				resultList.clear();
				
				if (url.equals("/search")) {
					key = "stock_name";
					listStr = "stockList";
				} else if (url.equals("/searchTopic")) {
					key = "topic";
				} else {
					key = "nickname";
				}
				
				JSONArray list = jsonData.getJSONArray(listStr);
				JSONObject result = null;
				for (int i = 0; i < list.length(); i++) {
					result = (JSONObject) list.get(i);
					String value = result.getString(key);
					if (value != null && !value.equals("")) {
						if (url.equals("/searchMention")) {
							resultList.add("@" + value);
						} else {
							resultList.add( "#" + value + "#");
						}
					}
				}
				adapter.list = resultList;
				// Only the first reply with entries is snapshotted, and it is cloned because
				// resultList is cleared and refilled on every reply; an empty first reply leaves
				// the size at zero, so the next one is taken.
				if (oldResultList.size() <= 0) {
					oldResultList = (ArrayList<String>) resultList.clone();
				}
				adapter.notifyDataSetChanged();
			    break;
			
			// State 200 and a null reply show the same toast; state 300 also opens the login
			// modal.
			case 200:
				Toast.makeText(self, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				Toast.makeText(self, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				self.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				break;
			default:
				break;
			
			}
    	} else {    		
			Toast.makeText(self, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
    }
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_about_wb_view);
		backButton = (Button) findViewById(R.id.back_button);
		searchTextEditView = (EditText) findViewById(R.id.searchEditText);
		listView = (ListView) findViewById(R.id.searchResultListView);
		TextView title = (TextView) findViewById(R.id.view_title);
		editImage = (ImageView) findViewById(R.id.view_edit_image);
		editText = (TextView) findViewById(R.id.view_edit);
		Intent intent = getIntent();
		// The caller must supply a url extra; "/draft" selects draft mode and anything else is
		// used as the search endpoint.
		url = intent.getExtras().getString("url");
		if (url.equals("/draft")) {
			title.setText("草稿箱");
			showDraft = true;
			editImage.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			searchTextEditView.setVisibility(View.GONE);
			// Drafts load before the adapter is built; the two-list constructor keeps references
			// to both lists, and later reloads refill those same lists, so the adapter sees them.
			getDraftData();
			adapter = new SearchAboutWbAdaper(resultList, oldResultList, listView);
		} else {
			title.setText("搜索");
			showDraft = false;
			editImage.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			searchTextEditView.setVisibility(View.VISIBLE);
			// The adapter exists before searchData is called, so the reply can set adapter.list.
			adapter = new SearchAboutWbAdaper(resultList, listView);
			searchData();
		}  
		
		
		allEvent();
		
	}
	/**
	 * Reads the "times" set, sorts the times as strings in ascending order, and keeps only times
	 * whose stored text is non-empty; e.g. times {t2, t1} with t1 mapped to "hi" and t2 to ""
	 * leave oldResultList [t1] and resultList ["hi"].
	 */
	private void getDraftData() {
		oldResultList.clear();
		resultList.clear();
		SharedPreferences sharedPrefs = self.getSharedPreferences("new_draft_preferences", Context.MODE_PRIVATE);
		Set<String> times = SharedPreferencesHandler.getStringSet(sharedPrefs, "times", new HashSet<String>());
		Iterator it = times.iterator();
		while (it.hasNext()) {
			oldResultList.add( (String) it.next());
		}
		Collections.sort(oldResultList);	//对保存的草稿进行排序，以时间排序
		//排序后得到的时间，用时间键值找出草稿结果
		for (int i = 0; i < oldResultList.size(); i++) {
			String value = "";			
			// A missing key yields the default "", so it is dropped like an empty draft.
			value = sharedPrefs.getString(oldResultList.get(i), value);
			if (value != null && !value.equals("")) {
				resultList.add(value);
			} else {
				oldResultList.remove(i--);	// a time without text is no row, so times and texts stay paired
			}
		}
	}
	private void allEvent(){
		searchTextEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// 输入框文字改变的时候调用
				if (!searchTextEditView.getText().toString().isEmpty()){
					// Dropping the pending run first means only the last edit within 500 ms sends
					// a request.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 500);
				} else {
					// A cleared box restores the snapshot at once, without a request.
					adapter.list = oldResultList;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 改变之前调用 				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 文字改变的时候调用
				
			}
		});
		self.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns code 30 with no data; a picked row returns 20 in search mode or 70
				// in draft mode.
				setResult(30,null);
				finishSmartActivity();
			}
		});
		// Each touch event toggles remove mode, flips the label between its two captions, and
		// redraws the rows so their remove buttons show or hide.
		editImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (showRemove) {
					showRemove = false;	
					editText.setText("编辑");
				} else {
					showRemove = true;
					editText.setText("完成");
				}
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}
	/**
	 * Deletes one draft: it drops the time from the "times" set, removes the text stored under
	 * that time key, writes the set back, and commits synchronously. The loop breaks right after
	 * the match, so the iterator is not advanced after the set has been changed.
	 */
	private void removeDraft(String time) {
		SharedPreferences sharedPrefs = self.getSharedPreferences("new_draft_preferences", Context.MODE_PRIVATE);
		Set<String> times = SharedPreferencesHandler.getStringSet(sharedPrefs, "times", new HashSet<String>());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		Iterator iter = times.iterator();	//这是移除时间描述的集合
		while (iter.hasNext()) {
			String value = (String) iter.next();
			if (value.equals(time)) {
				times.remove(value);
				editor.remove(value);
				break;
			}
		}
		SharedPreferencesHandler.putStringSet(editor, "times", times);	//移除时间描述
		editor.commit();
	}
	
	/**
	 * Both constructors attach this adapter to the ListView and set its row-click handler: the
	 * search one returns the tapped text, and the draft one returns the draft text and deletes
	 * that draft.
	 */
	public class SearchAboutWbAdaper extends BaseAdapter{
		private LayoutInflater inflater = null;
		private ArrayList<String> list = new ArrayList<String>();		
		private ArrayList<String> oldList = new ArrayList<String>();		
		private ListView searchView = null;
		public SearchAboutWbAdaper(ArrayList<String> List, ListView searchView){
			inflater = LayoutInflater.from(self);
			list = List;
			this.searchView = searchView;
			this.searchView.setAdapter(this);
			searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {				
					Intent data = new Intent();				
					if (url.equals("/searchMention")) {
						// Mentions are returned with a trailing space appended.
						data.putExtra("result", list.get(position) + " ");
					} else {
						data.putExtra("result", list.get(position));
					}
					
					setResult(20, data);
					finishSmartActivity();
				}
			});			
		}
		
		public SearchAboutWbAdaper(ArrayList<String> List, ArrayList<String> oldList, ListView searchView){
			inflater = LayoutInflater.from(self);
			list = List;
			this.oldList = oldList;
			this.searchView = searchView;
			this.searchView.setAdapter(this);
			searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {				
					// The draft is removed from storage before its text is returned with code 70;
					// position indexes both oldResultList and resultList.
					removeDraft(oldResultList.get(position));
					Intent data = new Intent();				
					data.putExtra("result", resultList.get(position));					
					setResult(70, data);
					finishSmartActivity();
				}
			});			
		}
		@Override
		public int getCount() {
			// A null list shows zero rows.
			return (list == null) ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled through ViewTag; the remove button starts hidden, and the time
			// label's visibility is set from showDraft only when the row is inflated.
			String result = list.get(position);
			final int idx = position;
			ViewTag viewTag = null;
			try {

				if (convertView == null) {
					viewTag = new ViewTag();					
					convertView = inflater.inflate(R.layout.search_about_wb_string_cell, null);					
					viewTag.removeDraft = (Button) convertView.findViewById(R.id.removeButton);
					viewTag.infoString = (TextView) convertView.findViewById(R.id.search_about_wb_string);
					viewTag.timeString = (TextView) convertView.findViewById(R.id.search_about_time_string);
					viewTag.removeDraft.setVisibility(View.GONE);
					if (showDraft) {
						viewTag.timeString.setVisibility(View.VISIBLE);
					} else {
						viewTag.timeString.setVisibility(View.GONE);
					}
					
					convertView.setTag(viewTag);			
				} else {
					viewTag = (ViewTag) convertView.getTag();
				}
			} catch (Exception e) {
				Log.v("SearchAboutWbAdaper view getView  method exception:", String.valueOf(e));
			}
			
			try {
				if (showDraft) {
					// Draft rows show the time from oldList at the same position; in remove mode
					// the time goes through indexSubString with 6 instead of being shown in full.
					String time = oldList.get(position);
					if (showRemove) {
						viewTag.removeDraft.setVisibility(View.VISIBLE);
						viewTag.timeString.setText(CentUtils.Utils.indexSubString(6, time));
					} else {
						viewTag.removeDraft.setVisibility(View.GONE);
						viewTag.timeString.setText(time);
					}
					
					viewTag.infoString.setText(CentUtils.Utils.indexSubString(8, result));
				} else {
					viewTag.infoString.setText(CentUtils.Utils.indexSubString(13, result));
				}
			} catch (Exception e) {
				Log.v("SearchAboutWbAdaper data getView method exception:", String.valueOf(e));
				e.printStackTrace();
			}
			
			// Deletes this row's draft, refills both lists in place from storage, and redraws; idx
			// is the final copy of position that the listener needs.
			viewTag.removeDraft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDraft(oldResultList.get(idx));
					getDraftData();	//重新搜索本地草稿箱
					adapter.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		/**
		 * Caches a row's three views on the recycled row view so they are looked up only once.
		 */
		public class ViewTag{
			public Button removeDraft = null;
			public TextView infoString = null;
			public TextView timeString = null;
		}
	}	
}
