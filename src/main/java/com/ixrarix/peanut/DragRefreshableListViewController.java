/*
 * Passes the activity and layout id to ViewController, then looks up a list and a drag-to-refresh
 * widget by id and hands the widget the given data-source delegate. Its three methods forward
 * release, automatic drag and load-finished calls to that widget.
 */
package com.ixrarix.peanut;

import android.app.Activity;
import android.widget.ListView;

import com.taltaza.R;

public class DragRefreshableListViewController extends ViewController {
	
	public DragRefreshableListWidget dragRefreshableListWidget = null;
	public ListView listView = null;

	public DragRefreshableListViewController(Activity activity, int layoutID,
			DragRefreshableListWidget.DataSourceDelegate delegate) {
		super(activity, layoutID);
		listView = (ListView)mFindViewById(R.id.dragRefreshableListView); 
		dragRefreshableListWidget = (DragRefreshableListWidget)mFindViewById(R.id.draggingView);
		dragRefreshableListWidget.delegate = delegate;
	}
	
	public void releaseDragging() {
		dragRefreshableListWidget.releaseDragging();
	}
	
	public void autoDragToRefresh() {
		dragRefreshableListWidget.autoDragging();
	}
	
	public void delegateDidFinishLoad()
	{
		dragRefreshableListWidget.delegateDidFinishLoad();
	}
	
}
