/*
 * Shows a recommendation screen: a banner row of top images, followed by one row per bottom entry
 * with an icon, title, resume, content and a download button. Construction wires up the back
 * button and list touch handling, then requests JSON. modelDidFinishLoad fills parallel string
 * arrays from the "top" and "bottom" arrays, stores URLs, titles and counts in the "setting"
 * preferences, and creates the adapter, which attaches itself to the list. The adapter maps list
 * position 0 to the banner and position p to bottom entry p-1, and loads images through
 * AsyncBitmapLoader.
 */
package com.taltaza.appRecommendation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.HomeActivity;
import com.taltaza.R;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.TEListView;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationViewController extends ViewController {
	/**
	 * A single shared instance is handed out by getRecommendationViewController; it is created on
	 * the first call with that call's activity and tag, and arguments passed on later calls are
	 * ignored.
	 */
	static private RecommendationViewController recommendationViewController=null;
	/**
	 * Holds the number of top entries from the latest response; the banner loop in getView reads
	 * it.
	 */
	static public int topDataLength = 0;
	private HomeActivity homeActivity=null;	
	private TEListView listView=null;
	
	private String []topPic=null;
	private String []topUrl=null;
	private String []bottomPic=null;
	private String []bottomTitle=null;
	private String []bottomContent=null;
	private String []bottomResume=null;
	private String []bottomUrl=null;
	private int bottomDataLength=0;
	
	public static RecommendationViewController getRecommendationViewController(HomeActivity act, int viewTag){
		if(null==RecommendationViewController.recommendationViewController){
			RecommendationViewController.recommendationViewController=new RecommendationViewController(act, viewTag);
		}
		return RecommendationViewController.recommendationViewController;
	}
	
	
	public RecommendationViewController(HomeActivity act, int viewTag){
		super(act, viewTag);
		homeActivity=act;
		this.setBackListener();
		// setBackListener must run first because it assigns listView, which modelDidFinishLoad
		// passes to the adapter.
		this.requestData();
	}
	
	private void setBackListener(){
		Button backButton = (Button)this.mFindViewById(R.id.back_button);
		
			backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					RecommendationViewController.this.navigationController.popViewController(null);
				}
			});
		
		this.listView=(TEListView) this.mFindViewById(R.id.list);
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles clicks after the touch is forwarded.
				CentUtils.Utils.thisViewOnTouch(homeActivity,ev);
				return false;
			}
		});
	}
	
	
	
	public void requestData(){
		HashMap<String,String> httpParams=new HashMap<String,String>();
		httpParams.put("", "");		
		
		// The string argument matches the name of modelDidFinishLoad below, so keep the two in
		// step if either is renamed.
		CentModel.model("/mobile_share_json?os=1", httpParams, this.homeActivity, this, "modelDidFinishLoad", true, 3 , null);	
	}
	
	
	
	/**
	 * A null jsonData is treated as a failed request and only shows a toast. For each top entry i,
	 * its url is stored under "recommendationTop"+i, and for each bottom entry its title is stored
	 * under "recommendationBottom"+i. Both counts follow, and commit writes them all
	 * synchronously.
	 */
	public void modelDidFinishLoad(JSONObject jsonData,HashMap<String, Object> localParams) throws JSONException {
		int i=0;	
		
		SharedPreferences sp = homeActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
		
		if(null!=jsonData){
			// getJSONArray throws JSONException when the key is missing or is not an array; the
			// exception leaves this method before any preferences are committed.
			JSONArray topData = jsonData.getJSONArray("top");
			RecommendationViewController.topDataLength=topData.length();
			topPic = new String[RecommendationViewController.topDataLength];
			topUrl = new String[RecommendationViewController.topDataLength];
			if(null != topData && topData instanceof JSONArray){
				for( i=0;i<topDataLength;i++){
					JSONObject data = (JSONObject)topData.get(i);
					 
					topPic[i] = CentUtils.Utils.getValueForKey(data, "pic");
					topUrl[i] = CentUtils.Utils.getValueForKey(data, "url");
				    editor.putString("recommendationTop"+String.valueOf(i),topUrl[i]);
				}
			}
			JSONArray bottomData = jsonData.getJSONArray("bottom");
			bottomDataLength=bottomData.length();
			bottomPic = new String[bottomDataLength];
			bottomTitle = new String[bottomDataLength];
			bottomContent = new String[bottomDataLength];
			bottomResume = new String[bottomDataLength];
			bottomUrl = new String[bottomDataLength];
			if(null != bottomData && bottomData instanceof JSONArray){
				for( i=0;i<bottomDataLength;i++){
					JSONObject data = (JSONObject)bottomData.get(i);
					
					bottomPic[i] = CentUtils.Utils.getValueForKey(data, "pic");
					bottomTitle[i] = CentUtils.Utils.getValueForKey(data, "title");
					editor.putString("recommendationBottom"+String.valueOf(i), bottomTitle[i]);
					bottomContent[i] = CentUtils.Utils.getValueForKey(data, "content");
					bottomResume[i] = CentUtils.Utils.getValueForKey(data, "resume");
					bottomUrl[i] = CentUtils.Utils.getValueForKey(data, "url");	
				}
			}
			
			editor.putInt("recommendationTopNum", RecommendationViewController.topDataLength);
			editor.putInt("recommendationBottomNum", bottomDataLength);
			editor.commit();
			
			// The adapter's constructor sets itself on the list, so no reference is kept here;
			// each response builds a fresh adapter.
			new RecommendationListViewAdaper(this.homeActivity,this.listView);
		}else{
			Toast.makeText(this.homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();  
		}
	}
	
	public class RecommendationListViewAdaper extends BaseAdapter{
		
		/**
		 * Holds the position of the row whose content is shown; 0 means none has been chosen yet,
		 * and in that case getView leaves content visibility as the layout set it.
		 */
		private int cellIndex=0;
		private HomeActivity activity=null;
		private LayoutInflater inflater=null;
		private TEListView listView=null;
		private AsyncBitmapLoader asyncBitmapLoader;
		
		public final static int TYPE_TOP=0;
		public final static int TYPE_BOTTOM=1;

		public RecommendationListViewAdaper(HomeActivity activity,TEListView listView){
			this.activity=activity;
			this.inflater = LayoutInflater.from(this.activity);	
			this.listView = listView;
			this.listView.setAdapter(this);
			asyncBitmapLoader = new AsyncBitmapLoader();
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// the top banner row does not change the expanded cell
					if(arg2 != 0){
						cellIndex=arg2;
					}
					// Rebinding all rows applies the new cellIndex, so only that row's content
					// stays visible.
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public int getCount() {			
			// The banner counts as one row however many top entries exist. For example, 3 top and
			// 5 bottom entries give 1+5=6 rows, with positions 1 to 5 mapping to bottom indexes 0
			// to 4.
			int topLength = 0;
			int bottomLength=0;
			
			if(bottomTitle != null){
				bottomLength = bottomTitle.length; 
			}
			
			if(topPic != null){
				topLength = 1; 
			}
			
			return topLength+bottomLength;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// With two view types the list recycles banner rows and bottom rows separately, so a
			// convertView given to getView has the layout of the requested type.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position){
			if(position==0){
				return TYPE_TOP;
			}else{
				return TYPE_BOTTOM;
			}
		}

		/**
		 * Both callbacks set the bitmap on the ImageView passed to loadBitmap; for the banner,
		 * that is the ImageView created for that top entry.
		 */
		final AsyncBitmapLoader.ImageCallBack RecommendationTopPicCallBack=new AsyncBitmapLoader.ImageCallBack(){
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {

				imageView.setImageBitmap(bitmap);
			}
		};
		
		final AsyncBitmapLoader.ImageCallBack RecommendationIconCallBack=new AsyncBitmapLoader.ImageCallBack(){
				
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
					
				imageView.setImageBitmap(bitmap);
			}
		};
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewTag viewTag=null;
			Bitmap bitmap=null;
			int type=getItemViewType(position);
			try{
				// A new row is inflated and its child views are cached in a ViewTag. The banner is
				// built only here, so a recycled banner row keeps the images and scrolling it was
				// first set up with.
				if (convertView == null) {
					switch (type){
						case TYPE_TOP:
				            viewTag = new ViewTag();
							convertView = inflater.inflate(R.layout.recommendationlogin_view_top_cell, null);
							
							
							viewTag.banner=(BannerLayout) convertView.findViewById(R.id.banner);		
							viewTag.dotsLayout = (LinearLayout) convertView.findViewById(R.id.dotsLayout);
				
							for(int i = 0; i < topDataLength; i++){
								final ImageView mImageView = new ImageView(RecommendationViewController.this.homeActivity);
								// A null return means the image is not yet in memory or on disk;
								// the placeholder shows until the callback sets the downloaded
								// bitmap on mImageView.
								bitmap = asyncBitmapLoader.loadBitmap(mImageView,RecommendationViewController.this.topPic[i], RecommendationTopPicCallBack,"/taltaza/recommendation/" );
								
								if(bitmap == null){
									mImageView.setImageResource(R.drawable.ic_launcher);
								}else{
									mImageView.setImageBitmap(bitmap);
								}
								viewTag.banner.addView(mImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							
							
							viewTag.banner.setOnImageItemClickListener(new BannerLayout.OnImageItemClickListener() {
								@Override
								public void onClick(int index, View childview) {
									// index is used as a top-entry index, which relies on the
									// banner children being added in the same order as the loop
									// above.
									Uri uri = Uri.parse(topUrl[index]);
									Intent it = new Intent(Intent.ACTION_VIEW,uri);
					                activity.startActivity(it);
					        	}
							});

							viewTag.banner.setDotsLayout(viewTag.dotsLayout);	
							viewTag.banner.refreshDotsLayout(0);
							if(viewTag.banner.isScrolling() == false)
								viewTag.banner.startScroll();
							
							convertView.setTag(viewTag);
							break;
							
						case TYPE_BOTTOM:
							viewTag = new ViewTag();
							convertView = inflater.inflate(R.layout.recommendationlogin_view_bottom_cell, null);
							
							viewTag.icon=(ImageView) convertView.findViewById(R.id.icon);						
							viewTag.title=(TextView) convertView.findViewById(R.id.title);
							viewTag.resume=(TextView) convertView.findViewById(R.id.resume);
							viewTag.download=(Button) convertView.findViewById(R.id.download);							
							viewTag.content=(TextView) convertView.findViewById(R.id.content);

							convertView.setTag(viewTag);
							break;
					default:
						break;
					}
				}else{
					switch (type){
						case TYPE_TOP:
							viewTag = (ViewTag) convertView.getTag();

						break;
						
						case TYPE_BOTTOM:
							viewTag = (ViewTag) convertView.getTag();

						break;				
					}
				}
				
				switch (type){
					case TYPE_TOP:

					break;
					
					case TYPE_BOTTOM:
						// Bottom rows are bound on every call, whether fresh or recycled, because
						// a recycled view still shows the previous row's data; position-1 skips
						// the banner row.
						bitmap = asyncBitmapLoader.loadBitmap(viewTag.icon,RecommendationViewController.this.bottomPic[position-1], RecommendationIconCallBack , "/taltaza/recommendation/");

						if(bitmap == null){
							viewTag.icon.setImageResource(R.drawable.ic_launcher);
						}else{
							viewTag.icon.setImageBitmap(bitmap);
						}
					
						viewTag.title.setText(bottomTitle[position-1]);
						viewTag.resume.setText(bottomResume[position-1]);
					
						viewTag.content.setText(bottomContent[position-1]);
			
					// For example, after a tap on position 2, row 2 shows its content and every
					// other bound bottom row hides it.
					if(cellIndex != 0){
						if(cellIndex !=position){
							viewTag.content.setVisibility(View.GONE);
						}else{
							viewTag.content.setVisibility(View.VISIBLE);
						}
					}
			
			
					// The listener is replaced on each bind so that its captured position belongs
					// to the current row, not to the row the view was first made for.
					viewTag.download.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							Uri uri = Uri.parse(bottomUrl[position-1]);
							Intent it = new Intent(Intent.ACTION_VIEW,uri);
			                activity.startActivity(it);
						}			
					});

					break;
				}
			}catch(Exception e){
				Log.v("rec.list view getView method exception:",String.valueOf(e));
			}
			return convertView;
		}
	}		
	
	/**
	 * Holds a row's child views so that recycled rows skip findViewById; banner rows fill banner
	 * and dotsLayout, and bottom rows fill the other fields.
	 */
	public class ViewTag{
		private BannerLayout banner=null;
		private LinearLayout dotsLayout=null;

		private ImageView icon=null;
		private TextView title=null;
		private TextView resume=null;
		private Button download=null;
		private TextView content=null;
	}
}
