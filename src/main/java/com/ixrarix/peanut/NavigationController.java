/*
 * Keeps a stack of view controllers whose views share one parent layout, with the root at index 0
 * and the visible controller on top. A push adds the new view to the parent and slides it in from
 * the right while the old top slides left. Only the animation's end callback records the new
 * controller on the stack. A pop slides the top out to the right, then removes its view and every
 * controller above the target. Each transition locks the delegate's screen first, unlocks it in
 * the end callback, and then posts the caller's Runnable on the handler.
 */
package com.ixrarix.peanut;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltaza.Global;
import com.taltaza.HomeActivity;
import com.taltaza.StockDetailViewController;

import java.util.ArrayList;

public class NavigationController {

	/**
	 * Implemented by the owning screen. It gets lockScreen(true) when a transition begins and
	 * false when it ends, and newViewControllerOnShow with the controller about to become visible.
	 */
	public static interface NavigationDelegate {
		void lockScreen(boolean flag);

		void newViewControllerOnShow(ViewController controller);
	}

	/**
	 * Created on the constructing thread; runs each completion Runnable after a transition's
	 * bookkeeping.
	 */
	private Handler handler;
	/**
	 * Set only through lockNavigation; while true, every push and pop is refused.
	 */
	private boolean isLocked = false;
	private ArrayList<ViewController> viewControllerStack;
	public ViewController rootViewController = null;
	private ViewGroup parentLayout = null;
	/**
	 * View of the top controller, updated when each transition ends. getX, getY, getWidth and
	 * getHeight read it, and the margins copied onto incoming views come from its layout params.
	 */
	public View view = null;
	private NavigationDelegate activity = null;

	public NavigationController(ViewController rootViewController,
			ViewGroup parentLayout, NavigationDelegate activity) {
		super();

		this.handler = new Handler();
		this.viewControllerStack = new ArrayList<ViewController>();

		this.activity = activity;

		this.parentLayout = parentLayout;

		// Relies on parentLayout and the empty stack assigned above, since it adds the root view
		// to both.
		setRootViewController(rootViewController);
	}

	private boolean checkNaviAction() {
		// Refuses when there is no root, the stack is empty or navigation is locked.
		if (this.rootViewController == null || this.viewControllerStack.isEmpty() || isLocked == true) {
			Log.v("taltaza exception:",
					"navigationController can't find root viewController, or action locked.");
			return false;
		} else {
			return true;
		}
	}

