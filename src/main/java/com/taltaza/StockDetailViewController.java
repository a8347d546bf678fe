/*
 * Runs the detail screen for one stock. The screen has a price panel and five content tabs.
 * setData fills the quote fields from a StockDetail and then calls updateData. updateData first
 * re-applies the chart type stored in ChartGlobal.chartCandleType, then clicks the tab held in the
 * static buttonBarClickedFlag. A tab click posts a /stockDetail request and its callback stores
 * the JSON. The callback then sets needsUpdateWebView and notifies StockDetailViewListAdapter,
 * whose getView calls mappingWebView to fill the matching HTML template into a WebView. The alert
 * mode edits the five conditions in valueArray through StockDetailViewStockAlertAdapter and a
 * NumberKeyboard; doneButtonReturn checks them and sends them.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elderen.Notifier;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.dreamChart.DreamChart;
import com.taltaza.dreamChart.DreamChartActivity;
import com.taltaza.wbAbout.EditCommentActivity;
import com.taltaza.wbAbout.EditNewWbActivity;
import com.taltaza.wbAbout.EditPickActivity;
import com.taltaza.wbAbout.GetPickData;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.CentUtils.Utils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.NumberKeyboard;
import com.ixrarix.peanut.SensorManagerHelper;
import com.ixrarix.peanut.SensorManagerHelper.OnOrientationListener;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller is the target of every request callback named in CentModel.model calls, so each
 * callback name string must match a public method here taking (JSONObject, HashMap<String,
 * Object>). It also implements the finish hooks of the pick, wb and comment editors and the login
 * delegate, which all lead back into refreshStockDetail or updateDetailView.
 */
