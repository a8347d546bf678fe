/*
 * Runs the stock search screen: a custom keyboard edits the search field, and each pause in typing
 * sends a /search request whose reply fills the result list. Choosing a row, or pressing done when
 * the last search returned exactly one stock, adds that stock to the activity's search history and
 * requests /stockDetail. That reply pops this screen and then opens the detail view. Voice input
 * builds up recognized text, writes it into the same field so it flows through the same search,
 * and uses a dialog for volume, errors and retry. The flags isSearchByVoice and isVoiceError,
 * together with the shared dialogBuilder and dialog, link the recognizer callbacks, setVoiceButton
 * and the search reply.
 */
package com.taltaza;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.MyDialog;
import com.ixrarix.peanut.SearchKeyboard;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSearchViewController extends ViewController
							implements SearchKeyboard.searchKeyFunction{
	
	public HomeActivity homeActivity = null;
	public EditText searchTextEditView = null;
	private ListView listView = null;
	public SearchViewAdaper adapter = null;
	public SearchKeyboard searchKeyboard = null;
	/**
	 * Set when a detail request goes out and cleared when a successful reply is handled;
	 * receiveStockDetailData ignores any reply while it is null.
	 */
	private String requestingCode = null;
	private String stockCode = null;
	/**
	 * Recognized text built up across partial results; it is reset both on the voice button click
	 * and at the start of speech.
	 */
	private String vocieText = "";
	Handler handler = new Handler();
	private MyDialog dialog = null;
	private MyDialog.Builder dialogBuilder = null;
	private SpeechRecognizer recognizer = null;
	/**
	 * Set once voice text is placed in the field, so an empty search result is reported inside the
	 * voice dialog instead of as a toast.
	 */
	private boolean isSearchByVoice = false;
	/**
	 * True after an error or a retry tap; it makes onBeginOfSpeech reuse the existing dialog
	 * instead of building a new one.
	 */
	private boolean isVoiceError = false;
	/**
	 * Layout codes for setVoiceButton: 1 gives a cancel and a retry button, 0 gives a cancel
	 * button only.
	 */
	private int voiceErrorButtonShow = 1; 
	private int voiceButtonShow = 0;
	/**
	 * The only match of the latest successful search, used by doneButtonReturn; it is cleared on
	 * push and on every state-100 search reply.
	 */
	private JSONObject onlyOneStock = null;
	
	// 线程，检测是否进行输入并减少请求的次数，在键盘输入有所停顿时才进行请求
	Runnable runnable = new Runnable(){
        @Override
        public void run() {
        	// The text is checked again because clearing the field does not remove a runnable that
        	// is already posted, so it may still fire after the field was emptied.
        	if (searchTextEditView.getText().toString().isEmpty()) {
        		adapter.stockList = null;
        		adapter.notifyDataSetChanged();
        	}
        	else {
        		requestStockList();
        	}
        }
	};
	
	// 语音返回
	private RecognizerListener mRecoListenner = new RecognizerListener() {
		
		// 音量的改变
		@Override
		public void onVolumeChanged(int volume) {
			// Volume is mapped to six images in steps of six: 1–6 gives voice01, 7–12 voice02,
			// 13–18 voice03, 19–24 voice04, 25 and above voice05, and 0 or less voice00. For
			// example, volume 15 shows voice03.
			if (volume > 0 && volume < 7) {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice01);
			} else if (volume >= 7 && volume < 13) {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice02);
			} else if (volume >= 13 && volume < 19) {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice03);
			} else if (volume >= 19 && volume < 25 ) {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice04);
			} else if (volume >= 25 ) {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice05);
			} else {
				dialogBuilder.setVoiceBackGroud(R.drawable.voice00);
			}
		}
		@Override
		// 语音初始化
		public void onBeginOfSpeech() {
			searchTextEditView.setText("");
			vocieText="";
			Toast.makeText(homeActivity, "开始说话", Toast.LENGTH_SHORT).show();
			// After an error or retry the dialog already exists, so only its buttons and content
			// view are switched back.
			if(isVoiceError) {
				// 不是第一次
				setVoiceButton(voiceButtonShow);
				dialogBuilder.changeContentView();
				isVoiceError=false;
			} else {
				// 第一次弹出
				dialogBuilder = new MyDialog.Builder(homeActivity);
				setVoiceButton(voiceButtonShow);
				 dialog = dialogBuilder.create();
				dialogBuilder.changeContentView();
				dialog.setCanceledOnTouchOutside(false);	// 控制点击空白区间不抛出		
				dialog.show();
				}
		}
		@Override
		public void onEvent(int arg0, int arg1, int arg2, String arg3) {
		}
		// 识别后或超时
		@Override
		public void onEndOfSpeech() {
			Toast.makeText(homeActivity, "已结束", Toast.LENGTH_SHORT).show();
			// Setting the field text fires the TextWatcher, which starts the debounced search;
			// isSearchByVoice lets receiveSearchData report an empty result inside the dialog.
			if(!vocieText.isEmpty()) {
				searchTextEditView.setText(vocieText);
				isSearchByVoice = true;
			}else {
				// With no recognized text, listening is stopped and the dialog switches to its
				// error view with cancel and retry buttons.
				recognizer.cancel();
				setVoiceButton(voiceErrorButtonShow);
				dialogBuilder.changeErrorContentView("您好像没有说话哦");
			}
		}
		// 语音回传，回传识别的内容
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// Each partial result is appended; when the last one arrives, the session is finished
			// by calling onEndOfSpeech directly.
			vocieText += text;
			if(isLast) {
				mRecoListenner.onEndOfSpeech();
			}
		}
		@Override
		public void onError(SpeechError error) {
			Toast.makeText(homeActivity, String.valueOf(error), Toast.LENGTH_SHORT).show();
			String errorstr = String.valueOf(error);
			recognizer.cancel();
			isVoiceError = true;
			// An error can arrive before onBeginOfSpeech has built the dialog, so the builder and
			// dialog are created here if they are missing.
			if(dialogBuilder==null) {
				dialogBuilder = new MyDialog.Builder(homeActivity);
			}
			setVoiceButton(voiceErrorButtonShow);
			if(dialog==null) {
				dialog = dialogBuilder.create();
			}
			// The error text is checked for one fixed code to choose between two messages; every
			// other error shows the network message.
			if(errorstr.indexOf("10118") != -1) {
				dialogBuilder.changeErrorContentView("您好像没有说话哦");
			} else {
				dialogBuilder.changeErrorContentView("网络连接发生异常");
			}
			dialog.setCanceledOnTouchOutside(false);	// 控制点击空白区间不抛出		
			dialog.show();
		}
		
	};
	// 登录
	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onData(byte[] arg0) {
		}
		
		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}
		@Override
		public void onCompleted(SpeechError arg0) {
			// The login callback reacts only to failure; success is silent.
			if (null != arg0){
				Toast.makeText(homeActivity, "讯飞登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private Context ctx;
	
	/**
	 * Binds the views, sets up input suppression, logs in to the speech service, configures the
	 * recognizer and attaches the listeners. The custom keyboard is not created here; it is built
	 * later in showKeyboard.
	 */
	public StockSearchViewController(HomeActivity activity,int sourceID ) {
		super(activity,sourceID);
		homeActivity = activity;
		Button backButton = (Button) mFindViewById(R.id.back_button);
		TextView title = (TextView) mFindViewById(R.id.view_title);
		title.setText("股票搜索");
		Button voiceButton = (Button) mFindViewById(R.id.voice_button);	
		this.searchTextEditView = (EditText) mFindViewById(R.id.searchEditText);
		listView = (ListView) mFindViewById(R.id.searchResultListView);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		
		// Above API 10 the system keyboard is hidden through reflection, trying
		// setSoftInputShownOnFocus first and then setShowSoftInputOnFocus; failures are only
		// logged. Older versions instead set a null input type.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 禁用系统键盘
            activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			/*
			* 调用隐藏系统默认的输入法，兼容android 3.0及以上版本
			*/  
	        Method method;
	        try {
	            method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
	            method.setAccessible(true);
	            method.invoke(searchTextEditView, false);
	        } catch (Exception e) {  
	            try {
	               method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);   
	               method.setAccessible(true);
	               try {
	            	   method.invoke(searchTextEditView, false);
	               } catch (IllegalArgumentException e1) {
	        			e1.printStackTrace();
	               } catch (IllegalAccessException e1) {
	        			e1.printStackTrace();
	               } catch (InvocationTargetException e1) {
	        			e1.printStackTrace();
	               }
	               
	           } catch (SecurityException e1) {
	        	   e1.printStackTrace();
	           } catch (NoSuchMethodException e1) {
	        	   e1.printStackTrace();
	           }
	        	e.printStackTrace();
	        }
        } else { 
        	searchTextEditView.setInputType(InputType.TYPE_NULL);   
        }
		
		// Logs in to the speech service with the listener above, then creates a dictation
		// recognizer configured for Mandarin Chinese.
		SpeechUser.getUser().login(activity, null, null, "appid=YOUR_APP_ID" , listener );
		recognizer = SpeechRecognizer.createRecognizer(activity);
		recognizer.setParameter( "domain", "iat");
		recognizer.setParameter( "language", "zh_cn");
		recognizer.setParameter( "accent", "accent" );
		recognizer.setParameter( "asr_ptt", "0" );
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// searchKeyboard only exists after showKeyboard has run, which viewDidPushIn does,
				// so this click relies on the screen having been pushed first.
				searchKeyboard.hideKeyboard();
				vocieText = "";
				try {
					recognizer.startListening(mRecoListenner);
				}catch (Exception e) {
					Log.v("voice-->error", String.valueOf(e));
				}
			}
		});
		
		this.ctx = homeActivity;
		// The adapter's constructor attaches itself to listView and installs the row-click
		// handler, so nothing else needs to wire the list.
		this.adapter = new SearchViewAdaper(null,homeActivity,listView);
		searchTextEditView.setHint("请输入股票代码");
		searchTextEditView.setHintTextColor(0xFF858585);
		searchTextEditView.requestFocus();
		searchTextEditView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 激活键盘
				searchKeyboard.showKeyboard();
				return false;
			}
		});
		
		searchTextEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field clears the list at once. Otherwise any pending request is dropped
				// and a new one is posted 500 ms later, so typing "600" quickly sends a single
				// search for "600" half a second after the last key.
				if (searchTextEditView.getText().toString().isEmpty()) {
	        		adapter.stockList = null;
	        		adapter.notifyDataSetChanged();
	        	}
	        	else {
	        		handler.removeCallbacks(runnable);
		            handler.postDelayed(runnable, 500);
	        	}
			}
		});
		this.searchTextEditView.requestFocus();
	}
	
	/**
	 * The keyboard is created lazily and given this controller as its callback target, so its done
	 * key calls doneButtonReturn.
	 */
	public void showKeyboard(){
		if (searchKeyboard == null) {
			searchKeyboard = new SearchKeyboard(this.homeActivity,this.ctx,this.searchTextEditView,this);
		}
		this.searchKeyboard.showKeyboard();
	}
	
	
	@Override
	public void viewDidPushIn () {
		this.onlyOneStock = null;
		// Clearing the text fires the watcher, which nulls the adapter list; the history is
		// assigned after that so it is not wiped.
		this.searchTextEditView.setText(null);
		this.adapter.stockList = this.homeActivity.stockSearchList;
		this.adapter.notifyDataSetChanged();
		//需要在函数尾调用
		this.showKeyboard();
	}
	
	/**
	 * Sends the current field text as "tag" to /search and names receiveSearchData as the method
	 * that handles the reply. It always returns 0.
	 */
	public int requestStockList(){
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, Object> exInfo = null;
		String urlString = "/search";
        params.put("tag", this.searchTextEditView.getText().toString());
        CentModel.model(urlString, params, this.homeActivity, this, "receiveSearchData", false, 3, exInfo);
		return 0;
	}
    
	// 调用股票详情的接口
	public int requestStockDetailList(String stock_code){
				
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, Object> exInfo = null;
		String urlString = "/stockDetail";
		
        params.put("stockCodeList", stock_code);
        // requestingCode guards the reply handler, while stockCode stays readable through
        // getStockCode.
        this.requestingCode = stock_code;
        this.stockCode = stock_code;
        
        try {
			// When no login key can be read, the failure is logged and the request is sent without
			// it.
			String loginKey = UserInfo.getUserInfo(this.homeActivity).getUser().get("loginKey");
	        params.put("loginKey",loginKey);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        CentModel.model(urlString, params, this.homeActivity, this, "receiveStockDetailData", false, 3, exInfo);	
		return 0;
	}
	
	public void receiveStockDetailData (JSONObject jsonData, HashMap<String, Object>extraData) throws JSONException {
		// Only state 100 opens a detail view: it reads the entry keyed by the requested code,
		// clears requestingCode, pops this screen, and only after the pop calls callStockDetail.
		if (jsonData != null && this.requestingCode != null) {
			int state = jsonData.getInt("state");
			switch (state) {
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				//just give data to stockdetailviewcontroller
				JSONObject stockDetailList = jsonData.getJSONObject("stockDetailList");
				JSONObject stock = stockDetailList.getJSONObject(this.requestingCode);
				StockDetail item = new StockDetail(this.requestingCode);
				this.requestingCode = null;
				
				final StockDetail stockDetail = StockDetail.FormatStockDetail(stock, item);
				this.navigationController.popViewController(new Runnable(){
					@Override
					public void run() {
						homeActivity.callStockDetail(stockDetail,StockDetailViewController.PRICE_BUTTON_FLAG,ChartGlobal.CHART_MIN_TYPE);
					}
				});
				
				break;
			case 300:
				Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	
	// 查询到的具体个股信息
	public void receiveSearchData (JSONObject jsonData, HashMap<String, Object>extraData) throws JSONException {
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			JSONArray stockList = jsonData.getJSONArray("stockList");
			switch (state) {
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				
				onlyOneStock = null;
				if(stockList.length() == 0){
					// The dialog is only changed if a voice session built it; the flag is cleared
					// in both cases, so the next empty result falls back to a toast.
					if (isSearchByVoice) {
						if (dialogBuilder != null) {
							setVoiceButton(voiceErrorButtonShow);
							dialogBuilder.changeErrorContentView("未找到比配股票");
						}
						isSearchByVoice = false;
					} else {
						Toast.makeText(homeActivity, "没有收到您想要的结果,请重新输入", Toast.LENGTH_SHORT).show();
					}
				} else {
					// When there are matches, any listening is stopped and the voice dialog is
					// closed (and its flag cleared) before the list is shown.
					if(recognizer!= null) {
						recognizer.cancel();
					}
					if(dialog != null) {
						dialog.cancel();
					}
					isSearchByVoice = false;
					this.adapter.stockList = stockList;
					this.adapter.notifyDataSetChanged();
					// Only a single match is remembered, so the done key opens it while it is shown.
					if (stockList.length() == 1) {
						onlyOneStock = stockList.getJSONObject(0);
					}
				}
				break;
			case 300:
				Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		        
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Installs dialog buttons by code: 0 adds a single cancel button, 1 adds cancel plus a retry
	 * button, and any other value changes nothing. Retry sets isVoiceError so onBeginOfSpeech
	 * reuses the open dialog.
	 */
	private void setVoiceButton(int id) {
		switch (id) {
		case 0:
			dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isVoiceError = false;
					isSearchByVoice=false;
					recognizer.cancel();
					dialog.cancel();
				}
			});
			
			break;

		case 1:
			dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isVoiceError = false;
					isSearchByVoice=false;
					if(recognizer != null) {
						recognizer.cancel();
					}
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
			dialogBuilder.setNegativeButton("再试一次", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marking this as an error-state restart makes onBeginOfSpeech switch the
					// existing dialog back instead of creating a second one.
					isVoiceError = true ;
					recognizer.startListening(mRecoListenner);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a JSONArray of stock objects carrying "stock_code" and "stock_name". The controller
	 * swaps stockList directly and then calls notifyDataSetChanged.
	 */
	public class SearchViewAdaper extends BaseAdapter {
		public HomeActivity activity = null;
		public ListView searchView = null;
		private LayoutInflater inflater = null;
		private JSONArray stockList = null;
		
		public SearchViewAdaper(JSONArray List,HomeActivity activity, ListView listView) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.stockList = List;
			this.searchView = listView;
			this.searchView.setAdapter(this);
			this.searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View cell, int row,
										long id) {
					try {
						// A tapped stock is appended to the activity's history only if no entry
						// has the same code; for example, tapping 600000 twice adds it once.
						JSONObject item = SearchViewAdaper.this.stockList.getJSONObject(row);
						String ncode = item.getString("stock_code");
						boolean flag = false;
						for (int i = 0 ; i < homeActivity.stockSearchList.length() ; i++) {
							JSONObject stock = (JSONObject) homeActivity.stockSearchList.get(i);
							String ocode = stock.getString("stock_code");
							if (ocode.equals(ncode)) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							homeActivity.stockSearchList.put(item);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The code sent to requestStockDetailList is read from the row's text view,
					// which getView filled from "stock_code".
					TextView code = (TextView)cell.findViewById(R.id.stock_code);
					String codeStr = code.getText().toString();
					requestStockDetailList(codeStr);
				}
				
			});
		}

		@Override
		public int getCount() {
			// A null list, such as after the field is cleared, shows no rows.
			return stockList == null ? 0 : stockList.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		/**
		 * Holder kept in each row view's tag, so recycled rows skip the findViewById lookups.
		 */
		public class ViewTag {
			public TextView stockName;
			public TextView stockCode;
			public Button itemview;
			
			public ViewTag() {
				this.stockName = null;
				this.stockCode = null;
				this.itemview = null;
			}
		}
	
		@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
			JSONObject item = null;
			ViewTag viewTag = null;
			Boolean isLogin = UserInfo.getUserInfo(homeActivity).isLogin();	
			
			try {
				item = stockList.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
				//判断convertView是否为空
				//如果不为空则取出Tag进行重用
				//如果为空则重新创建并且设置Tag
			try {
				if(convertView == null){
					viewTag = new ViewTag();
					convertView = inflater.inflate(R.layout.search_view_cell, null);
					viewTag.stockName = (TextView)convertView.findViewById(R.id.stock_name);
					viewTag.stockCode = (TextView)convertView.findViewById(R.id.stock_code);
					viewTag.itemview = (Button) convertView.findViewById(R.id.button1);
					convertView.setTag(viewTag);
				} else {
					viewTag = (ViewTag)convertView.getTag();
				}
			}catch (Exception e) {
					Log.v("searchlist view getView method exception:", String.valueOf(e));
			}
			String clickedCode = null;
			boolean flag = false;
			try {
				if (isLogin) {
					flag = activity.isFavour(item.getString("stock_code"));
				}
				if(flag){
					viewTag.itemview.setBackgroundResource(R.drawable.removefavouricon);
				}else{
					viewTag.itemview.setBackgroundResource(R.drawable.addfavouricon);
				}
				viewTag.stockName.setText(item.getString("stock_name"));
				viewTag.stockCode.setText(item.getString("stock_code"));
				clickedCode = item.getString("stock_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A final copy is needed so the click listener can capture this row's code.
			final String code = clickedCode;
			viewTag.itemview.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Login is checked again at click time, since it may have changed after the
					// row was drawn.
					if (UserInfo.getUserInfo(homeActivity).isLogin()){
						boolean flag = activity.isFavour(code);
						if(flag){
							activity.favourStockViewController.removeFavour(code);
						}else{
							activity.favourStockViewController.addFavour(code);
						}
					}else{
						//show login alertview
						navigationController.popViewController(new Runnable(){

							@Override
							public void run() {
								homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
							}
						});
					}
				}});
			return convertView;
		}				
		
	}
	
	/**
	 * Returns the code from the most recent detail request, or whatever setStockCode stored last.
	 */
	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	@Override
	public void doneButtonReturn() {
		// Acts only when the latest search returned exactly one stock. The loop has no early exit,
		// but the or-accumulated flag gives the same result, so a code already in history, like
		// 600000, is not added again before its detail is requested.
		if (onlyOneStock != null) {
			try {
				// joins the history only once, as a clicked row does
				boolean known = false;
				for (int i = 0; i < homeActivity.stockSearchList.length(); i++) {
					known |= homeActivity.stockSearchList.getJSONObject(i).getString("stock_code").equals(onlyOneStock.getString("stock_code"));
				}
				if (!known) {
					homeActivity.stockSearchList.put(onlyOneStock);
				}
				requestStockDetailList(onlyOneStock.getString("stock_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