	private RelativeLayout.LayoutParams getViewLayoutParams() {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	public int getWidth() {
		return view.getWidth();
	}

	public int getHeight() {
		return view.getHeight();
	}

	public int getX() {
		return view.getLeft();
	}

	public int getY() {
		return view.getTop();
	}

	public ViewController getTopViewController() {
		// Fails on an empty stack, where getLastViewController returns null instead.
		return viewControllerStack.get(viewControllerStack.size() - 1);
	}

	private ViewController getLastViewController() {
		return viewControllerStack.size() > 0 ? viewControllerStack
				.get(viewControllerStack.size() - 1) : null;
	}

	/** 设置根视图控制器，只在栈为空或只有一个元素时生效 */
	private void setRootViewController(ViewController rootViewController) {
		// Acts only when the stack holds at most one entry. Clearing it leaves the new root as the
		// single entry.
		if (viewControllerStack.isEmpty() || viewControllerStack.size() == 1) {
			this.rootViewController = rootViewController;
			this.rootViewController.navigationController = this;
			this.parentLayout.addView(this.rootViewController.view);
			this.rootViewController.view.setVisibility(View.VISIBLE);

			this.viewControllerStack.clear();
			addNewViewControllerToStack(rootViewController);
			this.view = getLastViewController().view;
		}
	}

	private void addNewViewControllerToStack(ViewController newViewController) {
		newViewController.navigationController = this;
		viewControllerStack.add(newViewController);
	}

	/**
	 * Removes entries, and their views from parentLayout, from the top down to the target, which is
	 * matched by equals and not removed. The loop stops at index 1, so the root is never removed. If
	 * the target is absent, everything above the root goes.
	 */
	private void popToViewControllerFromStack(ViewController toThisViewController) {
		for (int i = viewControllerStack.size() - 1; i > 0; --i) {
			ViewController vc = viewControllerStack.get(i);
			if (vc.equals(toThisViewController)) {
				break;
			}

			vc.navigationController = null;
			parentLayout.removeView(vc.view);
			viewControllerStack.remove(i);
		}
	}

	/**
	 * Slides the new view in from the right while the top view slides out
	 * to the left, then pushes the new controller onto the stack.
	 */
	private void pushViewAnimation(final ViewController topViewController,
			final ViewController newViewController, float animationDuration,
			float animationDelay, final Runnable doSomething) {

		Log.v("checkNaviAction----->", String.valueOf(checkNaviAction()));
		
		if (checkNaviAction() == true) {

			this.parentLayout.addView(newViewController.view);

			// The incoming view starts one width right of the current left edge, so left 0 and
			// width 480 place it at 480. It then animates to 0 while the old top moves to -480.
			CentUtils.Animations.moveView(newViewController.view, this.getX()
					+ this.getWidth(), 0, true, true);

			topViewController.view.setVisibility(View.VISIBLE);
			newViewController.view.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) newViewController.view
					.getLayoutParams();
			// The new view takes the current view's top and bottom margins, so both occupy the
			// same vertical band. The casts need RelativeLayout params on these views.
			lp.topMargin = this.getViewLayoutParams().topMargin;
			lp.bottomMargin = this.getViewLayoutParams().bottomMargin;
			newViewController.view.setLayoutParams(lp);

			CentUtils.Animations.translateAnimationForView(topViewController.view,
					this.getX() - this.getWidth(), 0,
					true, true, 0.3f, 0, new Runnable() {

						// Runs after the old top has left. Only now is the new controller on the
						// stack, view updated, the controller notified, the screen unlocked and
						// the caller's Runnable posted.
						public void run() {
							topViewController.view.setVisibility(View.GONE);
							addNewViewControllerToStack(newViewController);
							NavigationController.this.view = getLastViewController().view;
							newViewController.viewDidPushIn();
							NavigationController.this.activity.lockScreen(false);
							handler.post(doSomething);
						}
					});

			CentUtils.Animations.translateAnimationForView(newViewController.view,
					this.getX(), 0, true, true, 0.3f, 0, null);
		}
	}

	private void popViewAnimation(final ViewController viewControllerBeforeLast,
			final ViewController lastViewController,
			float animationDuration, float animationDelay,
			final Runnable doSomething) {

		Log.v("popViewAnimation--before  last->"
				+ viewControllerBeforeLast.getClass(), lastViewController.getClass()+"");
		// hide ads
		if(lastViewController.getClass().equals(StockDetailViewController.class)){
			if(StockDetailViewController.buttonBarClickedFlag==StockDetailViewController.PRICE_BUTTON_FLAG){
				
			}else if(activity.getClass().equals(HomeActivity.class)){
				((HomeActivity)activity).showAdViewController.hideShowAd();
			}
		
		}

		// The target starts one width to the left and slides to the current left edge as the
		// departing view moves one width right.
		CentUtils.Animations.moveView(viewControllerBeforeLast.view, this.getX()
				- this.getWidth(), 0, true, true);

		viewControllerBeforeLast.view.setVisibility(View.VISIBLE);
		lastViewController.view.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewControllerBeforeLast.view
				.getLayoutParams();
		lp.topMargin = this.getViewLayoutParams().topMargin;
		lp.bottomMargin = this.getViewLayoutParams().bottomMargin;
		viewControllerBeforeLast.view.setLayoutParams(lp);

		CentUtils.Animations.translateAnimationForView(lastViewController.view,
				this.getX() + this.getWidth(), 0, true, true, 0.3f, 0,
				new Runnable() {

					public void run() {
						lastViewController.view.setVisibility(View.GONE);
						// The departing view leaves parentLayout, and then every controller above
						// the target is popped, its view leaving parentLayout too.
						parentLayout.removeView(lastViewController.view);
						popToViewControllerFromStack(viewControllerBeforeLast);
						NavigationController.this.view = getLastViewController().view;
						NavigationController.this.activity.lockScreen(false);
						handler.post(doSomething);
					}
				});

		CentUtils.Animations.translateAnimationForView(viewControllerBeforeLast.view,
				this.getX(), 0, true, true, 0.3f, 0, null);
	}

