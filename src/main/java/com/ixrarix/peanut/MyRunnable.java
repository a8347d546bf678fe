/*
 * Downloads a URL into a file on a thread started by the constructor, then reports back through
 * the HomeActivity handler. On success it shows a toast and, by reflection, calls the activity's
 * method named by method_name, which takes one File, passing the downloaded file. On an
 * IOException it deletes the file and shows only a failure toast.
 */
package com.ixrarix.peanut;

import android.util.Log;
import android.widget.Toast;

import com.taltaza.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyRunnable {
	private String pdfUrl;
	private File file;
	private HomeActivity homeActivity;
	private String method_name;
	/**
	 * 开启线程下载文件
	 */
	Runnable downloadRun = new Runnable() {
		public void run() {
			// 开始下载文件
			try {
				CentUtils.Utils.downLoadFile(MyRunnable.this.pdfUrl,
						MyRunnable.this.file);
			} catch (IOException e) {
				Log.v("downLoadFile---->", "error");
				e.printStackTrace();
				// A failed download leaves no file to be opened later as if whole, and is reported
				// instead of calling back.
				MyRunnable.this.file.delete();
				MyRunnable.this.homeActivity.handler.post(new Runnable() {
					public void run() {
						Toast.makeText(MyRunnable.this.homeActivity,
								"文件下载失败!", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}

			// 在UI线程中执行其他操作
			MyRunnable.this.homeActivity.handler.post(new Runnable() {
				public void run() {
					try {
						Toast.makeText(MyRunnable.this.homeActivity,
								"文件下载成功!", Toast.LENGTH_SHORT).show();
						// 通过反射调用方法
						Method method = MyRunnable.this.homeActivity
								.getClass().getMethod(
										MyRunnable.this.method_name,
										new Class[] { File.class });
						// getMethod finds only public methods, inherited ones included. Any
						// reflection failure, including an exception thrown inside the called
						// method, is printed and swallowed.
						method.invoke(MyRunnable.this.homeActivity,
								new Object[] { MyRunnable.this.file });
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	public MyRunnable(String pdfUrl, File file, HomeActivity homeActivity,
			String method_name) {
		this.pdfUrl = pdfUrl;
		this.file = file;
		this.homeActivity = homeActivity;
		this.method_name = method_name;
		// The thread starts inside the constructor, so every field it reads must already be
		// assigned above.
		Thread myThread = new Thread(downloadRun);
		myThread.start();
	}


}
