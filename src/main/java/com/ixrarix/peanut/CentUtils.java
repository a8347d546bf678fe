/*
 * Static helpers for Android views and device state, grouped in nested classes. Animations moves
 * views by rewriting RelativeLayout margins. Its animated variants play a translate or alpha
 * animation first; when it ends they clear it, apply the final margins or visibility and post the
 * caller's Runnable to a shared Handler. Utils holds separate helpers for JSON, strings,
 * swipe-back gestures, list scroll position, modal views, network info, files and downloads, and
 * its touch handler keeps the start point in static fields between events. AdapterDataMapper
 * declares callbacks for list adapters.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltaza.HomeActivity;
import com.taltaza.StockListViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class CentUtils {

	public static class Animations {

		/**
		 * Created when Animations is first initialised. The no-argument constructor binds it to
		 * that thread's Looper, and posted Runnables run there after the animation callback
		 * returns.
		 */
		static Handler handler = new Handler();

		/**
		 * Hiding uses GONE, so the view also gives up its layout space.
		 */
		public static void setVisiable(View view, boolean visiable) {
			if (visiable) {
				view.setVisibility(View.VISIBLE);
			}
			else {
				view.setVisibility(View.GONE);
			}
		}

		/**
		 * Moves the view by setting its left and top margins. Each lock keeps the sum of the
		 * opposite margins, so a view sized by both margins keeps its size: left 10 and right 20
		 * moved to x 50 gives right -20, still summing to 30. Null params start from zero margins,
		 * and params of another type fail the cast.
		 */
		public static void moveView(View view, int x, int y, boolean lockWidth, boolean lockHeight) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			int oldLeft = layoutParams.leftMargin;
			int oldTop = layoutParams.topMargin;
			int oldRight = layoutParams.rightMargin;
			int oldBottom = layoutParams.bottomMargin;

			int width = oldLeft + oldRight;
			int height = oldTop + oldBottom;

			layoutParams.leftMargin = x;
			if (lockWidth) {
				layoutParams.rightMargin = width - layoutParams.leftMargin;
			}

			layoutParams.topMargin = y; 
			if (lockHeight) {
				layoutParams.bottomMargin = height - layoutParams.topMargin;
			}

			view.setLayoutParams(layoutParams);
		}

		/**
		 * duration and offset are in seconds and converted to milliseconds, so 0.3 becomes 300.
		 * The deltas run from the current margins to the target: topMargin 0 to y 1920 is a 1920
		 * px move down. The real margin change happens only when the animation ends.
		 */
		public static void translateAnimationForView(final View view, final int x, final int y, 
				final boolean lockWidth, final boolean lockHeight, float duration, float offset, final Runnable doSomething) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			TranslateAnimation animation = new TranslateAnimation(0, x - layoutParams.leftMargin, 0, y - layoutParams.topMargin);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration((long)(duration * 1000));
			animation.setStartOffset((long)(offset * 1000));
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 注意view坐标变换时需要调用该方法，不然view点击事件无效
					view.clearAnimation();
					// Without this the view would return to its old margins once the animation is
					// cleared.
					moveView(view, x, y, lockWidth, lockHeight);
					handler.post(doSomething);
				}
			});
			view.startAnimation(animation);
		}

		public static void setVisiableWithAnimationForView(final View view, final boolean visiable,  float duration, float offset, final Runnable doSomething) {

			// Alpha runs from 0 to 1 when showing and from 1 to 0 when hiding; the long values
			// widen to the float arguments.
			long fromAlpha = 0;
			long toAlpha = 0;

			if (visiable) {
				toAlpha = 1;
			}
			else {
				fromAlpha = 1;
			}

			Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
			animation.setDuration((long)(duration * 1000));
			animation.setStartOffset((long)(offset * 1000));
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.clearAnimation();
					// The final visibility is applied only after the fade, so a view being hidden
					// keeps its layout space until then.
					setVisiable(view, visiable);
					handler.post(doSomething);
				}
			});
			view.startAnimation(animation);
		}
	}


	public static class Utils {

		/**
		 * Touch-down point kept between calls to thisViewOnTouch and shared by every caller.
		 */
		static public float startPointX = 0;
		static public float startPointY = 0;
		//先判断key是否存在，不存在时返回空字符串
		public static String getValueForKey(JSONObject jsonObject, String key) throws JSONException{
			String value = "";
			if (jsonObject.has(key)) {
				value = jsonObject.getString(key);
				if (value == null) {
					value = "";
				}
			}
			return value;
		}

		/**
		 * Keeps the first index characters and adds "...": index 5 turns "abcdefgh" into
		 * "abcde...". A string of length index or shorter is returned unchanged.
		 */
		public static String indexSubString(int index, String source) {
			String result = source;
			if (source.length() > index) {
				result = source.substring(0,index) + "...";
			}
			return result;
		}

		/**
		 * On a move, a vertical drift under 20 px together with more than 50 px to the right of
		 * the down point pops the top controller. Down at (100,300) then a move to (160,310) gives
		 * 60 and 10, so it pops. Moves to the left or mostly vertical moves do nothing.
		 */
		public static void thisViewOnTouch(HomeActivity homeActivity, MotionEvent event) {
			float endPointX = 0;
			float endPointY = 0;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startPointX = event.getX();
				startPointY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
				endPointX = event.getX() - startPointX;
				endPointY = event.getY() - startPointY;

				if (Math.abs(endPointY) < 20 && endPointX > 50) {
					homeActivity.nowShownNavigationController.getTopViewController().navigationController.popViewController(null);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Looks only at the layout's second child and gives false if that child is not a ListView.
		 * An empty list counts as on top. Otherwise the first child must sit at the list's top
		 * padding and position 0 must be the first visible one. Any exception, such as a null
		 * first child before layout, leaves the result false.
		 */
		public static boolean listViewIsOnTop(ViewGroup contentLayout) {
			boolean isOnTop = false;
			try {
				if (contentLayout.getChildCount() > 1) {

					View listView = contentLayout.getChildAt(1);

					if (listView instanceof ListView) {
						ListView stockListView = (ListView) listView;
						int y;
						if (stockListView.getCount() <= 0) {
							isOnTop = true;
						} else if ((y = stockListView.getChildAt(0).getTop()) == stockListView.getListPaddingTop()) {
							if (Math.abs(y - stockListView.getListPaddingTop()) < 1 && stockListView.getFirstVisiblePosition() == 0) {
								isOnTop = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isOnTop;
		}

		/**
		 * Parses the text only to test its sign and keeps the text itself: "1.5" gives "+1.5", "0"
		 * and "-2" stay as they are, and text that does not parse gives an empty string.
		 */
		public static String addPlus(String numberString) {

			String result = numberString;
			try{
				float value = Float.valueOf(numberString);	   
				if (value > 0) {
					result = "+" + numberString;
				}
			}catch (NumberFormatException e) {
				result = "";
			}

			return result;
		}

		public static int getColor(int resID, Context context) {
			return context.getResources().getColor(resID);
		}

		/**
		 * In present mode the view is first placed one screen height down, then added and slid to
		 * the top over 300 ms. Otherwise it slides back down and is removed when the slide ends.
		 */
		public static void showModalView(final ViewController contentViewController,final ViewController mLoginViewController,final boolean isPresentMode) {
			// Does nothing unless both controllers and the activity are set. The slide distance is
			// the display height in pixels.
			if (contentViewController!=null && mLoginViewController!=null && contentViewController.activity!=null) {
				DisplayMetrics dm = new DisplayMetrics();
				contentViewController.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int curScrHeight = dm.heightPixels;
				try {
					if (isPresentMode) {
						Animations.moveView(mLoginViewController.view,0,curScrHeight,true,true);
						contentViewController.rootLayoutOfView.addView(mLoginViewController.view);
						Animations.translateAnimationForView(mLoginViewController.view,0,0,true,true,0.3f,0,null);
					}else {
						Animations.translateAnimationForView(mLoginViewController.view,0,curScrHeight,true,true,0.3f,0,new Runnable() {
							public void run() {
								contentViewController.rootLayoutOfView.removeView(mLoginViewController.view);
							}
						});
					}
				} catch (Exception e) {
					// Exceptions while adding or animating, such as adding a view that already has
					// a parent, are printed and not passed on.
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads the address reported by the current Wi-Fi connection info.
		 */
		public static String getLocalMacAddress(Context context) {
			String mac;
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// 获取当前连接的wifi的连接信息
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();

			return mac;
		}
		/**
		 * Returns the first non-loopback address in the order the interfaces and their addresses
		 * are listed, which may be IPv4 or IPv6. Returns null when there is none or listing fails.
		 */
		public static String getLocalIpAddress() {
			try {
				//用于枚举所有网络接口
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
				//当有其下一个网络节点
				while (en.hasMoreElements()) { 
					//下一个网络节点
					NetworkInterface intf = en.nextElement(); 
					//获得一个网络接口上绑定的所有InetAddress
					Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
					//当有其下一个InetAddress
					while (enumIpAddr.hasMoreElements()) { 
						InetAddress inetAddress = enumIpAddr.nextElement();
						//跳过回环地址
						if (!inetAddress.isLoopbackAddress()) { 
							//getHostAddress()获得此IP的字符串表示
							return inetAddress.getHostAddress(); 
						}
					}
				}
			} catch (SocketException  ex) { 
				Log.e("WifiPreference IpAddress", ex.toString());
			}
			return null;
		}


		/**
		 * url is appended directly to the canonical external storage path, so it must start with a
		 * separator: "/dir/a.txt" gives "<storage>/dir/a.txt". Returns false when nothing exists
		 * there or the path cannot be resolved, and File.delete also gives false for a non-empty
		 * directory.
		 */
		public static boolean deleteFile(String url) {
			Log.v("deleteFile--->url", url);
			//获取SD卡
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				//canonicalPath，规范路径，可以获取相对路径里面的.. .等 
				String fileUrl = sdCardDir.getCanonicalPath() + url;
				Log.v("deleteFile--->fileUrl", fileUrl);
				//如果存在，则删除文件
				if (Utils.hasFolder(fileUrl)) {
					File file = new File(fileUrl);
					return file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * mkdir creates only the last level, so when a parent is missing the returned File still
		 * does not exist. Callers that need the folder must check exists() on it.
		 */
		public static File Folder(String url) {
			File dir = new File(url);
			//如果指定url文件不存在则创建
            if (!dir.exists()) {
            	dir.mkdir();
            }
            return dir;
		}
		/**
		 * Checks existence only, so it is also true for plain files; deleteFile relies on that.
		 */
		public static boolean hasFolder(String url) {
			File dir = new File(url);
            return dir.exists();
        }

		/**
		 * Only MEDIA_MOUNTED, which is readable and writable, counts; read-only media gives false.
		 */
		public static boolean isSdcard() {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
		}

		/**
		 * True as soon as any network whose type name is exactly "WIFI" is connected. A missing
		 * manager or network list gives false.
		 */
		public static boolean isWiFiAcitve(Context inContext) { 
			//Context.getApplicationContext() 使用全局应用程序Context
			Context context = inContext.getApplicationContext(); 
			//获取ConnectivityManager实例，方便与各种网络进行沟通，如：查询状态
			ConnectivityManager connectivity = (ConnectivityManager) context 
					.getSystemService(Context.CONNECTIVITY_SERVICE); 
			if (connectivity != null) { 
				//获得所有网络接口的情况
				NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
				if (info != null) { 
					for (int i = 0; i < info.length; i++) { 
						//获取网络类型的名字
						String type = info[i].getTypeName();
						//判断是否为已连接的Wi-Fi网络
						if (type.equals("WIFI") && info[i].isConnected()) {
							return true;
						} 
					} 
				} 
			} 
			return false; 
		}  

		/**
		 * The target file is created or truncated before connecting, so a failed request can leave
		 * it empty or partial. An error status throws from getInputStream. The file and the
		 * connection are closed also when it throws.
		 */
		public static void downLoadFile(String urlStr,File file) throws IOException {

			Log.v("downLoadFile---->start" , "downLoadFile");
			FileOutputStream output = new FileOutputStream(file);
			HttpURLConnection http = null;
			try {
				URL url = new URL(urlStr);
				http = (HttpURLConnection) url.openConnection();

				InputStream is = http.getInputStream();
				// Copies in 4096-byte chunks until read reports the end of the stream.
				byte[] buffer = new byte[4096];

				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}

				output.flush();
				is.close();
			} finally {
				output.close();
				if (http != null) {
					http.disconnect();
				}
			}
		}

	}
	
	/**
	 * Callbacks a list adapter invokes on the object that owns its data: binding a row, touches,
	 * clicks, load-more requests and loading state.
	 */
	public interface AdapterDataMapper {
		public abstract void listViewTouched(MotionEvent event);
		public abstract void mapping(final StockListViewAdapter.ViewTag holder,int position);  
		public abstract void notifyViewControllerLoadMoreData();
		public abstract boolean viewControllerIsLoadingData();
		public abstract boolean viewControllerIsLoadingMore();
		public abstract void cellViewDidClicked(int position);
	} 
}