	/**
	 * Compares exact runtime classes, so subclasses of cls do not match.
	 */
	public boolean hasViewController(Class<?> cls) {

		for (int i = 0; i < this.viewControllerStack.size(); ++i) {
			if (this.viewControllerStack.get(i).getClass().equals(cls)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the lowest controller of exactly that class, or null.
	 */
	public ViewController getViewController(Class<?> cls) {

		for (int i = 0; i < this.viewControllerStack.size(); ++i) {
			if (this.viewControllerStack.get(i).getClass().equals(cls)) {
				return this.viewControllerStack.get(i);
			}
		}

		return null;
	}

	public boolean isAlreadyAtRootViewController() {
		// Fails on an empty stack, since getLastViewController then returns null.
		return getLastViewController().equals(rootViewController);
	}

	/**
	 * The delegate hears of the controller before the animation. The stack changes only in the end
	 * callback, so getTopViewController returns the old top until then.
	 */
	public void pushViewController(ViewController viewController) {
		if (checkNaviAction() == true) {
			Log.v("pushViewController--->", String.valueOf(viewController.getClass()));
			activity.lockScreen(true);
			this.activity.newViewControllerOnShow(viewController);
			ViewController topViewController = getLastViewController();
			this.pushViewAnimation(topViewController, viewController, 0.3f, 0,
					null);
		}
	}

	public void popViewController(final Runnable doSomething) {
		Log.v("popViewController-->", "popViewController");

		// Needs a controller above the root; the root alone is never popped.
		if (checkNaviAction() == true
				&& !getLastViewController().equals(rootViewController)) {
			//锁定屏幕
			activity.lockScreen(true);
			Global.setLockEditActivity(true);

			final ViewController viewControllerBeforeLast = viewControllerStack
					.get(viewControllerStack.size() - 2);

			final ViewController lastViewController = getLastViewController();
			// 隐藏界面之前停止警告闪动
			if (lastViewController.getClass().equals(
					StockDetailViewController.class)) {

				StockDetailViewController stockdetailViewController = (StockDetailViewController) getViewController(StockDetailViewController.class);
				stockdetailViewController.stopDetailAlertBlink();
			}

			// 反馈
			activity.newViewControllerOnShow(viewControllerBeforeLast);

			// Pops exactly one level, with the controller just below the top as the target.
			this.popViewAnimation(viewControllerBeforeLast, lastViewController,
					0.3f, 0, doSomething);
		}
	}

	public boolean popToViewControllerWithClass(Class<?> cls,
			final Runnable doSomething) {

		if (checkNaviAction() == true
				&& !getLastViewController().equals(rootViewController)) {
			boolean flag = false;
			// Searches from the root upward, so the lowest matching controller becomes the target.
			// The top is the departing view, so it is never the target. Returns true once the
			// animation starts, not when it ends; with no target nothing is locked or popped.
			for (ViewController vc : viewControllerStack.subList(0, viewControllerStack.size() - 1)) {
				if (vc.getClass().equals(cls)) {
					activity.lockScreen(true);
					final ViewController viewController = vc;

					final ViewController lastViewController = getLastViewController();

					// 反馈
					this.activity.newViewControllerOnShow(viewController);

					this.popViewAnimation(viewController, lastViewController,
							0.3f, 0, doSomething);

					flag = true;
					break;
				}
			}

			return flag;
		}

		return false;
	}

	public void popToRootViewController(final Runnable doSomething) {
		if (checkNaviAction() == true
				&& !getLastViewController().equals(rootViewController)) {
			activity.lockScreen(true);

			// The root sits at index 0, so the pop removes everything above it.
			final ViewController viewController = this.rootViewController;

			final ViewController lastViewController = getLastViewController();

			// 反馈
			activity.newViewControllerOnShow(viewController);

			popViewAnimation(viewController, lastViewController, 0.3f, 0,
					doSomething);
		}
	}

	/**
	 * While locked, pushes and pops do nothing, and popToViewControllerWithClass returns false.
	 */
	public void lockNavigation(boolean lock) {
		isLocked = lock;
	}
}