public class StockDetailViewController extends ViewController
                                        implements LoginModalViewActivity.LoginMethods,
                                                    DragRefreshableListWidget.DataSourceDelegate,
                                                    NumberKeyboard.NumberKeyFunction, EditPickActivity.EditPickFinish,EditNewWbActivity.EditWbFinish, EditCommentActivity.EditCommentFinish{

    
    /**
     * Alias of this, so anonymous listeners (the back button, the editors' finish registration,
     * the NumberKeyboard owner) can pass or use the controller without a qualified this.
     */
    private StockDetailViewController self = this;
    
    private HomeActivity homeActivity = null;
    private StockDetail stockDetailData = null;
    private String stockName = null;
    private String stockCode = null;
    private DragRefreshableListViewController dragRefreshableListViewController = null;
    private SharedPreferences sharedPrefs = null;
    private NumberKeyboard numberKeyboard = null;
    /**
     * The five alert conditions use fixed indexes everywhere: 0 price up to, 1 price down to, 2
     * rate up to, 3 rate down to, 4 turnover rate. The flag for condition i sits at i +
     * CONDITIONS_NUM, so the flag for index 2 is valueArray[7].
     */
    private final int CONDITIONS_NUM = 5;// number of conditions
    private Context ctx;
    // condition values first, then their on/off flags ("1"/"0")
    private String[] valueArray = new String[CONDITIONS_NUM*2];
    /**
     * Set true when a tab request is sent and cleared at the top of every *DataReceived callback.
     * While it is true, tab clicks change the tab highlight and flag but send nothing, and the
     * list's scroll listener won't call loadMore.
     */
    private boolean isContacting = false;
    /**
     * False while a moveBox show or hide animation is running, so a second animation can't start
     * until the completion runnable sets it back. The alert field focus listener also reads it to
     * decide whether to open the NumberKeyboard.
     */
    private boolean boxEnable = true;
    /**
     * Set true by the picks, wb and news clicks and otherwise changed only through setLoading; the
     * shown code reads it only through isLoading().
     */
    private boolean isLoading = true;
    /**
     * Current phase of detailViewAlertBlink: true after the alert drawable was last applied, false
     * after the plain one.
     */
    private boolean isBright = false;
    /**
     * Drawable the alert button returns to whenever a chart-type button is clicked. The blink
     * runnables and loadAddAlertStocksData update it, so a chart click during blinking keeps
     * whichever phase was last set.
     */
    private int stockAlertBackground = R.drawable.vchart_button_right;
    /**
     * Set by each tab callback and cleared by mappingWebView. StockDetailViewListAdapter renders
     * only while it is true, so ordinary relayouts of the list don't re-parse or rebuild the
     * WebView.
     */
    private boolean needsUpdateWebView = false;
    /**
     * Lets priceButtonClicked show the new-announcement badge only the first time it runs with a
     * nonzero count on this controller instance.
     */
    private boolean isInit = true;
    /**
     * True from loadMore until a parser finishes. While it is set, parsers append the new page to
     * their holding array instead of replacing it, and getView re-renders into the existing
     * WebView instead of building a new one.
     */
    private boolean isLoadingMore = false;
    /**
     * Chooses what the price panel shows: the chart when true, the alert list when false. Tab
     * clicks hide whichever one this names, and priceButtonClicked shows it again.
     */
    private boolean showChart = true;
    /**
     * Raw screen Y of the last ACTION_DOWN on the chart. Move events compare against it to detect
     * a vertical drag of more than 20 pixels.
     */
    private float downPoint = 0;
    /**
     * Allows one moveBox show or hide per chart gesture. It is cleared when a drag triggers and
     * set again on ACTION_UP.
     */
    private boolean boxMove = true;
    /**
     * Position of the last ACTION_DOWN on the alert list, used by stockAlertListOnTouch to tell a
     * mostly vertical downward drag from other moves.
     */
    private float startPointX, startPointY = 0;
    /**
     * Templates for the five content tabs. setListener loads them from asset HTML file names, and
     * each parser clears its template before rendering, so one template instance serves every
     * render of its tab.
     */
    private CentTextTemplate researchTemplate = null;
    private CentTextTemplate pickTemplate = null;
    private CentTextTemplate wbTemplate = null;
    private CentTextTemplate infoTemplate = null;
    private CentTextTemplate newsTemplate = null;
    /**
     * Page numbers for the paged tabs, starting at 1. loadMore adds one before re-clicking the
     * tab, a parser that gets an empty further page steps the number back (never below 1), and a
     * drag refresh sets it to 1 again.
     */
    private int picksPage = 1;
    private int wbPage = 1;
    private int newsPage = 1;
    /**
     * Last reply held for each tab until mappingWebView passes it to the tab's parser and then
     * sets it to null. researchData is the inner "research" object; the others are the stock's
     * whole entry under stockDetailList.
     */
    private JSONObject researchData = null;
    private JSONObject pickData = null;
    private JSONObject wbData = null;
    private JSONObject infoData = null;
    private JSONObject newsData = null;
    /**
     * The row for this stock from the /getAlertStocks list. initValueArray copies the conditions
     * from it, and setDetailTag binds nothing while it is null.
     */
    private JSONObject stockData = null;
    
    private TextView viewTitle = null;
    private TextView viewCode = null;
    private Button researchButton = null;
    private Button pickButton = null;
    private Button wbButton = null;
    private Button infoButton = null;
    private Button newsButton = null;
    private Button priceButton = null;
    private Button chartMinButton = null;
    private Button chartDayButton = null;
    private Button chartWeekButton = null;
    private Button chartMonthButton = null;
    private Button stockAlertButton = null;
    /**
     * findView binds priceBox to the same view as linearLayout and priceBox2 to the same view as
     * tableLayout. hidePriceBox chooses priceBox for the codes SH000001 and SZ399001 and priceBox2
     * for every other code.
     */
    private LinearLayout priceBox = null;
    private TableLayout priceBox2 = null;
    private ImageView priceBoxImage = null;
    private ImageView imageDetailBoxBottom = null;
    private DreamChart dreamChart = null;
    private ListView stockAlertSetList = null;
    private ImageView pullUpBarBlock = null;
    private ImageView pullUpBarBorder = null;
    private ImageView increaseChangeState = null;
    private TextView recentPrice = null;
    private TextView targetPrice = null;
    private TextView rangeRate = null;
    private TextView rangePrice = null;
    private TextView range = null;
    private TextView dividPercent = null;
    private TextView yesterDayClose = null;
    private TextView change = null;
    private TextView totalHand = null;
    private TextView open = null;
    private TextView swing = null;
    private TextView totalPrice = null;
    private TextView high = null;
    private TextView shiYing = null;
    private TextView rangeLabel = null;
    private TextView totalVolume = null;
    private TextView low = null;
    private TextView shiJing = null;
    private TextView totalValue = null;
    private TextView maxPrice = null;
    private TextView minPrice = null;
    private TextView amount = null;
    private TextView beforeEndPrice = null;
    private TextView startPrice = null;
    private TextView totalVolum = null;
    private TextView swingL = null;
    private TableLayout tableLayout = null;
    private LinearLayout linearLayout = null;
    private RelativeLayout newsPoint = null;
    private RelativeLayout moveBox = null;
    private RelativeLayout stockDetailView = null;
    private RelativeLayout titleRelativeLayout = null;
    private TextView redPointNum = null;
    private LinearLayout candleBox = null;
    private RelativeLayout stockDetailContent = null;
    private RelativeLayout buttonLayout = null;
    
    /**
     * Current phase of detailAlertBlink; stopDetailAlertBlink also sets it from the isBlink
     * preference so the next blink starts from a known state.
     */
    private boolean isAlertBlink =true;
    
    /**
     * Maps a full PDF address to a map holding its announcement "title" and "id". newsParser fills
     * it, and an entry for the same address is overwritten. The shown code never removes entries;
     * the map is handed out through the getter.
     */
    private HashMap<String,HashMap<String, String>> pdfUrlWithIdDictionary = new HashMap<String, HashMap<String,String>>();
    
    /**
     * Rows received so far for each paged tab. Every render re-emits the whole array, so a second
     * page shows the first eight picks followed by the next eight. outsideNewsHoldingArray holds
     * only the latest "news_list_new" batch.
     */
    private ArrayList<JSONObject> picksHoldingArray = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> wbHoldingArray = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> newsHoldingArray = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> outsideNewsHoldingArray = new ArrayList<JSONObject>();
    
    private StockDetailViewListAdapter listAdapter = null;
    private StockDetailViewStockAlertAdapter alertAdapter = null;
    /**
     * Tab identifiers used by buttonBarClickedFlag. The flag is static, so every
     * StockDetailViewController shares it and it keeps its last value when a new controller is
     * built; the first screen opens on the price tab.
     */
    public static final int RESEARCH_BUTTON_FLAG = 1;
    public static final int PICK_BUTTON_FLAG = 2;
    public static final int WB_BUTTON_FLAG = 3;
    public static final int INFO_BUTTON_FLAG = 4;
    public static final int NEWS_BUTTON_FLAG = 5;
    public static final int PRICE_BUTTON_FLAG = 6;
    public static int buttonBarClickedFlag = PRICE_BUTTON_FLAG;
    /**
     * Instance copy of the chart type. Chart button clicks copy ChartGlobal.chartCandleType into
     * it, and requestChartData writes it back to the global before asking the chart for data.
     */
    private int chartCandleType = ChartGlobal.CHART_MIN_TYPE;
    private SensorManagerHelper sensorHelper = null;
    private Button searchButton = null;
    private Button editButton = null;
    private Button editPickButton = null;
    private Button doneButton = null;
    
    /**
     * Container that also holds the drag-refreshable content list (findView adds the list into
     * it), so hiding it in alert mode hides the tab content too.
     */
    public RelativeLayout getButtonLayout() {
        return buttonLayout;
    }

    /**
     * Builds the /setAlertConditions request from valueArray. Value i goes under a name like
     * "price_up_to" and flag i + 5 under the same name with "_actived". formatValueArray runs
     * first, so with values {"12.5", "", ...} and flags {"1", "1", ...} it sends price_up_to 12.5
     * active and price_down_to -1.0 with flag "0". The reply goes to getStockAlertState.
     */
    private void sendStockAlertAction() {
        HashMap<String, String> stockCodeMap = new HashMap<String, String>();
        String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
        stockCodeMap.put("loginKey", loginKey);
        stockCodeMap.put("stock_code", this.stockCode);
        formatValueArray();
        stockCodeMap.put("price_up_to", valueArray[0]);
        stockCodeMap.put("price_up_to_actived", valueArray[5]);
        stockCodeMap.put("price_down_to", valueArray[1]);
        stockCodeMap.put("price_down_to_actived", valueArray[6]);
        stockCodeMap.put("rate_up_to", valueArray[2]);
        stockCodeMap.put("rate_up_to_actived", valueArray[7]);
        stockCodeMap.put("rate_down_to", valueArray[3]);
        stockCodeMap.put("rate_down_to_actived", valueArray[8]);
        stockCodeMap.put("turnover_rate", valueArray[4]);
        stockCodeMap.put("turnover_rate_actived", valueArray[9]);
        // the login key stays out of the log
        HashMap<String, String> loggedParams = new HashMap<String, String>(stockCodeMap);
        loggedParams.remove("loginKey");
        Log.v("saurl", String.valueOf(loggedParams));
        CentModel.model("/setAlertConditions", stockCodeMap, homeActivity, this, "getStockAlertState", false, 3, null);
    }
    
    /**
     * Reacts to the /setAlertConditions reply. State 100 lists each active condition on its own
     * line, shows them in a dialog and asks stockAlertViewController to reload its data. State 300
     * opens the login modal with a login-failed toast. State 200, or a null reply, shows a retry
     * toast; any other state does nothing.
     */
    public void getStockAlertState(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {
        if(jsonData != null){
            int state = jsonData.getInt("state");
            switch (state) {
            case 100:
                String text = "";
                 // formatValueArray has already set every blank value to "-1.0" with flag "0", so
                 // a condition reaching here with flag "1" has a non-blank value.
                 // Float.valueOf(...).toString() prints it in Float form, e.g. "12" becomes
                 // "12.0".
                 if (valueArray[5].equals("1")) {//price_up_to
                     text = homeActivity.getString(R.string.price_up_to) + Float.valueOf(valueArray[0]).toString() + homeActivity.getString(R.string.unit_yuan);
                }
                 if (valueArray[6].equals("1")) {//price_down_to
                     // A newline goes in only when text already holds an entry, so the first
                     // active condition starts without a blank line.
                     if (!text.equals("")) {
                         text += "\n";
                     }
                     text += homeActivity.getString(R.string.price_down_to) + Float.valueOf(valueArray[1]).toString() + homeActivity.getString(R.string.unit_yuan);
                }
                 if (valueArray[7].equals("1")) {//rate_up_to
                     if (!text.equals("")) {
                         text += "\n";
                     }
                     text += homeActivity.getString(R.string.rate_up_to) + Float.valueOf(valueArray[2]).toString() + "%";
                }
                 if (valueArray[8].equals("1")) {//rate_down_to
                     if (!text.equals("")) {
                         text += "\n";
                     }
                     text += homeActivity.getString(R.string.rate_down_to) + Float.valueOf(valueArray[3]).toString() + "%";
                }
                 if (valueArray[9].equals("1")) {//turnover_rate
                     if (!text.equals("")) {
                         text += "\n";
                     }
                     text += homeActivity.getString(R.string.turnover_rate) + Float.valueOf(valueArray[4]).toString() + "%";
                }
                 // The dialog is shown only when at least one condition is active; with all five
                 // off the save still counts as successful and only the reload below happens.
                 if (valueArray[5].equals("1") || valueArray[6].equals("1") || valueArray[7].equals("1") || valueArray[8].equals("1") ||valueArray[9].equals("1")) {
                     new AlertDialog.Builder(homeActivity)
                     .setTitle(stockName+"的预警：")
                     .setMessage(text)
                     .setPositiveButton(homeActivity.getString(R.string.determine), null)
                     .show();
                }
                // The reload runs on every successful save, whether or not the dialog was shown.
                homeActivity.stockAlertViewController.requestStockAlertData();
                break;

            case 300:
                homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
                break;
                
            case 200:
                Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            }
        }else{
            Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Normalises the five condition values before sending. A value that is null, empty or already
     * "-1.0" becomes "-1.0" and its flag is forced to "0", so the server never gets a blank value
     * or a blank condition marked active. A non-blank value keeps its own flag: "9.8" with flag
     * "1" stays as it is.
     */
    private void formatValueArray() {
        for (int i = 0; i < CONDITIONS_NUM; i++) {
            if (this.valueArray[i] == null ||
                    this.valueArray[i].equals("") ||
                    this.valueArray[i].equals("-1.0")) {
                this.valueArray[i] = "-1.0";
                this.valueArray[i + CONDITIONS_NUM] = "0";
            }
        }
    }

    
    /**
     * findView must run before setListener, because setListener attaches listeners to, and sizes,
     * views that findView looks up; the templates are created at the end of setListener. setData
     * has to come before any tab click, since the clicks read stockDetailData and stockCode.
     */
    public StockDetailViewController(HomeActivity activity, int sourceID) {
        super(activity, sourceID);

        this.homeActivity = activity;
        
        Button backButton = (Button) this.mFindViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                 // Without a navigation controller the back button does nothing.
                 if (self.navigationController != null) {
                    self.navigationController.popViewController(null);
                }
            }
        });
        findView();
        setListener();
        // A zero delay still runs detailViewAlertBlink on a later turn of the handler, after the
        // constructor has returned and the views exist.
        homeActivity.handler.postDelayed(detailViewAlertBlink, 0);
        ChartGlobal.chartCandleType = ChartGlobal.CHART_MIN_TYPE;
    }

    /**
     * Shows one stock. It stores the detail and the requested chart type, sets the favourite icon
     * and the alert button state, writes every quote field, and publishes the values the chart
     * uses into ChartGlobal. It then calls updateData to load the chart and the current tab. Tall
     * screens also get a sensor listener that opens the full chart when the device turns
     * landscape.
     */
    public void setData(StockDetail stockDetail, int chartType) {
        HomeActivity.touchEnabled=true;
        this.chartCandleType = chartType;
        this.stockDetailData = stockDetail;
        this.stockName = stockDetail.stockName;
        this.stockCode = stockDetail.stockCode;
        boolean login = UserInfo.getUserInfo(homeActivity).isLogin();
        // The remove-favourite icon is shown only when the user is logged in and homeActivity
        // reports the code as a favourite; every other case shows the add icon.
        if(login){
            boolean flag = homeActivity.isFavour(stockCode);
            if(flag){
                homeActivity.bottomBarViewHideController.getBottombarFav().setImageResource(R.drawable.bottombar_removefav);
            }else{
                homeActivity.bottomBarViewHideController.getBottombarFav().setImageResource(R.drawable.bottombar_addfav);
            }
        }else{
            homeActivity.bottomBarViewHideController.getBottombarFav().setImageResource(R.drawable.bottombar_addfav);
        }
        Log.v("stockDetail_alert--->"+stockDetail.stockAlert,String.valueOf(stockDetail.isRead));
        // stockAlert 0 gives the plain button. A nonzero stockAlert with isRead 0 starts blinking
        // and leaves stockAlertBackground as it was. A nonzero stockAlert with any other isRead
        // uses the steady alert drawable. A null in either field, or an exception, also falls back
        // to the plain drawable.
        if(stockDetail.stockAlert != null && stockDetail.isRead != null){
            try {
                if(stockDetail.stockAlert==0){
                    this.stockAlertBackground = R.drawable.vchart_button_right;
                }else{
                    if(stockDetail.isRead==0){
                        startAlertBlink();
                    }else{
                        this.stockAlertBackground = R.drawable.vchart_button_right_alert;
                    }
                }
            } catch (Exception e) {
                this.stockAlertBackground = R.drawable.vchart_button_right;
            }
        }else{
            this.stockAlertBackground = R.drawable.vchart_button_right;
        }
        viewTitle.setText(stockDetail.stockName);
        // The two codes SH000001 and SZ399001 get an empty code label; hidePriceBox checks the
        // same two codes to pick priceBox instead of priceBox2.
        if(stockDetail.stockCode.equals("SH000001") || stockDetail.stockCode.equals("SZ399001")){
            viewCode.setText("");
        }else{
            viewCode.setText(stockDetail.stockCode);
        }
        
        // These are static fields, so the values stay in ChartGlobal after this controller is gone
        // and are replaced by the next setData call.
        ChartGlobal.before_end_price_with_xr = stockDetailData.before_end_price_with_xr;
        
        ChartGlobal.chartCandleType = this.chartCandleType;
        ChartGlobal.stockName = this.stockDetailData.stockName;
        ChartGlobal.stockCode = this.stockDetailData.stockCode;
        ChartGlobal.stopped = this.stockDetailData.stopped;
        ChartGlobal.calendar = this.stockDetailData.calendar;
        ChartGlobal.recentPrice = this.stockDetailData.recentPrice;
        ChartGlobal.rangeRate = this.stockDetailData.rangeRate;
        
        // A recentPrice of "0" counts as no price: the price shows "---" and both change fields
        // are blanked. With a price, the change fields are filled only when calendar is 0, with a
        // plus added by Utils.addPlus.
        if(stockDetailData.recentPrice.equals("0")){
            recentPrice.setText("---");
            rangeRate.setText("");
            rangePrice.setText("");
        }else{
            recentPrice.setText(this.stockDetailData.recentPrice);
            if(stockDetailData.calendar.intValue()==0){
                rangePrice.setText(Utils.addPlus(this.stockDetailData.rangePrice));
                rangeRate.setText(Utils.addPlus(this.stockDetailData.rangeRate) + "%");
            }else{
                rangeRate.setText("");
                rangePrice.setText("");
            }
        }
       
        // A target price of "0.00" shows the "no" string and hides the range label, the range and
        // the percentage. Otherwise they are shown, with "---" in range and percentage when there
        // is no current price.
        if(stockDetailData.targetPrice.equals("0.00")){
            targetPrice.setText(R.string.no);
            rangeLabel.setVisibility(View.GONE);
            range.setVisibility(View.GONE);
            dividPercent.setVisibility(View.GONE);
        }else{
            targetPrice.setText(this.stockDetailData.targetPrice);
            rangeLabel.setVisibility(View.VISIBLE);
            range.setVisibility(View.VISIBLE);
            dividPercent.setVisibility(View.VISIBLE);
            if(stockDetailData.recentPrice.equals("0")){
                range.setText("---");
                dividPercent.setText("---");
            }else{
                range.setText(Utils.addPlus(this.stockDetailData.range));
                dividPercent.setText(this.stockDetailData.dividPercent);
            }
            
        }
        
        // The "---" is written back into the StockDetail object itself, so beforeEndPrice below
        // and any later reader of yesterdayClose also see dashes.
        if(this.stockDetailData.yesterdayClose.equals("0")){
            this.stockDetailData.yesterdayClose = "---";
            
        }
        yesterDayClose.setText(this.stockDetailData.yesterdayClose);
        
        open.setText(this.stockDetailData.open);
        high.setText(this.stockDetailData.high);
        low.setText(this.stockDetailData.low);
        
        if(stockDetailData.changeRate == null){
            change.setText("---");
        }else{
            change.setText(this.stockDetailData.changeRate + "%");
        }
        
        swing.setText(this.stockDetailData.swing);
        shiYing.setText(this.stockDetailData.pe);
        shiJing.setText(this.stockDetailData.pb);
        totalHand.setText(this.stockDetailData.totalHand);
        totalPrice.setText(this.stockDetailData.amount);
        totalVolume.setText(this.stockDetailData.totalShares);
        totalValue.setText(this.stockDetailData.totalValue);
        
        // The second set of labels repeats the same values for the other price layout, the one
        // hidePriceBox uses for the two index codes.
        maxPrice.setText(this.stockDetailData.high);
        minPrice.setText(this.stockDetailData.low);
        amount.setText(this.stockDetailData.amount);
        beforeEndPrice.setText(this.stockDetailData.yesterdayClose);
        startPrice.setText(this.stockDetailData.open);
        totalVolum.setText(this.stockDetailData.totalHand);
        swingL.setText(this.stockDetailData.swing);
        
        // rangePrice must be a numeric string, or Float.valueOf throws. Only a negative value
        // gives green; zero counts as a rise. For example, "-0.35" shows the green block and the
        // decrease arrow, and "0" shows red.
        if(Float.valueOf(this.stockDetailData.rangePrice)<0){
            pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_green_block);
            increaseChangeState.setImageResource(R.drawable.decrease_change_state);
        }else{
            pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_red_block);
            increaseChangeState.setImageResource(R.drawable.increase_change_state);
        }
        
        // The sign of range, not of rangePrice, colours the border, the range and the percentage,
        // so the two indicators can show different colours.
        if(Float.valueOf(this.stockDetailData.range)<0){
            pullUpBarBorder.setImageResource(R.drawable.pull_up_bar_green_border);
            range.setTextColor(Utils.getColor(R.color.green,activity));
            dividPercent.setTextColor(Utils.getColor(R.color.green,activity));
        }else{
            pullUpBarBorder.setImageResource(R.drawable.pull_up_bar_red_border);
            range.setTextColor(Utils.getColor(R.color.red,activity));
            dividPercent.setTextColor(Utils.getColor(R.color.red,activity));
        }
        
        // Runs after stockCode and stockDetailData are set, so the chart and tab requests it
        // starts go out for the new stock.
        this.updateData();
        
        // The orientation listener is attached only when the app height is at least 480; shorter
        // screens never open DreamChartActivity from here.
        if (homeActivity.getAppHeight() >= 480) {
            this.sensorHelper = new SensorManagerHelper(homeActivity); 
            sensorHelper.setOnOrientationListener (new OnOrientationListener() {
                @Override 
                public void onOrientationH () { 
                    // All four conditions must hold: price tab, not alert mode, this controller on
                    // top of the shown navigation stack, and a vertical screen. screenType is set
                    // to HORIZONTAL_SCREEN before the activity starts, so repeated sensor events
                    // don't open it again. Nothing in this code sets it back to VERTICAL_SCREEN.
                    if (buttonBarClickedFlag == PRICE_BUTTON_FLAG && ChartGlobal.chartCandleType != ChartGlobal.STOCK_ALERT_TYPE &&
                        homeActivity.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController && 
                        ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN) {
                        ChartGlobal.screenType = ChartGlobal.HORIZONTAL_SCREEN;
                        homeActivity.startActivity(new Intent(homeActivity, DreamChartActivity.class));
                    }
                } 
                 
                @Override 
                public void onOrientationV () {
                }
            }  ); 
            this.sensorHelper.startOrientation();
        }
    }
    
    /**
     * detailAlertBlink posts itself again every 500 ms, so this one post keeps the button blinking
     * until stopDetailAlertBlink removes the callbacks.
     */
    private void startAlertBlink() {
        Log.v("stockDetail_startAlertBlink--->","startAlertBlink");
        homeActivity.handler.postDelayed(detailAlertBlink, 0);
    }
    
    /**
     * Stops detailAlertBlink and sets a steady state from the "isBlink" preference in
     * client_preferences. When it is false (also the default if missing) the button turns plain
     * and isAlertBlink false; when true, the alert drawable and isAlertBlink true.
     */
    public void stopDetailAlertBlink() {
        Log.v("stopDetailAlertBlink ---->", String.valueOf(isAlertBlink));
        homeActivity.handler.removeCallbacks(detailAlertBlink);
        sharedPrefs = homeActivity.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        boolean isBlink = sharedPrefs.getBoolean("isBlink", false);
        if (isBlink == false) {
            this.stockAlertBackground = R.drawable.vchart_button_right;
            this.stockAlertButton.setBackgroundResource(this.stockAlertBackground);
            isAlertBlink = false;
        } else {
            this.stockAlertBackground = R.drawable.vchart_button_right_alert;
            this.stockAlertButton.setBackgroundResource(this.stockAlertBackground);
            isAlertBlink = true;
        }
    }
    
    /**
     * Toggles the alert button every 500 ms. When isAlertBlink is true it applies the alert
     * drawable and clears the flag; the next run applies the plain drawable and sets it again. It
     * also updates stockAlertBackground so chart button clicks keep the last phase.
     */
    private Runnable detailAlertBlink = new Runnable(){
        @Override
            public void run() {
                if (isAlertBlink) {
                    stockAlertBackground = R.drawable.vchart_button_right_alert;
                    stockAlertButton.setBackgroundResource(stockAlertBackground);
                    isAlertBlink = false;
                } else {
                    stockAlertBackground = R.drawable.vchart_button_right;
                    stockAlertButton.setBackgroundResource(stockAlertBackground);
                    isAlertBlink = true;
                }
                homeActivity.handler.postDelayed(detailAlertBlink, 500);
            }
        };
        
    /**
     * Started by the constructor. While the "isBlink" preference is false it checks again every
     * 3000 ms. While the preference is true and Notifier.alertStockCode equals this stockCode, it
     * toggles the button every 500 ms. With the preference true and a different code it posts
     * nothing, which ends the loop; stopAlertBlink ends it that way by writing a marker into
     * Notifier.alertStockCode.
     */
    private Runnable detailViewAlertBlink = new Runnable(){
        @Override
        public void run() {
            sharedPrefs = homeActivity.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
            boolean isBlink = sharedPrefs.getBoolean("isBlink", false);
            if (!isBlink) {
                homeActivity.handler.postDelayed(detailViewAlertBlink, 3000);
            } else if (Notifier.alertStockCode.equals(stockCode)) {
                if (isBright) {
                    stockAlertButton.setBackgroundResource(R.drawable.vchart_button_right);
                    isBright = false;
                } else {
                    stockAlertButton.setBackgroundResource(R.drawable.vchart_button_right_alert);
                    isBright = true;
                }
                homeActivity.handler.postDelayed(detailViewAlertBlink, 500);
            }
        }
    };
    
    /**
     * Fetches /stockDetail again for the current code, used after a login finishes. The login key
     * is added on a best-effort basis: if reading it throws, the exception is printed and the
     * request goes out without it. The reply is handled by modelDidFinishLoad.
     */
    public void updateDetailView() {
        HashMap<String, String> stockCodeMap = new HashMap<String, String>();
        stockCodeMap.put("stockCodeList", this.stockCode);
        try {
            String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
            stockCodeMap.put("loginKey", loginKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "modelDidFinishLoad",true,3,null);
    }

    /**
     * State 100 builds a fresh StockDetail from stockDetailList[stockCode] with
     * StockDetail.FormatStockDetail. It hands it to homeActivity.callStockDetail with the price
     * tab and the current global chart type. States 300 and 200 and a null reply show the same
     * login and retry responses as the other callbacks.
     */
    public void modelDidFinishLoad(JSONObject jsonData,HashMap<String, Object> extra_data) throws JSONException {
        if(jsonData != null){
            int state = jsonData.getInt("state");
            JSONObject stockDetaillist = jsonData.getJSONObject("stockDetailList");
            switch (state) {
            case 100:
                if (stockDetaillist != null && stockDetaillist instanceof JSONObject) {
                    JSONObject stock = stockDetaillist.getJSONObject(stockCode);
                    StockDetail stockDetail = new StockDetail(stockCode);
                    stockDetail = StockDetail.FormatStockDetail(stock,stockDetail);
                    homeActivity.callStockDetail(stockDetail,PRICE_BUTTON_FLAG,ChartGlobal.chartCandleType);
                }
                break;

            case 300:
                homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
                break;
                
            case 200:
                Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            }
        }else{
            Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Toggles the price box for the current code. If it is visible it is hidden together with its
     * image, and the arrow turns to the down image. If it is hidden it is shown, with the up
     * arrow, only when show is true. Both click listeners pass true, so for them every tap flips
     * the state.
     */
    public void hidePriceBox(boolean show) {
        if (stockCode.equals("SH000001") || stockCode.equals("SZ399001")) {
            if (priceBox.getVisibility() == View.VISIBLE) {
                priceBox.setVisibility(View.GONE);
                priceBoxImage.setVisibility(View.GONE);
                imageDetailBoxBottom.setImageResource(R.drawable.price_box_bottom_down);
            } else if (show) {
                priceBox.setVisibility(View.VISIBLE);
                priceBoxImage.setVisibility(View.VISIBLE);
                imageDetailBoxBottom.setImageResource(R.drawable.price_box_bottom_up);
            }
        } else {
            if (priceBox2.getVisibility() == View.VISIBLE) {
                priceBox2.setVisibility(View.GONE);
                priceBoxImage.setVisibility(View.GONE);
                imageDetailBoxBottom.setImageResource(R.drawable.price_box_bottom_down);
            } else if (show) {
                priceBox2.setVisibility(View.VISIBLE);
                priceBoxImage.setVisibility(View.VISIBLE);
                imageDetailBoxBottom.setImageResource(R.drawable.price_box_bottom_up);
            }
        }
    }
    
    //get research data from server
    public void researchButtonClicked() {
        // Each tab click repeats the same pattern: its own button gets the "on" drawable and white
        // text, the other five get the normal drawable and deep blue text. The research button
        // uses the left-end drawables and the news button the right-end ones.
        researchButton.setBackgroundResource(R.drawable.button_l_on);
        researchButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m);
        pickButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m);
        wbButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m);
        infoButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r);
        newsButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m);
        priceButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        
        // dreamChart and candleBox are null when the app width is 320 or less (findView skips
        // them), so the hide calls sit in a try whose catch absorbs that NullPointerException.
        try {
            if (showChart) {
                dreamChart.setVisibility(View.GONE);
            } else {
                stockAlertSetList.setVisibility(View.GONE);
            }
            candleBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        dragRefreshableListViewController.view.setVisibility(View.VISIBLE);

        // tabFlags[1] gates the research tab. When it is not 1 the tab shows a not-available toast
        // and falls back to the price tab. When another request is still outstanding, the flag
        // changes but no new request is sent.
        if (this.stockDetailData.tabFlags[1] == 1) {
            buttonBarClickedFlag = RESEARCH_BUTTON_FLAG;
            if (!this.isContacting) {
                this.isContacting = true;
                HashMap<String, String> stockCodeMap = new HashMap<String, String>();
                stockCodeMap.put("stockCodeList", this.stockCode);
                stockCodeMap.put("propertyList", "research");
                try {
                    String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                    stockCodeMap.put("loginKey", loginKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "researchDataReceived",true,3,null);
            }
        } else {
            Toast.makeText(homeActivity, "诊断不存在！", Toast.LENGTH_SHORT).show();
            this.priceButtonClicked();
        }
    }
    
    /**
     * The finish call and the reset of isContacting come first, so the drag-refresh indicator
     * stops and the next click can send a request whatever the reply holds. On state 100 the
     * research object is stored and the list is told to re-render; any other state leaves the list
     * as it is.
     */
    public void researchDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {

        this.isContacting = false;
        dragRefreshableListViewController.delegateDidFinishLoad();

        if (data != null) {
            int state = data.getInt("state");
            JSONObject detailList = data.getJSONObject("stockDetailList");
            switch (state) {
                case 100:
                    if (detailList != null) {
                        researchData = detailList.getJSONObject(this.stockCode).getJSONObject("research");
                        listAdapter.showWebviewCell = true;
                        // The research and info tabs have no further pages, so their list has only
                        // the WebView row; the paged tabs also get the load-more row.
                        if (buttonBarClickedFlag == RESEARCH_BUTTON_FLAG || buttonBarClickedFlag == INFO_BUTTON_FLAG) {
                            listAdapter.showLoadMoreCell = false;//研究,资料页没有更多Cell
                        } else {
                            listAdapter.showLoadMoreCell = true;
                        }
                        needsUpdateWebView = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //get pick data from server
    public void picksButtonClicked() {
        isLoading = true;
        researchButton.setBackgroundResource(R.drawable.button_l);
        researchButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m_on);
        pickButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m);
        wbButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m);
        infoButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r);
        newsButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m);
        priceButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        
        try {
            if (showChart) {
                dreamChart.setVisibility(View.GONE);
            } else {
                stockAlertSetList.setVisibility(View.GONE);
            }
            candleBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        dragRefreshableListViewController.view.setVisibility(View.VISIBLE);

        // tabFlags[0] gates the picks tab. Picks are requested eight per page, and the page number
        // comes from picksPage, which loadMore and a drag refresh change before calling this.
        if (this.stockDetailData.tabFlags[0] == 1) {
            buttonBarClickedFlag = PICK_BUTTON_FLAG;
            if (this.isContacting == false) {
                this.isContacting = true;
                HashMap<String, String> stockCodeMap = new HashMap<String, String>();
                stockCodeMap.put("stockCodeList", this.stockCode);
                stockCodeMap.put("propertyList", "picks");
                stockCodeMap.put("page", String.valueOf(this.picksPage));
                stockCodeMap.put("per_page", String.valueOf(8));
                try {
                    String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                    stockCodeMap.put("loginKey", loginKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "picksDataReceived",false,3,null);
            }
        } else {
            Toast.makeText(homeActivity, "预测不存在！", Toast.LENGTH_SHORT).show();
            this.priceButtonClicked();
        }
    }

    /**
     * Same flow as researchDataReceived, but it keeps the stock's whole entry, because picksParser
     * reads "picks" and the header counts from the top level of it.
     */
    public void picksDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {

        this.isContacting = false;
        dragRefreshableListViewController.delegateDidFinishLoad();

        if (data != null) {
            int state = data.getInt("state");
            JSONObject detailList = data.getJSONObject("stockDetailList");
            switch (state) {
                case 100:
                    if (detailList != null) {
                        pickData = detailList.getJSONObject(this.stockCode);
                        listAdapter.showWebviewCell = true;
                        if (buttonBarClickedFlag == RESEARCH_BUTTON_FLAG || buttonBarClickedFlag == INFO_BUTTON_FLAG) {
                            listAdapter.showLoadMoreCell = false;//研究,资料页没有更多Cell
                        } else {
                            listAdapter.showLoadMoreCell = true;
                        }
                        needsUpdateWebView = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //get wb data from server
    public void wbButtonClicked() {
        isLoading = true;
        researchButton.setBackgroundResource(R.drawable.button_l);
        researchButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m);
        pickButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m_on);
        wbButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m);
        infoButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r);
        newsButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m);
        priceButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        
        try {
            if (showChart) {
                dreamChart.setVisibility(View.GONE);
            } else {
                stockAlertSetList.setVisibility(View.GONE);
            }
            candleBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dragRefreshableListViewController.view.setVisibility(View.VISIBLE);

        // The wb tab has no tabFlags gate, so it always sends a request (eight per page, page
        // wbPage) unless another request is outstanding.
        buttonBarClickedFlag = WB_BUTTON_FLAG;
        if (!this.isContacting) {
            this.isContacting = true;
            HashMap<String, String> stockCodeMap = new HashMap<String, String>();
            stockCodeMap.put("stockCodeList", this.stockCode);
            stockCodeMap.put("propertyList", "wb");
            stockCodeMap.put("page", String.valueOf(this.wbPage));
            stockCodeMap.put("per_page", String.valueOf(8));
            try {
                String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                stockCodeMap.put("loginKey", loginKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "wbDataReceived",false,3,null);
        }

    }

    /**
     * Stores the stock's whole entry; wbParser later reads its "wb" array and renders every held
     * row.
     */
    public void wbDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {

        this.isContacting = false;
        dragRefreshableListViewController.delegateDidFinishLoad();

        if (data != null) {
            int state = data.getInt("state");
            JSONObject detailList = data.getJSONObject("stockDetailList");
            switch (state) {
                case 100:
                    if (detailList != null) {
                        wbData = detailList.getJSONObject(this.stockCode);
                        listAdapter.showWebviewCell = true;
                        if (buttonBarClickedFlag == RESEARCH_BUTTON_FLAG || buttonBarClickedFlag == INFO_BUTTON_FLAG) {
                            listAdapter.showLoadMoreCell = false;
                        } else {
                            listAdapter.showLoadMoreCell = true;
                        }
                        needsUpdateWebView = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //get info data from server
    public void infoButtonClicked() {
        researchButton.setBackgroundResource(R.drawable.button_l);
        researchButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m);
        pickButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m);
        wbButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m_on);
        infoButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r);
        newsButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m);
        priceButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        
        try {
            if (showChart) {
                dreamChart.setVisibility(View.GONE);
            } else {
                stockAlertSetList.setVisibility(View.GONE);
            }
            candleBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        dragRefreshableListViewController.view.setVisibility(View.VISIBLE);

        // tabFlags[3] gates the info tab; its request asks for the "company" property and has no
        // paging.
        if (this.stockDetailData.tabFlags[3] == 1) {
            buttonBarClickedFlag = INFO_BUTTON_FLAG;
            if (!this.isContacting) {
                this.isContacting = true;
                HashMap<String, String> stockCodeMap = new HashMap<String, String>();
                stockCodeMap.put("stockCodeList", this.stockCode);
                stockCodeMap.put("propertyList", "company");
                try {
                    String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                    stockCodeMap.put("loginKey", loginKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "infoDataReceived",true,3,null);
            }
        } else {
            Toast.makeText(homeActivity, "资料不存在！", Toast.LENGTH_SHORT).show();
            this.priceButtonClicked();
        }
    }

    /**
     * Stores the stock's whole entry; infoParser reads the "company" object from it.
     */
    public void infoDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {

        this.isContacting = false;
        dragRefreshableListViewController.delegateDidFinishLoad();

        if (data != null) {
            int state = data.getInt("state");
            JSONObject detailList = data.getJSONObject("stockDetailList");
            switch (state) {
                case 100:
                    if (detailList != null) {
                        infoData = detailList.getJSONObject(this.stockCode);
                        listAdapter.showWebviewCell = true;
                        if (buttonBarClickedFlag == RESEARCH_BUTTON_FLAG || buttonBarClickedFlag == INFO_BUTTON_FLAG) {
                            listAdapter.showLoadMoreCell = false;
                        } else {
                            listAdapter.showLoadMoreCell = true;
                        }
                        needsUpdateWebView = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //get news data from server
    public void newsButtonClicked() {
        isLoading = true;
        researchButton.setBackgroundResource(R.drawable.button_l);
        researchButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m);
        pickButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m);
        wbButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m);
        infoButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r_on);
        newsButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m);
        priceButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        
        try {
            if (showChart) {
                dreamChart.setVisibility(View.GONE);
            } else {
                stockAlertSetList.setVisibility(View.GONE);
            }
            candleBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        dragRefreshableListViewController.view.setVisibility(View.VISIBLE);

        // The news tab is gated by the same tabFlags[3] entry as the info tab. It asks for twenty
        // rows per page at page newsPage.
        if (this.stockDetailData.tabFlags[3] == 1) {
            buttonBarClickedFlag = NEWS_BUTTON_FLAG;
            if (!this.isContacting) {
                this.isContacting = true;
                HashMap<String, String> stockCodeMap = new HashMap<String, String>();
                stockCodeMap.put("stockCodeList", this.stockCode);
                stockCodeMap.put("propertyList", "news");
                stockCodeMap.put("page", String.valueOf(this.newsPage));
                stockCodeMap.put("per_page", String.valueOf(20));
                try {
                    String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
                    stockCodeMap.put("loginKey", loginKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CentModel.model("/stockDetail", stockCodeMap, homeActivity, this, "newsDataReceived",true,3,null);
            }
        } else {
            Toast.makeText(homeActivity, "公告不存在！", Toast.LENGTH_SHORT).show();
            this.priceButtonClicked();
        }
    }

    /**
     * The new-announcement badge is hidden as soon as any news reply arrives, even a failed one or
     * one with a state other than 100.
     */
    public void newsDataReceived(JSONObject data, HashMap<String, Object> extraData) throws JSONException {
        newsPoint.setVisibility(View.GONE);
        this.isContacting = false;
        dragRefreshableListViewController.delegateDidFinishLoad();
        if (data != null) {
            int state = data.getInt("state");
            JSONObject detailList = data.getJSONObject("stockDetailList");
            switch (state) {
                case 100:
                    if (detailList != null) {
                        newsData = detailList.getJSONObject(this.stockCode);
                        listAdapter.showWebviewCell = true;
                        if (buttonBarClickedFlag == RESEARCH_BUTTON_FLAG || buttonBarClickedFlag == INFO_BUTTON_FLAG) {
                            listAdapter.showLoadMoreCell = false;
                        } else {
                            listAdapter.showLoadMoreCell = true;
                        }
                        needsUpdateWebView = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the price panel. It hides the ad view, shows the new-announcement badge once when the
     * count is nonzero, highlights the price button, hides the content list and shows the chart or
     * the alert list with candleBox. buttonBarClickedFlag is set last. The other tabs call it as
     * their fallback when their tab is not available.
     */
    private void priceButtonClicked() {
        
        homeActivity.showAdViewController.hideShowAd();
        
        if (isInit && this.stockDetailData.new_announcement != null  && this.stockDetailData.new_announcement != 0) {
            isInit = false;
            redPointNum.setText(String.valueOf(this.stockDetailData.new_announcement));
            newsPoint.setVisibility(View.VISIBLE);
        }
        researchButton.setBackgroundResource(R.drawable.button_l);
        researchButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        pickButton.setBackgroundResource(R.drawable.button_m);
        pickButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        wbButton.setBackgroundResource(R.drawable.button_m);
        wbButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        infoButton.setBackgroundResource(R.drawable.button_m);
        infoButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        newsButton.setBackgroundResource(R.drawable.button_r);
        newsButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        priceButton.setBackgroundResource(R.drawable.button_m_on);
        priceButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        
        dragRefreshableListViewController.view.setVisibility(View.GONE);
        try {
            if (showChart) {
                dreamChart.setVisibility(View.VISIBLE);
            } else {
                stockAlertSetList.setVisibility(View.VISIBLE);
            }
            candleBox.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonBarClickedFlag = PRICE_BUTTON_FLAG;
    }

  //Chart1Min
    public void chartMinButtonClicked() {
        // Each chart-type click writes the type into ChartGlobal first, highlights its own button,
        // puts the alert button back to stockAlertBackground, copies the global type into
        // chartCandleType, then calls requestChartData. The day, week and month versions differ
        // only in the type and the highlighted button.
        ChartGlobal.chartCandleType = ChartGlobal.CHART_MIN_TYPE;
        chartMinButton.setBackgroundResource(R.drawable.vchart_button_left_on);
        chartMinButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        chartDayButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartDayButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartWeekButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartWeekButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartMonthButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartMonthButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        stockAlertButton.setBackgroundResource(this.stockAlertBackground);
        stockAlertButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartCandleType = ChartGlobal.chartCandleType;
        requestChartData();
    }
    
  //Chart1Day
    public void chartDayButtonClicked() {
        ChartGlobal.chartCandleType = ChartGlobal.CHART_DAY_TYPE;
        chartMinButton.setBackgroundResource(R.drawable.vchart_button_left);
        chartMinButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartDayButton.setBackgroundResource(R.drawable.vchart_button_middle_on);
        chartDayButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        chartWeekButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartWeekButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartMonthButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartMonthButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        stockAlertButton.setBackgroundResource(this.stockAlertBackground);
        stockAlertButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartCandleType = ChartGlobal.chartCandleType;
        requestChartData();
    }
    
  //Chart1Week
    public void chartWeekButtonClicked() {
        ChartGlobal.chartCandleType = ChartGlobal.CHART_WEEK_TYPE;
        chartMinButton.setBackgroundResource(R.drawable.vchart_button_left); 
        chartMinButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartDayButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartDayButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartWeekButton.setBackgroundResource(R.drawable.vchart_button_middle_on);
        chartWeekButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        chartMonthButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartMonthButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        stockAlertButton.setBackgroundResource(this.stockAlertBackground);
        stockAlertButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartCandleType = ChartGlobal.chartCandleType;
        requestChartData();
    }
    
  //Chart1Month
    public void chartMonthButtonClicked() {
        ChartGlobal.chartCandleType = ChartGlobal.CHART_MONTH_TYPE;
        chartMinButton.setBackgroundResource(R.drawable.vchart_button_left);
        chartMinButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartDayButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartDayButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartWeekButton.setBackgroundResource(R.drawable.vchart_button_middle);
        chartWeekButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartMonthButton.setBackgroundResource(R.drawable.vchart_button_middle_on);
        chartMonthButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
        stockAlertButton.setBackgroundResource(this.stockAlertBackground);
        stockAlertButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
        chartCandleType = ChartGlobal.chartCandleType;
        requestChartData();
    }
    
    /**
     * Enters alert mode when logged in. It stops all three blink sources (homeActivity's, the
     * Notifier marker, this controller's runnable) and sets the global chart type to
     * STOCK_ALERT_TYPE. It hides buttonLayout with the tab list and both edit buttons, highlights
     * the alert button, registers as the login delegate and loads the conditions. When not logged
     * in it only opens the login modal and leaves the chart type unchanged.
     */
    public void stockAlertButtonClicked() {
        if(UserInfo.getUserInfo(homeActivity).isLogin()){
            homeActivity.stopAlertBlink();
            stopAlertBlink();
            stopDetailAlertBlink();
            ChartGlobal.chartCandleType = ChartGlobal.STOCK_ALERT_TYPE;
            buttonLayout.setVisibility(View.GONE);
            
            editButton.setVisibility(View.GONE);
            editPickButton.setVisibility(View.GONE);
            
            chartMinButton.setBackgroundResource(R.drawable.vchart_button_left);
            chartMinButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
            chartDayButton.setBackgroundResource(R.drawable.vchart_button_middle);
            chartDayButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
            chartWeekButton.setBackgroundResource(R.drawable.vchart_button_middle);
            chartWeekButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
            chartMonthButton.setBackgroundResource(R.drawable.vchart_button_middle);
            chartMonthButton.setTextColor(Utils.getColor(R.color.deep_blue,homeActivity));
            stockAlertButton.setBackgroundResource(R.drawable.vchart_button_right_alert_on);
            stockAlertButton.setTextColor(Utils.getColor(R.color.white,homeActivity));
            LoginModalViewActivity.setDelegate(this);
            
            requestStockAlertData(false);
        }else{
            homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
        }
        
    }

    /**
     * With setOver false and stockAlert null or 0, the stock is first added through
     * /addAlertStocks with codeList, and the reply goes to loadAddAlertStocksData. Otherwise
     * /getAlertStocks is asked for stockCode and the reply goes to loadGetAlertStocksData. So the
     * first click on a stock with no alert adds it, and on success the add callback calls this
     * again with true to fetch the conditions.
     */
    private void requestStockAlertData(boolean setOver) {
        HashMap<String, String> params = new HashMap<String, String>();
        String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
        params.put("loginKey", loginKey);
        String progress = "loadAddAlertStocksData";
        String model = "/addAlertStocks";
       
        int isStockAlert = 0;
        // stockAlert is read inside a try; if that read fails, the exception is printed and
        // isStockAlert stays 0, so the add path is taken.
        try {
            if(this.stockDetailData.stockAlert != null){
                isStockAlert = this.stockDetailData.stockAlert;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(!setOver && isStockAlert==0){
            params.put("codeList", this.stockCode);
            model = "/addAlertStocks";
            progress = "loadAddAlertStocksData";
        }else{
            model = "/getAlertStocks";
            params.put("stockCode", this.stockCode);
            progress = "loadGetAlertStocksData";
        }
        
        CentModel.model(model, params, homeActivity, this, progress,false,3,null);
    }
    
    /**
     * On state 100 the button switches to the steady alert drawable, the conditions are fetched
     * with setOver true, and the favourites list is asked to refresh through autoDragToRefresh.
     * Login failure and request failure get the usual modal and toasts.
     */
    public void loadAddAlertStocksData(JSONObject jsonData,HashMap<String, Object> extra_data) throws JSONException {
        if(jsonData != null){
            int state = jsonData.getInt("state");
            switch (state) {
            case 100:
                stockAlertBackground = R.drawable.vchart_button_right_alert;
                stockAlertButton.setBackgroundResource(stockAlertBackground);
                requestStockAlertData(true);
                homeActivity.favourStockViewController.autoDragToRefresh();
                
                break;
            case 300:
                homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
                break;
                
            case 200:
                Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                break;
                
            }
        }else{
            Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Searches the returned list for the first row whose stock_code equals this stockCode. When
     * one is found, all five conditions are copied, the rows are redrawn, the search button is
     * swapped for the done button, and the alert list replaces the chart. When no row matches
     * nothing changes, so the chart stays up.
     */
    public void loadGetAlertStocksData(JSONObject jsonData,HashMap<String, Object> extra_data) throws JSONException {
        if(jsonData != null){
            int state = jsonData.getInt("state");
            switch (state) {
            case 100:
                JSONArray listData = jsonData.getJSONArray("list");
                for(int i =0;i<listData.length();i++){
                    JSONObject data = (JSONObject)listData.get(i);
                    // This local stockCode hides the field, which is why the comparison below uses
                    // this.stockCode.
                    String stockCode = Utils.getValueForKey(data,"stock_code");
                    if(this.stockCode.equals(stockCode)){
                        stockData = data;
                        // rows kept from another stock read this stock's conditions too
                        for (int j = 0; j < CONDITIONS_NUM; j++) {
                            alertAdapter.initValueArray(j);
                        }
                        alertAdapter.notifyDataSetChanged();
                        searchButton.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        showChart = false;
                        try {
                            dreamChart.setVisibility(View.GONE);
                            stockAlertSetList.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;

            case 300:
                homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
                break;
                
            case 200:
                Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
                break;
                
            }
        }else{
            Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    //请求图表数据
    private void requestChartData() {
        // Switches the panel back to the chart whatever was shown. Data is requested only when the
        // app width is above 320, the only case where findView bound dreamChart. The instance type
        // is written back to the global just before the request.
        showChart = true;
        try {
            stockAlertSetList.setVisibility(View.GONE);
            dreamChart.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (homeActivity.getAppWidth() > 320) {
            ChartGlobal.chartCandleType = chartCandleType;
            dreamChart.requestData(homeActivity ,stockDetailData.stockCode ,stockDetailData.stopped ,stockDetailData.calendar );
        }
    }
    
    /**
     * Renders the research tab into webView. A null data object renders nothing and only clears
     * isLoadingMore. Each field goes into the "loop" section as received, except for the derived
     * values below, and an empty result is replaced by a centred placeholder div.
     */
    private void researchParser(JSONObject data,WebView webView) throws JSONException {
            
        if (data != null) {
            researchTemplate.clear();
            
            researchTemplate.beginRenderSection("loop");
            String theoretic_price = Utils.getValueForKey(data, "theoretic_price");
            researchTemplate.renderVariable("theoretic_price", theoretic_price);

            // Only the first two characters of rate_text_short are used here. When they are empty
            // the placeholder text goes in, and when they equal the overvalued marker 高估 the down
            // background "17down.png" is chosen instead of "17.png".
            String up_or_down = Utils.getValueForKey(data, "rate_text_short");
            if (up_or_down.length()>1) {
                up_or_down = up_or_down.substring(0,2);
            }
            if (!up_or_down.equals("")) { // 这里高估和低估不显示时, 用 “暂无” 代替.
                researchTemplate.renderVariable("up_or_down", up_or_down);
            } else {
                researchTemplate.renderVariable("up_or_down", "暂无");
            }
            if (up_or_down.equals("高估")) {
                researchTemplate.renderVariable("pickboxBackGround","17down.png");
            } else {
                researchTemplate.renderVariable("pickboxBackGround","17.png");
            }
            
            // The full rate_text_short loses its first eight characters when it is longer than
            // eight, so a ten-character text keeps only its last two; a text of eight or fewer
            // characters is kept whole.
            String rate_text_short = Utils.getValueForKey(data, "rate_text_short"); if (rate_text_short.length() > 8) {rate_text_short = rate_text_short.substring(8);} researchTemplate.renderVariable("rate_text_short", rate_text_short);
            String chapter1 = Utils.getValueForKey(data, "chapter1");
            researchTemplate.renderVariable("chapter1", chapter1);
            
            String chapter2 = Utils.getValueForKey(data, "chapter2");
            researchTemplate.renderVariable("chapter2", chapter2);
            
            String chapter3 = Utils.getValueForKey(data, "chapter3");
            researchTemplate.renderVariable("chapter3", chapter3);
            
            String chapter4 = Utils.getValueForKey(data, "chapter4");
            researchTemplate.renderVariable("chapter4", chapter4);
            
            String chapter5 = Utils.getValueForKey(data, "chapter5");
            researchTemplate.renderVariable("chapter5", chapter5);
            
            String cost_per = Utils.getValueForKey(data, "cost_per");
            researchTemplate.renderVariable("cost_per", cost_per);
            
            // cost_per equal to the marker 被低估 selects the "Rdg" style for color1; any other value
            // selects "Rgg". cost_pbr sets color2 the same way below.
            if (cost_per.equals("被低估")) {
                researchTemplate.renderVariable("color1", "Rdg");
            } else {
                researchTemplate.renderVariable("color1", "Rgg");
            }
            
        //per
            String per = Utils.getValueForKey(data, "per");
            researchTemplate.renderVariable("per", per);
        //past_per
            String past_per = Utils.getValueForKey(data, "past_per");
            researchTemplate.renderVariable("past_per", past_per);
            
            // Bar lengths: the larger of |per| and |past_per| is scaled to 64, the other in
            // proportion, and each is raised to at least 35. For example, per 20 and past_per 10
            // give 64 and 32, and 32 becomes 35. If either value doesn't parse, the catch leaves
            // both length variables unset.
            try {
                //最高柱子是64， 最小柱子是35
                float max;
                if (Math.abs(Float.parseFloat(per)) > Math.abs(Float.parseFloat(past_per))) {
                    max = Math.abs(Float.parseFloat(per));
                } else {
                    max = Math.abs(Float.parseFloat(past_per));
                }
                float perLenth = Math.abs(Float.parseFloat(per)) * 64.0f / max;
                float oldPriceLenth = Math.abs(Float.parseFloat(past_per)) * 64.0f / max;
                if (Math.abs(perLenth) < 35.0f) {perLenth = 35.0f;}
                if (Math.abs(oldPriceLenth) < 35.0f) {oldPriceLenth = 35.0f;}
                researchTemplate.renderVariable("perRecentPriceLenth", String.valueOf(perLenth));
                researchTemplate.renderVariable("perOldPriceLenth", String.valueOf(oldPriceLenth));
            } catch (Exception e) {
               
            }
            
            String chapter6 = Utils.getValueForKey(data, "chapter6");
            researchTemplate.renderVariable("chapter6", chapter6);
            
            String cost_pbr = Utils.getValueForKey(data, "cost_pbr");
            researchTemplate.renderVariable("cost_pbr", cost_pbr);
            if (cost_pbr.equals("被低估")) {
                researchTemplate.renderVariable("color2", "Rdg");
            } else {
                researchTemplate.renderVariable("color2", "Rgg");
            }
        //pbr
            String pbr = Utils.getValueForKey(data, "pbr");
            researchTemplate.renderVariable("pbr", pbr);
        //rel_pbr
            String rel_pbr = Utils.getValueForKey(data, "rel_pbr");
            researchTemplate.renderVariable("rel_pbr", rel_pbr);
            
            // Scales |pbr| and |rel_pbr| so the larger becomes 64; for example, pbr 2 and rel_pbr
            // 0.5 give 64 and 16. This block sits outside any try, so a non-numeric pbr or rel_pbr
            // throws NumberFormatException out of the parser, to be logged by getView's catch.
            float max;
            if (Math.abs(Float.parseFloat(pbr)) > Math.abs(Float.parseFloat(rel_pbr))) {
                max = Math.abs(Float.parseFloat(pbr));
            } else {
                max = Math.abs(Float.parseFloat(rel_pbr));
            }
            float pbrLenth = Math.abs(Float.parseFloat(pbr)) * 64.0f / max;
            float rel_pbrLenth = Math.abs(Float.parseFloat(rel_pbr)) * 64.0f / max;
            if (Math.abs(pbrLenth) < 35.0f) {}
            if (Math.abs(rel_pbrLenth) < 35.0f) {}
            researchTemplate.renderVariable("pbrRecentPriceLenth", String.valueOf(pbrLenth));
            researchTemplate.renderVariable("pbrOldPriceLenth", String.valueOf(rel_pbrLenth));
            
            String research_achievement_text = Utils.getValueForKey(data, "research_achievement_text");
            researchTemplate.renderVariable("research_achievement_text", research_achievement_text);
            
            String research_achievement_table = Utils.getValueForKey(data, "research_achievement_table");
            researchTemplate.renderVariable("research_achievement_table", research_achievement_table);
            researchTemplate.endRenderSection();

            String template = researchTemplate.process().toString();
            // Any empty render, here and in the other parsers, is replaced by a centred grey
            // placeholder div.
            if (template==null || template.length()<=0) {
                template = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
            }
            
            webView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
            researchData = null;
        }
        isLoadingMore = false;
    }
    
    /**
     * Renders the picks header and every held pick. When a further page comes back empty, it shows
     * a no-more-picks toast, draws the placeholder only if nothing is held, steps picksPage back
     * and returns without re-rendering, so the existing page stays. An empty first page still
     * renders the header with an empty list.
     */
    private void picksParser(JSONObject data,WebView webView) throws JSONException{
        if (data != null) {
            pickTemplate.clear();
            int i = 0,t =0;
            JSONArray picksArray = data.getJSONArray("picks");
            if (picksArray.length() <= 0 && isLoadingMore) {
                Toast.makeText(homeActivity, "没有更多预测", Toast.LENGTH_SHORT).show();
                
                if(picksHoldingArray.size() <=0){
                    webView.loadDataWithBaseURL("", "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>", "text/html", "utf-8", "");
                }
                if(picksPage>1){
                    picksPage -=1;
                }
                isLoadingMore = false;
                return;
            }
            
            pickTemplate.beginRenderSection("head");
            String picks_price = Utils.getValueForKey(data, "picks_price");
            pickTemplate.renderVariable("picks_price", picks_price);
            
            // A picks_price of "---" becomes -1. If either the pick price or the current price is
            // not above zero, the header shows the placeholder with no flag and the down
            // background. Otherwise a pick price above the current price gives the rise flag 看涨
            // and "17.png", and any other price gives the fall flag 看跌 and "17down.png". For
            // example, picks_price 12 with a current price 10 gives the rise flag.
            float pickPriceHeader = -1;
            if (!picks_price.equals("---")) {
                pickPriceHeader = Float.parseFloat(picks_price);
            }
            float recentPriceHeader = Float.parseFloat(stockDetailData.recentPrice);
            if (!(pickPriceHeader > 0) || !(recentPriceHeader > 0)) {
                pickTemplate.renderVariable("picks_price", "暂无");
                pickTemplate.renderVariable("flag", "");
                pickTemplate.renderVariable("pickboxBackGround", "17down.png");
            } else if (pickPriceHeader > recentPriceHeader) {
                pickTemplate.renderVariable("flag", "看涨");
                pickTemplate.renderVariable("pickboxBackGround", "17.png");
            } else {
                pickTemplate.renderVariable("flag", "看跌");
                pickTemplate.renderVariable("pickboxBackGround", "17down.png");
            }
            
            String buy_picks_count = Utils.getValueForKey(data, "buy_picks_count");
            pickTemplate.renderVariable("buy_picks_count", buy_picks_count);
            
            String sell_picks_count = Utils.getValueForKey(data, "sell_picks_count");
            pickTemplate.renderVariable("sell_picks_count", sell_picks_count);
            
            //格式化柱状条
            int sellCount = Integer.parseInt(sell_picks_count);
            int buyCount = Integer.parseInt(buy_picks_count);
            i = ((buyCount + sellCount) != 0) ? buyCount * 100 / (buyCount + sellCount) : 0;
            t = 100 - i;
            if ((buyCount + sellCount) == 0) {
                i = 50; t = 50;
            } else if (sellCount == 0){
                t = 8; i = 100 - t;
            } else { 
                if (i <= 8) {
                    i = 8; t = 100 - i;
                } else if (t <= 8) {
                    t = 8; i = 100 - t;
                }
            }
            
        //出现百分比
            float upSeePercent = 0;//初始化
            float recentPrice = 0;//初始化
            try{
            //计算百分比
                recentPrice = Float.parseFloat(stockDetailData.recentPrice);
                if (pickPriceHeader == -1) {
                    upSeePercent = -1;
                } else {
                    upSeePercent = (100 * Math.abs(pickPriceHeader - recentPrice)) / recentPrice;
                }
            }catch (NumberFormatException e) {
                Log.v("stock picks exception:", e.getMessage());
            } 
            // -1 (no pick price) and exactly 100 show "--". Any other value keeps at most its
            // first five characters plus "%", so a float printed as 12.345678 shows as 12.34%.
            if ((100 == upSeePercent) || (-1 == upSeePercent)) {
                pickTemplate.renderVariable("upSeePercent","--");
            } else {
                String percentText = String.valueOf(upSeePercent);
                pickTemplate.renderVariable("upSeePercent",(percentText.substring(0, Math.min(5, percentText.length())) + "%"));
            }
            pickTemplate.renderVariable("decreaseWidth", String.valueOf(i));
            pickTemplate.renderVariable("increaseWidth", String.valueOf(t));
            
            pickTemplate.endRenderSection();
            
            // A fresh load replaces the held picks, and a further page is appended, so the loop
            // below always re-emits every pick held so far.
            if(!isLoadingMore){
                picksHoldingArray.clear();
            }
            
            for(i=0;i<picksArray.length();i++){
                JSONObject pick = picksArray.getJSONObject(i);
                picksHoldingArray.add(pick);
            }
            
            // Each pick opens a "loop" section and inside it an "up" section for buy_sell_kbn 0 or
            // a "down" section otherwise. A type_kbn of 2 or more picks the other icon variant.
            // The two endRenderSection calls at the end close the inner section and the loop, in
            // that order.
            for(JSONObject pick:picksHoldingArray){
                pickTemplate.beginRenderSection("loop");
                if (pick instanceof JSONObject) {
                    String id = String.valueOf(pick.getString("id"));
                    
                    if (pick.getInt("buy_sell_kbn") == 0) {
                        pickTemplate.beginRenderSection("up");
                        if (pick.getInt("type_kbn")>=2) {
                            pickTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_updeath.png");
                        } else {
                            pickTemplate.renderVariable("icon", "file:///android_asset/images/md/iconup.png");
                        }
                    } else {
                        pickTemplate.beginRenderSection("down");
                        if (pick.getInt("type_kbn")>=2) {
                            pickTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_falldeath.png");
                        } else {
                            pickTemplate.renderVariable("icon", "file:///android_asset/images/md/iconfall.png");
                        }
                    }
                    
                    String user = Utils.getValueForKey(pick, "user_name");
                    String user_id = Utils.getValueForKey(pick, "user_id");
                    String score = Utils.getValueForKey(pick, "user_point");
                    String date = Utils.getValueForKey(pick, "time_format");
                    String price = Utils.getValueForKey(pick, "target_price");
                    String period = Utils.getValueForKey(pick, "period");
                    String title = Utils.getValueForKey(pick, "picks_title");
                    String detail = Utils.getValueForKey(pick, "picks_text");
                    String reason = Utils.getValueForKey(pick, "reason");
                    String image = Utils.getValueForKey(pick, "user_url");
                    String pickID = Utils.getValueForKey(pick, "id");
                    
                    String wbId = Utils.getValueForKey(pick, "wb_id");
                    
                    // The relative image path is joined to a fixed site host; user_name, title,
                    // reason and detail are HTML-encoded before insertion, and ids, score, dates,
                    // price and period go in as received.
                    pickTemplate.renderVariable("image","http://m.stockapp.example" +image);
                    
                    pickTemplate.renderVariable("user_id", user_id);
                    
                    pickTemplate.renderVariable("name", TextUtils.htmlEncode(user));
                    
                    pickTemplate.renderVariable("score", score);
                    
                    pickTemplate.renderVariable("time", date);
                    
                    pickTemplate.renderVariable("price", price);
                    
                    pickTemplate.renderVariable("period", period);
                    
                    pickTemplate.renderVariable("title", TextUtils.htmlEncode(title));
                    
                    pickTemplate.renderVariable("reason","理由:" +TextUtils.htmlEncode(reason) +"。     ");
                    
                    // detail is rendered only when it is non-empty and not the literal text
                    // "null"; otherwise this row leaves the variable unset.
                    if ((!(detail == null ||detail.equals("") || detail.equals("null"))  )) {
                        
                            pickTemplate.renderVariable("detail", TextUtils.htmlEncode(detail));
                        
                    }
                    
                    pickTemplate.renderVariable("id", pickID);
                    pickTemplate.renderVariable("wbId", wbId);
                    
                    String comment_count = Utils.getValueForKey(pick, "comment_count");
                    pickTemplate.renderVariable("comment_count", comment_count);

                    pickTemplate.endRenderSection();
                    pickTemplate.endRenderSection();
                }
            }
            
            String template = pickTemplate.process().toString();
            if (template==null || template.length()<=0) {
                template = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
            }
            
            webView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
            pickData = null;
        }
        isLoadingMore = false;
    }
    
    /**
     * Renders every held wb row, with the same empty-page, paging and append rules as picksParser.
     * A row without "original_message" renders in the "normal" section. A row with it renders in
     * the "loop" section, which adds the original author, message and image. Image sections are
     * opened only when the image path is non-empty.
     */
    private void wbParser(JSONObject data,WebView webView) throws JSONException{
        if (data != null) {
            wbTemplate.clear();
            int i;
            JSONArray wbArray = data.getJSONArray("wb");
            if (wbArray.length() <= 0 && isLoadingMore) {
                Toast.makeText(homeActivity, "没有更多微博", Toast.LENGTH_SHORT).show();
                
                if(wbHoldingArray.size() <=0){
                    webView.loadDataWithBaseURL("", "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>", "text/html", "utf-8", "");
                }
                if(wbPage>1){
                    wbPage -=1;
                }
                isLoadingMore = false;
                return;
            }
            
            if(!isLoadingMore){
                wbHoldingArray.clear();
            }
            
            for(i=0;i<wbArray.length();i++){
                JSONObject wb = wbArray.getJSONObject(i);
                wbHoldingArray.add(wb);
            }

            for(JSONObject wb:wbHoldingArray){
                if (wb instanceof JSONObject) {
                    wbTemplate.beginRenderSection("mainLoop");
                    if (!wb.has("original_message")) {
                        wbTemplate.beginRenderSection("normal");
                        String user_image_url = Utils.getValueForKey(wb, "user_image_url");
                        wbTemplate.renderVariable("user_image_url", "http://m.stockapp.example" +user_image_url);

                        String user_name = Utils.getValueForKey(wb, "user_name");
                        wbTemplate.renderVariable("user_name", TextUtils.htmlEncode(user_name));
                        
                        String user_id = Utils.getValueForKey(wb, "user_id");
                        wbTemplate.renderVariable("user_id", user_id);
                        
                        String wbID = Utils.getValueForKey(wb, "id");
                        wbTemplate.renderVariable("id", wbID);
                        
                        String user_point = Utils.getValueForKey(wb, "user_point");
                        wbTemplate.renderVariable("user_point", user_point);
                        
                        String time = Utils.getValueForKey(wb, "time");
                        wbTemplate.renderVariable("time", time);
                        
                        // References to the in-page link button image are rewritten to the bundled
                        // asset path, so the button image loads from the app's assets.
                        String message = Utils.getValueForKey(wb, "message").replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
                        wbTemplate.renderVariable("message", message);
                        
                        String forward_count = Utils.getValueForKey(wb, "forward_count");
                        wbTemplate.renderVariable("forward_count", forward_count);
                        
                        String comment_count = Utils.getValueForKey(wb, "comment_count");
                        wbTemplate.renderVariable("comment_count", comment_count);

                        String image_url = Utils.getValueForKey(wb, "image_url");
                        if (!image_url.equals("")) {
                            wbTemplate.beginRenderSection("image_url");
                            wbTemplate.renderVariable("image_url", "http://m.stockapp.example" +image_url);
                            wbTemplate.endRenderSection();
                        }
                        wbTemplate.endRenderSection();
                    } else {
                        wbTemplate.beginRenderSection("loop");
                        String user_image_url = Utils.getValueForKey(wb, "user_image_url");
                        wbTemplate.renderVariable("user_image_url", "http://m.stockapp.example" +user_image_url);

                        String user_name = Utils.getValueForKey(wb, "user_name");
                        wbTemplate.renderVariable("user_name", TextUtils.htmlEncode(user_name));
                        
                        String user_id = Utils.getValueForKey(wb, "user_id");
                        wbTemplate.renderVariable("user_id", user_id);
                        
                        String wbID = Utils.getValueForKey(wb, "id");
                        wbTemplate.renderVariable("id", wbID);
                        
                        String user_point = Utils.getValueForKey(wb, "user_point");
                        wbTemplate.renderVariable("user_point", user_point);
                        
                        String time = Utils.getValueForKey(wb, "time");
                        wbTemplate.renderVariable("time", time);
                        
                        String message = Utils.getValueForKey(wb, "message").replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
                        wbTemplate.renderVariable("message", message);
                        
                        String original_user_id = Utils.getValueForKey(wb, "original_user_id");
                        wbTemplate.renderVariable("original_user_id", original_user_id);

                        String original_user_name = Utils.getValueForKey(wb, "original_user_name");
                        wbTemplate.renderVariable("original_user_name", TextUtils.htmlEncode(original_user_name));
                        
                        String original_message = Utils.getValueForKey(wb, "original_message").replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
                        wbTemplate.renderVariable("original_message", original_message);
                        
                        String forward_count = Utils.getValueForKey(wb, "forward_count");
                        wbTemplate.renderVariable("forward_count", forward_count);
                        
                        String comment_count = Utils.getValueForKey(wb, "comment_count");
                        wbTemplate.renderVariable("comment_count", comment_count);
                        
                        String original_image_url = Utils.getValueForKey(wb, "original_image_url");
                        if (!original_image_url.equals("")) {
                            wbTemplate.beginRenderSection("original_image_url");
                            wbTemplate.renderVariable("original_image_url", "http://m.stockapp.example" +original_image_url);
                            wbTemplate.endRenderSection();
                        }
                        
                        // Keeps the application's forward-message store in step with the rendered
                        // rows. A row without original_user_id has its entry removed. Otherwise
                        // the entry is "//@" + user_name + "：" + the message with link tags
                        // stripped. For example, a message like "<a href=…>ABC</a> rose" is stored
                        // as "//@name：ABC rose".
                        Global app = (Global)homeActivity.getApplication();
                        if(original_user_id == null || original_user_id.equals("")){
                            app.removeForwardMsg(wbID);
                        }else{
                            message = message.replaceAll("<a href=[^>]*>|</a>", "");
                            app.setForwardMsg(wbID, "//@" + user_name + "："+ message);
                        }
                        wbTemplate.endRenderSection();
                    }
                    wbTemplate.endRenderSection();
                }
            }
            String template = wbTemplate.process().toString();

            if (template==null || template.length()<=0) {
                template = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
            }
            webView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
            wbData = null;
        }
        isLoadingMore = false;
    }
    
    /**
     * Renders the info tab from the single "company" object: six fields go into one "loop" section
     * as received. It has no paging, and a null data object only clears isLoadingMore.
     */
    private void infoParser(JSONObject data,WebView webView) throws JSONException{
        if(data != null){
            infoTemplate.clear();

            JSONObject info = data.getJSONObject("company");
            infoTemplate.beginRenderSection("loop");
            
            String finance = Utils.getValueForKey(info, "finance");
            infoTemplate.renderVariable("finance", finance);
            
            String share_bonus = Utils.getValueForKey(info, "share_bonus");
            infoTemplate.renderVariable("share_bonus", share_bonus);

            String reportDate = Utils.getValueForKey(info, "report_date");
            infoTemplate.renderVariable("reportDate", reportDate);
            
            String cir_holder = Utils.getValueForKey(info, "cir_holder");
            infoTemplate.renderVariable("cir_holder", cir_holder);
            
            String company_info = Utils.getValueForKey(info, "company_info");
            infoTemplate.renderVariable("company_info", company_info);
            
            String main_business = Utils.getValueForKey(info, "main_business");
            infoTemplate.renderVariable("main_business", main_business);
            
            infoTemplate.endRenderSection();
            
            String template = infoTemplate.process().toString();

            if (template==null || template.length()<=0) {
                template = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
            }
            webView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
            infoData = null;
        }
        isLoadingMore = false;
    }
    
    /**
     * Renders announcements in two parts: a "new" section from "news_list_new" and an "all"
     * section from the paged "news_list". When both lists and both holding arrays are empty, it
     * shows a toast and the placeholder and returns. Both parts register each row's PDF address in
     * pdfUrlWithIdDictionary.
     */
    private void newsParser(JSONObject data,WebView webView) throws JSONException{
        if (data != null) {
            newsTemplate.clear();
            
            int i;

            
            JSONObject getNews = data.getJSONObject("news");
            JSONArray newsList =  getNews.getJSONArray("news_list_new");
            JSONArray allNewsList =  getNews.getJSONArray("news_list");

            if (newsList.length()==0 && allNewsList.length()==0 && newsHoldingArray.size()==0 && outsideNewsHoldingArray.size()==0) {
                Toast.makeText(homeActivity, "没有更多公告", Toast.LENGTH_SHORT).show();
                webView.loadDataWithBaseURL("", "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>", "text/html", "utf-8", "");
                return;
            }
            
            // The new-announcement batch replaces the held one only when it is non-empty, so a
            // further page that brings no new items keeps showing the earlier batch.
            if(newsList.length() >0){
                outsideNewsHoldingArray.clear();
                for(i=0;i<newsList.length();i++){
                    JSONObject news = newsList.getJSONObject(i);
                    outsideNewsHoldingArray.add(news);
                }
            }
            
            if(outsideNewsHoldingArray.size() >0){
                newsTemplate.beginRenderSection("new");
                for(JSONObject news:outsideNewsHoldingArray){
                    newsTemplate.beginRenderSection("newLine");
                    
                    String news_date = Utils.getValueForKey(news, "news_date");
                    newsTemplate.renderVariable("news_date", news_date);
                    
                    String pdf = Utils.getValueForKey(news, "pdf");
                    
                    newsTemplate.renderVariable("pdfPath",pdf);
                    String title = Utils.getValueForKey(news, "title");
                    // Only the part after the last full-width colon is kept as the title. For
                    // example, "Company：Annual report" becomes "Annual report", and a title with
                    // no such colon is kept whole.
                    String[] tmp = title.split("：");
                    title = tmp[tmp.length - 1];
                    newsTemplate.renderVariable("title", annoucementTitleProc(title));
                    //Add PDF path and title
                    String news_id = Utils.getValueForKey(news, "id");
                    // Rows with an empty id are rendered but not registered. Otherwise backslashes
                    // become slashes and the fixed site host is prefixed, and the result keys the
                    // title and id.
                    if (!news_id.equals("")) {
                        pdf = pdf.replace("\\", "/");
                        pdf = "http://m.stockapp.example" + pdf;
                        HashMap<String, String> pdfInfo = new HashMap<String, String>();
                        pdfInfo.put("title", title);
                        pdfInfo.put("id", news_id);
                        pdfUrlWithIdDictionary.put(pdf, pdfInfo);
                    }
                    newsTemplate.endRenderSection();
                }
                newsTemplate.endRenderSection();
            }
            
            newsTemplate.beginRenderSection("all");
            newsTemplate.beginRenderSection("allListTitle");
            newsTemplate.endRenderSection();
            
            // An empty further page returns here, after the "all" headers were opened. Nothing is
            // processed, and the next render clears the template, so the page already on screen
            // stays.
            if (allNewsList.length() <= 0 && isLoadingMore) {
                Toast.makeText(homeActivity, "没有更多公告", Toast.LENGTH_SHORT).show();
                if(newsHoldingArray.size() <=0){
                    webView.loadDataWithBaseURL("", "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>", "text/html", "utf-8", "");
                }
                if(newsPage>1){
                    newsPage -=1;
                }
                isLoadingMore = false;
                return;
            }

            if(!isLoadingMore){
                newsHoldingArray.clear();
            }
            
            for(i=0;i<allNewsList.length();i++){
                JSONObject news = allNewsList.getJSONObject(i);
                newsHoldingArray.add(news);
            }
            
            for(JSONObject news:newsHoldingArray){
                newsTemplate.beginRenderSection("allLine");
                String title = Utils.getValueForKey(news, "title");
                String[] tmp = title.split("：");
                title = tmp[tmp.length - 1];
                newsTemplate.renderVariable("title", annoucementTitleProc(title));
                String pdf = Utils.getValueForKey(news, "pdf");
                newsTemplate.renderVariable("pdfPath", pdf);
                String news_date = Utils.getValueForKey(news, "news_date");
                newsTemplate.renderVariable("news_date", news_date);
                //Add PDF path and title
                String news_id = Utils.getValueForKey(news, "id");
                if (!news_id.equals("")) {
                    pdf = pdf.replace("\\", "/");
                    // Paths in the full list that already contain the PDF host keep their form;
                    // all others get the site host prefixed. New-list paths are always prefixed.
                    if (!pdf.contains("http://pdf.stockapp.example")) {
                        pdf = "http://m.stockapp.example" + pdf;
                    }
                    HashMap<String, String> pdfInfo = new HashMap<String, String>();
                    pdfInfo.put("title", title);
                    pdfInfo.put("id", news_id);
                    pdfUrlWithIdDictionary.put(pdf, pdfInfo);
                }
                newsTemplate.endRenderSection();
            }

            newsTemplate.endRenderSection();
            
            String template = newsTemplate.process().toString();
            if (template==null || template.length()<=0) {
                template = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
            }
            webView.loadDataWithBaseURL("", template, "text/html", "utf-8", "");
            newsData = null;
        }
        isLoadingMore = false;
    }
    
    /**
     * Only HTML-encodes the title. It runs after the colon split, so the split sees the raw text.
     */
    private String annoucementTitleProc(String title) {
        return TextUtils.htmlEncode(title);
    }

    /**
     * Asks for the next page of the current tab. The page counter goes up before the tab click, so
     * the click sends the new page number, and isLoadingMore tells the parser to append. The
     * research, info and price tabs clear the flag again.
     */
    public void loadMore() {
        isLoadingMore = true;
        switch (buttonBarClickedFlag) {
        case PICK_BUTTON_FLAG:
            picksPage += 1;
            picksButtonClicked();
            break;
        case WB_BUTTON_FLAG:
            wbPage += 1;
            wbButtonClicked();
            break;
        case NEWS_BUTTON_FLAG:
            newsPage += 1;
            newsButtonClicked();
            break;
        default:
            // the other tabs have no further page
            isLoadingMore = false;
            break;
        }
    }
    
    /**
     * The flag is cleared before parsing, so an exception from a parser doesn't make every later
     * getView try the same render again. Each case sets the tab's stored reply to null after use,
     * so a later re-render finds null and draws nothing.
     */
    private void mappingWebView(WebView webView) throws JSONException {

        
        needsUpdateWebView = false;

        switch (buttonBarClickedFlag) {
        case RESEARCH_BUTTON_FLAG://研究
            researchParser(researchData,webView);
            researchData = null;
            break;
            
        case PICK_BUTTON_FLAG://预测
            picksParser(pickData,webView);
            pickData = null;      
            break;

        case WB_BUTTON_FLAG://微博
            wbParser(wbData,webView);
            wbData = null;
            break;

        case INFO_BUTTON_FLAG:// 资料
            infoParser(infoData,webView);
            infoData = null;
            break;
        case NEWS_BUTTON_FLAG:// 公告
            newsParser(newsData,webView);
            newsData = null;
            break;
        default:
            break;
        }
    }
    
    /**
     * Read by getView to decide whether this layout pass should render.
     */
    private boolean ifWebviewNeedsUpdate(){
        return needsUpdateWebView;
    }
    
    /**
     * Read by getView to decide between building a new WebView and rendering into the existing
     * one.
     */
    private boolean ifWebviewIsLoadMore(){
        return isLoadingMore;
    }
    
    // reloads the chart and the current tab from its first page
    @Override
    public void updateDataCauseByDragging() {
        switch (ChartGlobal.chartCandleType) {
        case ChartGlobal.CHART_MIN_TYPE:
            chartMinButtonClicked();
            break;
        // In alert mode the refresh goes through stockAlertButtonClicked again, which reloads the
        // conditions and, for a stock not yet on the alert list, adds it first.
        case ChartGlobal.STOCK_ALERT_TYPE:
            stockAlertButtonClicked();
            break;
        case ChartGlobal.CHART_DAY_TYPE:
            chartDayButtonClicked();
            break;
        case ChartGlobal.CHART_WEEK_TYPE:
            chartWeekButtonClicked();
            break;
        case ChartGlobal.CHART_MONTH_TYPE:
            chartMonthButtonClicked();
            break;
        default:
            break;
        }
        // Only the paged tabs reset their page counter before reloading; the research and info
        // tabs have a single page, and the price tab reloads only through the chart switch above.
        switch (buttonBarClickedFlag) {
        case RESEARCH_BUTTON_FLAG:
            researchButtonClicked();
            break;
        case PICK_BUTTON_FLAG:
            picksPage = 1;
            picksButtonClicked();
            break;
        case WB_BUTTON_FLAG:
            wbPage = 1;
            wbButtonClicked();
            break;
        case INFO_BUTTON_FLAG:
            infoButtonClicked();
            break;
        case NEWS_BUTTON_FLAG:
            newsPage = 1;
            newsButtonClicked();
            break;
        default:
            break;
        }
    }
    
    /**
     * Backs the content list with at most two rows. Position 0 is the WebView cell that shows the
     * rendered tab, and position 1 is the load-more cell. showWebviewCell is only ever set true in
     * this code, so position 0 is always the WebView cell, and the load-more row appears only for
     * the paged tabs.
     */
    public class StockDetailViewListAdapter extends BaseAdapter{
        
        public HomeActivity homeActivity = null;
        private LayoutInflater inflater = null;
        public boolean showWebviewCell = true;
        public ListView listView = null;
        public int listViewCellsCount = 0;
        public String nowShownDataType = null;
        public int firstNormalCellViewPosition = 0;
        public boolean showLoadMoreCell = true;
        public String clickedID = null;
        public LoadViewTag loadViewTag = null;
        
        private static final int TYPE_WEB_VIEW = 0;
        private static final int TYPE_LOAD_MORE_CELL = 1;
        
        public StockDetailViewListAdapter(HomeActivity activity,ListView listView) {
            this.homeActivity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.listView = listView;
            this.listView.setAdapter(this);
            this.listView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:  
                            // When scrolling stops with the last row (the load-more cell) in view
                            // and no request outstanding, the next page is asked for; with only
                            // the WebView row, reaching its end does the same.
                            if (view.getLastVisiblePosition() == view.getCount() - 1 && !isContacting ) {
                                loadMore();
                            }
                            break;
                        default:
                            break;
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });
        }
        
        @Override
        public int getCount() {
            return (this.showWebviewCell ? 1 : 0) + (this.showLoadMoreCell ? 1 : 0);
        }
        
        /**
         * Returns 2 when both rows are shown, covering types 0 and 1. It returns 1 for the
         * research and info tabs, where only position 0 and type 0 are used.
         */
        @Override
        public int getViewTypeCount() {
            return (this.showWebviewCell ? 1 : 0) + (this.showLoadMoreCell ? 1 : 0);
        };
        
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_WEB_VIEW : TYPE_LOAD_MORE_CELL;
        };
        
        /**
         * Builds or reuses a row holder for each cell type. When a render is pending and this
         * isn't a further page, a new WebView is built, filled through mappingWebView, added to
         * the cell, and then the old one is removed. When a further page is pending, the existing
         * WebView is re-rendered in place. Any exception is logged and the view is still returned.
         */
        @SuppressLint("SetJavaScriptEnabled") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WebViewTag webViewTag = null;
            int type = this.getItemViewType(position);
            try {
                if (convertView == null) {
                    switch (type) {
                    case TYPE_WEB_VIEW:
                        webViewTag = new WebViewTag();
                        convertView = inflater.inflate(R.layout.webview_cell, null);
                        webViewTag.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
                        convertView.setTag(webViewTag);
                        break;
                    case TYPE_LOAD_MORE_CELL:
                        this.loadViewTag = new LoadViewTag();
                        convertView = inflater.inflate(R.layout.list_view_load_cell, null);
                        loadViewTag.downloadingInfoText = (TextView)convertView.findViewById(R.id.downloadingInfoText);
                        loadViewTag.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
                        convertView.setTag(loadViewTag);
                        break;
                    }
                } else {
                    switch (type) {
                    case TYPE_WEB_VIEW:
                        webViewTag = (WebViewTag) convertView.getTag();
                        break;
                    case TYPE_LOAD_MORE_CELL:
                        this.loadViewTag = (LoadViewTag) convertView.getTag();
                        break;
                    }
                }
                switch (type) {
                    case TYPE_WEB_VIEW:
                        if (ifWebviewNeedsUpdate() && !ifWebviewIsLoadMore()) {
                            // A fresh WebView per full render replaces the previous tab's content
                            // completely. Touches are passed to Utils.thisViewOnTouch and not
                            // consumed, so the WebView still scrolls, and every link goes through
                            // overrideUrlLoading.
                            WebView webView = new WebView(homeActivity);

                            webView.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    Utils.thisViewOnTouch(homeActivity, event);
                                    return false;
                                }
                            });
                            // JavaScript is enabled because the templates are rendered as HTML
                            // pages in this WebView.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return overrideUrlLoading(url); 
                                }
                            });
                            mappingWebView(webView);
                            // The new view is added before the old one is removed, and the holder
                            // then points at the new view, so the next full render removes this
                            // one.
                            webViewTag.contentLayout.addView(webView);
                            webViewTag.contentLayout.removeView(webViewTag.webView);
                            webViewTag.webView = webView;
                        }else{
                            // a further page is added once it has come, not on a layout while it loads
                            if(ifWebviewIsLoadMore() && ifWebviewNeedsUpdate()){
                                mappingWebView(webViewTag.webView);
                            }
                        }
                        break;
                    case TYPE_LOAD_MORE_CELL:
                        mappingLoadView(false);
                        break;
                }
            } catch (Exception e) {
                Log.e("detail.list view getView method exception:", String.valueOf(e));
            }
           return convertView;
        }
        
        /**
         * Always returns true, so the WebView never navigates itself. A non-null link is passed to
         * homeActivity.shouldOverrideUrlLoading, and a null link is dropped.
         */
        public boolean overrideUrlLoading(String url){
            if (url != null) {
                homeActivity.shouldOverrideUrlLoading(url);
            }
            return true; 
        }
        
        /**
         * The parameter shadows the controller's isLoadingMore. getView always passes false here,
         * so the cell shows its idle "show more" text. It needs loadViewTag, which getView sets
         * before calling it.
         */
        public void mappingLoadView(boolean isLoadingMore) {
            if (isLoadingMore) {
                this.loadViewTag.progressBar.setVisibility(View.VISIBLE);
                this.loadViewTag.downloadingInfoText.setText("正在加载...");
            } else {
                this.loadViewTag.progressBar.setVisibility(View.GONE);
                this.loadViewTag.downloadingInfoText.setText("显示更多");
            }
        }
        
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        public class LoadViewTag {
            public TextView downloadingInfoText = null;
            public ProgressBar progressBar = null;
        }
        
        /**
         * Remembers the WebView currently in the cell so the next full render can remove it from
         * contentLayout.
         */
        public class WebViewTag{
            WebView webView = null;
            RelativeLayout contentLayout = null;
        }

    }
    
    /**
     * Checks the active conditions before they are sent. A lone "." is first turned into "". Then
     * price up must be above the current price, price down below it, and both rates and turnover
     * at least 0.01. For example, with a current price of 10.00, an active price up of 9.5 fails.
     * Later failures overwrite the title and message, so the dialog shows only the last one.
     */
    private boolean checkValue() {
        boolean checkOk = true;
        String title = "";
        String message = "";
        for (int i = 0; i < CONDITIONS_NUM; i++) {
            Log.v("checkValue--->"+String.valueOf(i),String.valueOf(valueArray[i]));
            // The try absorbs the NullPointerException from a value that was never filled in,
            // leaving it null.
            try {
                if(valueArray[i].equals(".")){
                    valueArray[i] = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (valueArray[CONDITIONS_NUM].equals("1")) {// price_up_to
            // A value that doesn't parse, "" included, makes Float.valueOf throw. The catch lets
            // it pass, and formatValueArray later sends it as "-1.0" with its flag off.
            try {
                if (Float.valueOf(valueArray[0]) <= Float.valueOf(stockDetailData.recentPrice)) {
                    title = homeActivity.getString(R.string.price_up_to);
                    message = "设置的价格需要高于现价(" +stockDetailData.recentPrice + homeActivity.getString(R.string.unit_yuan) + ")";
                    checkOk = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (valueArray[CONDITIONS_NUM + 1].equals("1")) {// price_down_to
            try {
                if (Float.valueOf(valueArray[1]) >= Float.valueOf(stockDetailData.recentPrice)) {
                   title = homeActivity.getString(R.string.price_down_to);
                   message = "设置的价格需要低于现价(" +stockDetailData.recentPrice + homeActivity.getString(R.string.unit_yuan) + ")";
                    checkOk = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (valueArray[CONDITIONS_NUM + 2].equals("1")) {// rate_up_to
            try {
                if (Float.valueOf(valueArray[2]) < 0.01f) {
                    title = homeActivity.getString(R.string.rate_up_to);
                    message = "设置的涨幅不得低于0.01%";
                    checkOk = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
        }
        if (valueArray[CONDITIONS_NUM + 3].equals("1")) {// rate_down_to
            try {
                if (Float.valueOf(valueArray[3]) < 0.01f) {
                    title = homeActivity.getString(R.string.rate_down_to);
                    message = "设置的跌幅不得低于0.01%";
                    checkOk = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
        }
        if (valueArray[CONDITIONS_NUM + 4].equals("1")) {// turnover_rate
            try {
                if (Float.valueOf(valueArray[4]) < 0.01f) {
                    title = homeActivity.getString(R.string.turnover_rate);
                    message = "设置的换手率不得低于0.01%";
                    checkOk = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!checkOk) {
            new AlertDialog.Builder(homeActivity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(homeActivity.getString(R.string.determine), null)
            .show();
        }
        return checkOk;
    }
    
    /**
     * A move that drifts less than 20 pixels sideways and more than 10 pixels downward from the
     * down point hides the soft keyboard and shows moveBox. ACTION_UP does nothing.
     */
    private void stockAlertListOnTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action) {    
            case MotionEvent.ACTION_DOWN:    
                    startPointX = event.getX();
                    startPointY = event.getY();
                    break;    
            case MotionEvent.ACTION_UP:    
                    break;    
            case MotionEvent.ACTION_MOVE:
                    if(Math.abs( event.getX() - startPointX) <20){
                        float distanceY = event.getY() - startPointY;
                        if(distanceY >10){
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
                                // getCurrentFocus can return null when no view has focus; the
                                // catch absorbs the resulting exception, and moveBox is still
                                // shown.
                                inputMethodManager.hideSoftInputFromWindow(homeActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.moveBoxShow();
                        }
                    }
                    break;    
            }    
    }
    
    private void setListener() {
        // The listener always returns true, so the list's own touch handling doesn't run for these
        // events.
        stockAlertSetList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              stockAlertListOnTouch(event);
              return true;
            }
         });

        // Acts only while the application's lock flag is true and clears it before pushing the
        // search screen, so a second tap does nothing until something sets the flag back to true.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global app = (Global) homeActivity.getApplication();
                if(app.getLockEditActivity()){
                    Global.setLockEditActivity(false);
                    navigationController.pushViewController(homeActivity.searchViewController);
                }
            }
        });
        editPickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global app = (Global) homeActivity.getApplication();
                if(app.getLockEditActivity()){
                    Global.setLockEditActivity(false);
                    boolean isLogin = UserInfo.getUserInfo(homeActivity).isLogin();
                    if(isLogin){
                        // The controller registers as the editor's finish hook before the editor
                        // starts, so editPickFinishMethod can reload the picks when it closes.
                        // Without a login the login modal opens instead.
                        EditPickActivity.editPickFinishMethod(self);
                        GetPickData.GetPick(homeActivity,stockDetailData).editPickMethod();
                    }else{
                        homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                    }
                }
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global app = (Global) homeActivity.getApplication();
                if(app.getLockEditActivity()){
                    Global.setLockEditActivity(false);
                    boolean isLogin = UserInfo.getUserInfo(homeActivity).isLogin();
                    if(isLogin){
                        // Registers for the wb editor's finish hook, then opens the editor with
                        // the stock name as the "stockName" extra.
                        EditNewWbActivity.editWbFinishMethod(self);
                        Intent intent = new Intent();
                        intent.setClass(homeActivity, EditNewWbActivity.class);
                        intent.putExtra("stockName", stockName);
                        homeActivity.startSmartActivity(intent);
                    }else{
                        homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
                    }
                }
            }
        });
        
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButtonReturn();
            }
        });

        // A downward drag of more than 20 pixels shows moveBox when it is hidden, and an upward
        // drag of more than 20 hides it when it is shown. Both need ChartGlobal.chartTouchEnable,
        // and boxMove limits each gesture to one change. The listener returns false, so the chart
        // still gets every event; the try covers a null dreamChart on narrow screens.
        try {
            dreamChart.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            downPoint = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            
                            if(((event.getRawY()-downPoint)>20) && moveBox.getVisibility()!=View.VISIBLE && boxMove && ChartGlobal.chartTouchEnable ){
                                boxMove = false;
                                moveBoxShow();
                            }else if(((event.getRawY()-downPoint)<-20) && moveBox.getVisibility()==View.VISIBLE && boxMove && ChartGlobal.chartTouchEnable){
                                boxMove = false;
                                moveBoxHide();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            boxMove = true;
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Touches on the whole screen are passed to Utils.thisViewOnTouch without being consumed.
        this.view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.thisViewOnTouch(homeActivity, event);
                return false;
            }
        });
        
        imageDetailBoxBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePriceBox(true);
            }
        });
        
        moveBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePriceBox(true);
            }
        });

        
        chartMinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartMinButtonClicked();
            }
        });
        
        chartDayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartDayButtonClicked();
            }
        });
        
        chartWeekButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartWeekButtonClicked();
            }
        });
        
        chartMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chartMonthButtonClicked();
            }
        });
        
        stockAlertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stockAlertButtonClicked();
            }
        });

        // Screens narrower than 500 get smaller fixed text sizes for the price fields, and wider
        // ones keep the layout sizes but draw the two main prices with fake bold.
        if (homeActivity.screenWidth < 500) {
            recentPrice.setTextSize(16);
            targetPrice.setTextSize(16);
            
            rangeRate.setTextSize(12);
            rangePrice.setTextSize(12);
            range.setTextSize(12);
            dividPercent.setTextSize(12);
        } else {
            recentPrice.getPaint().setFakeBoldText(true);
            targetPrice.getPaint().setFakeBoldText(true);
        }
        
        // Each tab button only sets the flag and calls updateData. That also re-applies the
        // current chart type, so every tab switch reloads the chart or the alert conditions as
        // well.
        researchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = RESEARCH_BUTTON_FLAG;
                updateData();
            }
        });
        
        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = PICK_BUTTON_FLAG;
                updateData();
            }
        });
        
        wbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = WB_BUTTON_FLAG;
                updateData();
            }
        });
        
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = INFO_BUTTON_FLAG;
                updateData();
            }
        });
        
        newsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = NEWS_BUTTON_FLAG;
                updateData();
            }
        });
        
        priceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBarClickedFlag = PRICE_BUTTON_FLAG;
                updateData();
            }
        });
        
        
        // The parsers use these templates, so setListener must have run before any tab reply is
        // rendered; the constructor ensures this.
        researchTemplate = new CentTextTemplate(homeActivity,"researchTemplate.html");
        pickTemplate = new CentTextTemplate(homeActivity,"picksTemplate.html");
        wbTemplate = new CentTextTemplate(homeActivity,"stockWbTemplate.html");
        infoTemplate = new CentTextTemplate(homeActivity,"stockInfoTemplate.html");
        newsTemplate = new CentTextTemplate(homeActivity,"stockAnnouncementTemplate.html");
    }
    
    /**
     * First re-applies the chart type held in ChartGlobal.chartCandleType, which re-requests chart
     * data or re-enters alert mode (login needed). Then it shows the tab held in
     * buttonBarClickedFlag. The picks tab shows the pick edit button and every other tab the wb
     * edit button, except the price tab in alert mode, which shows neither. The content tabs show
     * the ad view, and the price tab hides it through priceButtonClicked.
     */
    public void updateData() {

        switch (ChartGlobal.chartCandleType) { 
        case ChartGlobal.CHART_MIN_TYPE:
            chartMinButtonClicked();
            break;
            
        case ChartGlobal.CHART_DAY_TYPE:
            chartDayButtonClicked();
            break;
            
        case ChartGlobal.CHART_WEEK_TYPE:
            chartWeekButtonClicked();
            break;
            
        case ChartGlobal.CHART_MONTH_TYPE:
            chartMonthButtonClicked();
            break;
            
        case ChartGlobal.STOCK_ALERT_TYPE:
            stockAlertButtonClicked();
            break;

        default:
            break;
        }
        
        Log.v("ads-->updateData------->",String.valueOf(buttonBarClickedFlag));
        Log.v("ads-->222222222222222",String.valueOf(!homeActivity.ifShowBottomBar));
        
        switch (buttonBarClickedFlag) {
        
        case RESEARCH_BUTTON_FLAG:
            
            editPickButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            homeActivity.showAdViewController.ShowAd();
            researchButtonClicked();
            break;
            
        case PICK_BUTTON_FLAG:
            editPickButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            
            
            homeActivity.showAdViewController.ShowAd();
            
            picksButtonClicked();
            break;
            
        case WB_BUTTON_FLAG:
            
            editPickButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            
            homeActivity.showAdViewController.ShowAd();
            
            wbButtonClicked();
            break;
            
        case INFO_BUTTON_FLAG:
            editPickButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            homeActivity.showAdViewController.ShowAd();
            infoButtonClicked();
            
            break;
            
        case NEWS_BUTTON_FLAG:
            
            editPickButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            
            homeActivity.showAdViewController.ShowAd();
            
            newsButtonClicked();
            break;
            
        case PRICE_BUTTON_FLAG:
            editPickButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            
            if (ChartGlobal.chartCandleType == ChartGlobal.STOCK_ALERT_TYPE) {
                editButton.setVisibility(View.GONE);
            }
            
            priceButtonClicked();// update chart
            break;
        default:
            break;
        }
    }
    
    /**
     * dreamChart and candleBox are bound only when the app width is above 320 and stay null
     * otherwise, which is why many calls on them sit in try blocks. stockAlertSetList must be
     * found before StockDetailViewStockAlertAdapter is built, because the adapter's constructor
     * sets itself on that list.
     */
    private void findView() {
        viewTitle = (TextView) mFindViewById(R.id.view_title);
        viewCode = (TextView) mFindViewById(R.id.view_code);
        stockDetailContent = (RelativeLayout) mFindViewById(R.id.stock_detail_content);
        buttonLayout = (RelativeLayout) mFindViewById(R.id.button_layout);
        searchButton = (Button) mFindViewById(R.id.search_button);
        editButton = (Button) mFindViewById(R.id.edit_button);
        editPickButton =(Button) mFindViewById(R.id.edit_pick_button);
        doneButton = (Button)mFindViewById(R.id.done_button);
        if (homeActivity.getAppWidth() > 320) {
            dreamChart = (DreamChart) mFindViewById(R.id.dreamChart);
            candleBox = (LinearLayout) mFindViewById(R.id.candleBox);
        } else {
            Toast.makeText(homeActivity, "该分辨率不支持图表！", Toast.LENGTH_SHORT).show();
        }
        
        stockAlertSetList = (ListView) mFindViewById(R.id.stock_alert);
        
        dragRefreshableListViewController = new DragRefreshableListViewController(this.homeActivity,R.layout.drag_refreshable_list_widget, this);
        dragRefreshableListViewController.listView.setDividerHeight(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content list is placed below R.id.button inside buttonLayout, so hiding buttonLayout
        // for alert editing hides the tab content as well.
        params.addRule(RelativeLayout.BELOW , R.id.button);
        this.buttonLayout.addView(dragRefreshableListViewController.view,params);
        
        listAdapter = new StockDetailViewListAdapter(this.homeActivity,dragRefreshableListViewController.listView);
        alertAdapter = new StockDetailViewStockAlertAdapter();
        pullUpBarBlock = (ImageView) mFindViewById(R.id.pull_up_bar_block);
        pullUpBarBorder = (ImageView) mFindViewById(R.id.pull_up_bar_border);
        increaseChangeState = (ImageView) mFindViewById(R.id.increase_change_state);
        recentPrice = (TextView) mFindViewById(R.id.recent_price);
        targetPrice = (TextView) mFindViewById(R.id.target_price);
        rangeRate = (TextView) mFindViewById(R.id.range_rate);
        rangePrice = (TextView) mFindViewById(R.id.range_price);
        rangeLabel = (TextView) mFindViewById(R.id.range_label);
        range = (TextView) mFindViewById(R.id.range);
        dividPercent = (TextView) mFindViewById(R.id.dividPercent);
        linearLayout = (LinearLayout) mFindViewById(R.id.linearLayout);
        maxPrice = (TextView) mFindViewById(R.id.maxPrice);
        minPrice = (TextView) mFindViewById(R.id.minPrice);
        amount = (TextView) mFindViewById(R.id.amount);
        beforeEndPrice = (TextView) mFindViewById(R.id.beforeEndPrice);
        startPrice = (TextView) mFindViewById(R.id.startPrice);
        totalVolum = (TextView) mFindViewById(R.id.totalVolum);
        swingL = (TextView) mFindViewById(R.id.swingL);
        tableLayout = (TableLayout) mFindViewById(R.id.tableLayout);
        yesterDayClose = (TextView) mFindViewById(R.id.yesterDayCloseValue);
        change = (TextView) mFindViewById(R.id.changeValue);
        totalHand = (TextView) mFindViewById(R.id.totalHandValue);
        open = (TextView) mFindViewById(R.id.openValue);
        swing = (TextView) mFindViewById(R.id.swingValue);
        totalPrice = (TextView) mFindViewById(R.id.totalPriceValue);
        high = (TextView) mFindViewById(R.id.highValue);
        shiYing = (TextView) mFindViewById(R.id.shiYingValue);
        totalVolume = (TextView) mFindViewById(R.id.totalVolumeValue);
        low = (TextView) mFindViewById(R.id.lowValue);
        shiJing = (TextView) mFindViewById(R.id.shijingValue);
        totalValue = (TextView) mFindViewById(R.id.totalValueValue);
        priceBox = (LinearLayout) mFindViewById(R.id.linearLayout);
        priceBox2 = (TableLayout) mFindViewById(R.id.tableLayout);
        priceBoxImage = (ImageView) mFindViewById(R.id.priceBox);
        imageDetailBoxBottom = (ImageView) mFindViewById(R.id.imageDetailBoxBottom);
        researchButton = (Button) mFindViewById(R.id.researchButton);
        pickButton = (Button) mFindViewById(R.id.pickButton);
        wbButton = (Button) mFindViewById(R.id.wbButton);
        infoButton = (Button) mFindViewById(R.id.infoButton);
        newsButton = (Button) mFindViewById(R.id.newsButton);
        priceButton = (Button) mFindViewById(R.id.priceButton);
        chartMinButton = (Button) mFindViewById(R.id.chart1min);
        chartDayButton = (Button) mFindViewById(R.id.chart1day);
        chartWeekButton = (Button) mFindViewById(R.id.chart1week);
        chartMonthButton = (Button) mFindViewById(R.id.chart1month);
        stockAlertButton = (Button) mFindViewById(R.id.stock_alert_button);
        newsPoint = (RelativeLayout) mFindViewById(R.id.newsPoint);
        moveBox = (RelativeLayout) mFindViewById(R.id.moveBox);
        stockDetailView = (RelativeLayout) mFindViewById(R.id.stockDetailView);
        titleRelativeLayout = (RelativeLayout)mFindViewById(R.id.title_relative_layout);
        redPointNum = (TextView) mFindViewById(R.id.redPointNum);
    }

    /**
     * Shows moveBox only when no animation is running and it isn't already visible. The content is
     * translated with CentUtils.Animations, and moveBox becomes visible only in the completion
     * runnable, which also clears the busy state.
     */
    @Override
    public void moveBoxShow() {
        if (boxEnable && moveBox.getVisibility() != View.VISIBLE) {
            boxEnable = false;
            
            CentUtils.Animations.translateAnimationForView(stockDetailContent, 0,0, true, false, 0.3f, 0, new Runnable() {
                @Override
                public void run() {
                    moveBox.setVisibility(View.VISIBLE);
                    boxEnable = true;
                }
            });
        }
    }

    /**
     * Hides moveBox at once, then translates the content by titleRelativeLayout height + 15 −
     * moveBox height. For example, a 50-pixel title and a 40-pixel box give 25. boxEnable stays
     * false until the animation's completion runnable runs.
     */
    @Override
    public void moveBoxHide() {
        if (boxEnable && moveBox.getVisibility() == View.VISIBLE) {
            boxEnable = false;
            moveBox.setVisibility(View.INVISIBLE);
            
            CentUtils.Animations.translateAnimationForView(stockDetailContent,0,(titleRelativeLayout.getHeight()+15-moveBox.getHeight()), true, false, 0.3f, 0, new Runnable() {
                @Override
                public void run() {
                    boxEnable = true;
                }
            });
        }
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public String getStockCode() {
        return stockCode;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public RelativeLayout getStockDetailView() {
        return stockDetailView;
    }

    public void setStockDetailView(RelativeLayout stockDetailView) {
        this.stockDetailView = stockDetailView;
    }

    public TableLayout getTableLayout() {
        return tableLayout;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public HashMap<String,HashMap<String, String>> getPdfUrlWithIdDictionary() {
        return pdfUrlWithIdDictionary;
    }

    public void setPdfUrlWithIdDictionary(HashMap<String,HashMap<String, String>> pdfUrlWithIdDictionary) {
        this.pdfUrlWithIdDictionary = pdfUrlWithIdDictionary;
    }

    public LinearLayout getPriceBox() {
        return priceBox;
    }
    
    public StockDetail getStockDetailData() {
        return stockDetailData;
    }
    
    /**
     * Called after the login modal completes (the alert click registers this controller as its
     * delegate) and reloads the stock detail with the new login.
     */
    @Override
    public void doAfterLoginFinished() {
        Log.v("doAfterLoginFinished", "sdvc");
        updateDetailView();
    }
    
    /**
     * Writes a fixed marker string into Notifier.alertStockCode, so detailViewAlertBlink stops
     * toggling on its next run unless stockCode equals that marker, and shows the pressed alert
     * drawable.
     */
    private void stopAlertBlink() {
        Notifier.alertStockCode = "alertStockCode";
        stockAlertButton.setBackgroundResource(R.drawable.vchart_button_right_alert_on);
    }
    
    /**
     * Shows the five alert condition rows, with top, middle and bottom backgrounds chosen by
     * position. everyView keeps the first view created for each position, so a focused field can
     * find the next row's EditText by its position tag. The constructor sets itself as the alert
     * list's adapter, and the try covers a missing list.
     */
    public class StockDetailViewStockAlertAdapter extends BaseAdapter {
        private final int TYPE_TOP = 1;
        private final int TYPE_MIDDLE = 2;
        private final int TYPE_BOTTOM = 3;
        private LayoutInflater inflater = null;
        private View[] everyView = new View[CONDITIONS_NUM];
        private int index = -1;

        public StockDetailViewStockAlertAdapter() {
            inflater = LayoutInflater.from(homeActivity);
            for (int i = 1; i < everyView.length; i++) {
                everyView[i] = null;
            }
            try {
                stockAlertSetList.setAdapter(this);
                stockAlertSetList.setDividerHeight(0);
          } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return CONDITIONS_NUM;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets the top background, position 4 the bottom one, and 1 to 3 the middle
            // one; the type is used only to choose that background.
            return position == 0 ? TYPE_TOP : (position == 4) ? TYPE_BOTTOM : TYPE_MIDDLE;
        }

        /**
         * A new row is inflated, cached in everyView and filled from stockData; a recycled row
         * reuses its tag without reloading values. Every call then sets the background and rebinds
         * the label, value, toggle and listeners.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = this.getItemViewType(position);
            ViewTag detailTag;
            if (convertView == null) {
                detailTag = new ViewTag();
                convertView = findDetailTagView(convertView, detailTag, position);
                everyView[position] = convertView;
                try {
                    initValueArray(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                detailTag = (ViewTag) convertView.getTag();
            }

            switch (type) {
            case TYPE_TOP:
                detailTag.background.setBackgroundResource(R.drawable.list_cell_bg_top);
                break;
            case TYPE_MIDDLE:
                detailTag.background.setBackgroundResource(R.drawable.list_cell_bg_middle);
                break;
            case TYPE_BOTTOM:
                detailTag.background.setBackgroundResource(R.drawable.list_cell_bg_bottom);
                break;
            }

            try {
                setDetailTag(convertView, detailTag, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Copies one condition's value and "_actived" flag from stockData into valueArray at
         * position and position + 5. When stockData is null it does nothing, so values typed
         * before the conditions load remain in valueArray.
         */
        private void initValueArray(int position) throws JSONException {
            if(stockData != null && stockData instanceof JSONObject ){
                switch (position) {
                case 0:
                    valueArray[position] = Utils.getValueForKey(stockData, "price_up_to");
                    valueArray[position + CONDITIONS_NUM] = Utils.getValueForKey(stockData, "price_up_to_actived");
                    break;
                case 1:
                    valueArray[position] = Utils.getValueForKey(stockData, "price_down_to");
                    valueArray[position + CONDITIONS_NUM] = Utils.getValueForKey(stockData, "price_down_to_actived");
                    break;
                case 2:
                    valueArray[position] = Utils.getValueForKey(stockData, "rate_up_to");
                    valueArray[position + CONDITIONS_NUM] = Utils.getValueForKey(stockData, "rate_up_to_actived");
                    break;
                case 3:
                    valueArray[position] = Utils.getValueForKey(stockData, "rate_down_to");
                    valueArray[position + CONDITIONS_NUM] = Utils.getValueForKey(stockData, "rate_down_to_actived");
                    break;
                case 4:
                    valueArray[position] = Utils.getValueForKey(stockData, "turnover_rate");
                    valueArray[position + CONDITIONS_NUM] = Utils.getValueForKey(stockData, "turnover_rate_actived");
                    break;
                }
            }
        }

        /**
         * Chooses the label and unit by position: yuan for the two price conditions and "%" for
         * the other three. A flag of "0" shows the toggle off and any other value, such as "1",
         * shows it on. Does nothing until stockData has loaded.
         */
        private void setDetailTag(View convertView, ViewTag detailTag, final int position) throws JSONException {
            if(stockData != null && stockData instanceof JSONObject ){

                String text = "";
                String unit = "";
                boolean is_open;
                String value;
                switch (position) {
                case 0:
                    text = homeActivity.getString(R.string.price_up_to);
                    unit = homeActivity.getString(R.string.unit_yuan);
                    break;
                case 1:
                    text = homeActivity.getString(R.string.price_down_to);
                    unit = homeActivity.getString(R.string.unit_yuan);
                    break;
                case 2:
                    
                    text = homeActivity.getString(R.string.rate_up_to);
                    unit = "%";
                    break;
                case 3:
                    text = homeActivity.getString(R.string.rate_down_to);
                    unit = "%";
                    break;
                case 4:
                    text = homeActivity.getString(R.string.turnover_rate);
                    unit = "%";
                    break;
                }
                value = valueArray[position];
                if(valueArray[position+CONDITIONS_NUM].equals("0")){
                    is_open = false;
                }else{
                    is_open = true;
                }
                setTagData(position,detailTag,text,value,unit,is_open);
                
                setEditTextListener(detailTag, position);
            }
        }

        /**
         * Keeps the system keyboard from opening on the value field so only NumberKeyboard is
         * used. On API levels above GINGERBREAD_MR1 the window's soft input is set always hidden
         * and the show-on-focus setter is called by reflection, trying setSoftInputShownOnFocus
         * and then setShowSoftInputOnFocus. Older levels set the input type to TYPE_NULL. Each
         * bind replaces the shared numberKeyboard with one tied to this field.
         */
        @SuppressLint("NewApi") private void setEditTextListener(final ViewTag detailTag,final int position) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                homeActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    
                Class<EditText> cls = EditText.class;  

                Method setShowSoftInputOnFocus;    
                try {

                setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);  
                setShowSoftInputOnFocus.setAccessible(true);    
                setShowSoftInputOnFocus.invoke(detailTag.value, false)  ;  
                } catch (Exception e) {

                  try {
                    setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);  
                    setShowSoftInputOnFocus.setAccessible(true);    
                    try {
                      setShowSoftInputOnFocus.invoke(detailTag.value, false);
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
            }else{
                detailTag.value.setInputType(InputType.TYPE_NULL);
            }
            ctx = homeActivity;
            numberKeyboard = new NumberKeyboard(homeActivity,ctx,detailTag.value,self);
            
            detailTag.value.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, the row becomes the edited one, the bottom bar and moveBox are
                    // hidden and the toggle is turned on. If moveBox was visible, moveBoxHide has
                    // just cleared boxEnable, so the keyboard opens only when the box was already
                    // hidden. The next field wraps from the last row back to row 0.
                    if (hasFocus) {
                        index = position;
                        homeActivity.bottomBarUILogic(false, homeActivity.nowShownNavigationController);
                        moveBoxHide();
                        detailTag.toggleButton.setChecked(true);
                        if (boxEnable) {
                            EditText nextEdit;
                            if (position < (getCount()-1)) {
                                nextEdit = (EditText)everyView[position + 1].findViewWithTag(position + 1);
                            } else {
                                
                                nextEdit = (EditText)everyView[0].findViewWithTag(0);
                            }
                            numberKeyboard.ed = detailTag.value;
                            numberKeyboard.next_ed = nextEdit;
                            numberKeyboard.showKeyboard();
                        }
                    } else {
                        // On focus loss the keyboard closes, and the flag follows the text: empty
                        // or "-1.0" turns the toggle off with flag "0", and any other text sets
                        // flag "1". Typing a value therefore activates its condition.
                        index = -1;
                        numberKeyboard.hideKeyboard();
                        String value = detailTag.value.getText().toString();
                        Log.v("buttonChecked", value);
                        if (value.equals("") || value.equals("-1.0")) {
                            detailTag.toggleButton.setChecked(false);
                            valueArray[position + CONDITIONS_NUM] = "0";
                        } else {
                            valueArray[position + CONDITIONS_NUM] = "1";
                        }
                    }
                }
            });
            
            detailTag.value.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only the focused row writes, so setText calls during binding don't write
                    // into valueArray. Parsable text is stored in Float form: "12" is stored as
                    // "12.0", while "." fails to parse and is kept as typed for checkValue to
                    // clear.
                    if (index == position) {
                        try {
                             valueArray[index] = Float.valueOf(s.toString()).toString();
                        } catch (NumberFormatException e2) {
                             valueArray[index] = s.toString();
                        }
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            
            // Focus is dropped and given back only to the row that was being edited, so a rebind
            // such as notifyDataSetChanged keeps editing the same field.
            detailTag.value.clearFocus();
            if (index != -1 && index == position) {
                detailTag.value.requestFocus();
            }
            
        }

        /**
         * A value of "-1.0", the sent form for an unset condition, shows as an empty field.
         * setChecked runs before this bind's listener is attached, and the new listener then
         * writes the flag whenever the user flips the toggle.
         */
        private void setTagData(final int position,ViewTag detailTag,String text, String value, String unit,boolean is_open) {
            detailTag.text.setText(text);
            if (value.equals("-1.0")) {
                detailTag.value.setText("");
            } else {
                detailTag.value.setText(value);
            }
            detailTag.unit.setText(unit);
            detailTag.toggleButton.setChecked(is_open);
            detailTag.toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean is_open) {
                    if (is_open) {
                        valueArray[position + CONDITIONS_NUM] = "1";
                    } else {
                        valueArray[position + CONDITIONS_NUM] = "0";
                    }
                }
            });
        }

        /**
         * The value EditText is tagged with its position as an Integer, which is how the focus
         * listener finds the next row with findViewWithTag(position + 1).
         */
        private View findDetailTagView(View convertView, ViewTag detailTag, int position) {
            convertView = inflater.inflate(R.layout.stock_alert_set_cell, null);
            detailTag.background = (RelativeLayout) convertView.findViewById(R.id.background);
            detailTag.text = (TextView) convertView.findViewById(R.id.text);
            detailTag.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            detailTag.unit = (TextView) convertView.findViewById(R.id.unit);
            detailTag.value = (EditText) convertView.findViewById(R.id.value);
            detailTag.value.setTag(position);
            convertView.setTag(detailTag);
            return convertView;
        }

        private class ViewTag {
            RelativeLayout background = null;
            TextView text = null;
            ToggleButton toggleButton = null;
            TextView unit = null;
            EditText value = null;
        }
    }
    
    /**
     * Reloads the current paged tab with its page counter unchanged and isLoadingMore as it is;
     * the research, info and price tabs are not reloaded here.
     */
    public void refreshStockDetail() {
        Log.v("refreshStockDetail-->","refreshStockDetail");
        switch (buttonBarClickedFlag) {
            case PICK_BUTTON_FLAG:
                this.picksButtonClicked();
                break;
            case WB_BUTTON_FLAG:
                this.wbButtonClicked();
                break;
            case NEWS_BUTTON_FLAG:
                this.newsButtonClicked();
                break;
            default :
                break;
        }
    }
    
    @Override
    public void editPickFinishMethod() {
        refreshStockDetail();
    }

    /**
     * The flag is forced to the wb tab before the reload, so a new wb post shows up even when
     * another tab was open.
     */
    @Override
    public void editWbFinishMethod() {
        buttonBarClickedFlag = StockDetailViewController.WB_BUTTON_FLAG;
        refreshStockDetail();
    }

    @Override
    public void finishMethod(boolean b) {
        refreshStockDetail();
    }

    /**
     * Leaves alert editing only when checkValue passes; a failure shows its dialog and keeps the
     * editor open. On success it closes the keyboard, restores the bottom bar, moveBox, tabs and
     * search button, and switches back to the minute chart, which also hides the alert list. It
     * then sends the conditions.
     */
    @Override
    public void doneButtonReturn() {
        try {
            if(checkValue()){
                numberKeyboard.hideKeyboard();
                homeActivity.bottomBarUILogic(true, homeActivity.nowShownNavigationController);
                moveBoxShow();
                buttonLayout.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                chartMinButtonClicked();
                sendStockAlertAction();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
