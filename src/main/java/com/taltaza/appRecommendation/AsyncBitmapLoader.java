/*
 * Loads a bitmap for an image URL from three places in turn: a memory map of soft references keyed
 * by URL, a file under external storage named after the URL's last path segment, and finally the
 * network on a background thread. The first two return the bitmap at once. The network path
 * returns null and later gives the bitmap to the caller's ImageCallBack through a Handler, after
 * caching it in memory and saving it as a PNG. The folder is passed in on each call and kept in a
 * shared field that the background thread reads.
 */
package com.taltaza.appRecommendation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncBitmapLoader {
	//创建缓存变量
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
    private String saveFolder="/taltaza";
	public AsyncBitmapLoader(){
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack,String folder){
		saveFolder=folder;
		//在缓存中查找，如果存在，则直接获取并返回
		if(imageCache.containsKey(imageURL)){
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			Bitmap bitmap = reference.get();
			//如果该对象已经被释放，则进行下一步操作
			if(bitmap != null) {
				return bitmap;			
			}
		}else{
		    // The same name is used for the disk lookup and for the saved file; for example,
		    // "a/b/icon.png" gives "icon.png".
		    final String bitmapName = imageURL.substring(imageURL.lastIndexOf("/")+1);
		    File sdCardDir = Environment.getExternalStorageDirectory();
		    String dir = "/mnt/sdcard"+saveFolder;
		  	try {
		  	  dir = sdCardDir.getCanonicalPath() + saveFolder;
		  	} catch (IOException e) {
		  	  e.printStackTrace();
		  	}
			File bitmapDir = new File(dir);
			File[] bitmapArray=bitmapDir.listFiles();
			int i = 0;
			if(null!=bitmapArray){
				// Scans the folder listing one entry at a time; i ends equal to the length when no
				// file matches.
				while(i<bitmapArray.length && !bitmapName.equals(bitmapArray[i].getName())){
					i++;
				}
				if(i<bitmapArray.length){
					// dir and the file name are joined with no separator, so saveFolder must end with
					// "/".
					return BitmapFactory.decodeFile(dir+bitmapName);	
				}	
			}	
		}
        //回调方法，用于传递Bitmap对象
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap)msg.obj);
			}
		};
		//开启新的线程进行图片加载
		new Thread(){
			public void run() {
				//获得网络图片
				InputStream bitmapIs = HttpUtils.getStreamFromURL(imageURL);
				Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
				if (bitmapIs != null) {
					try {
						bitmapIs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//保存缓存
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				//配置参数message，用于传递数据
				Message message = handler.obtainMessage(0, bitmap);
				//发送更新信息
				handler.sendMessage(message);
				
				//存储图片
				File sdCardDir = Environment.getExternalStorageDirectory();
				String dir = "/mnt/sdcard/"+saveFolder;
			  	try {
			  	  dir = sdCardDir.getCanonicalPath() + saveFolder;
			  	} catch (IOException e) {
			  	  e.printStackTrace();
			  	}
				File bitmapDir = new File(dir);
				if(!bitmapDir.exists()){
					bitmapDir.mkdirs();
				}
				File bitmapFile = new File(dir + imageURL.substring(imageURL.lastIndexOf("/")+1));
		  	  	if(!bitmapFile.exists()){
		  	  		try {
		  	  			bitmapFile.createNewFile();
		  	  		} catch (IOException e) {
		  	  			e.printStackTrace();
		  	  		}
		  	  	}
		  	  	
		  	  	try {
		  	  		FileOutputStream fos = new FileOutputStream(bitmapFile);
		  			if(null!=bitmap){
		  				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		  			}
		  			fos.close();
		  		} catch (FileNotFoundException e) {
		  			e.printStackTrace();
		  		} catch (IOException e) {
		  			e.printStackTrace();
		  		}
			};
		}.start();
		// A null return tells the caller to show a placeholder until the callback delivers the
		// image.
		return null;
	}
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
