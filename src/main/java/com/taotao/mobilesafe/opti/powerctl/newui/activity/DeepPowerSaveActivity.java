/*
 * Lists the tasks that ProcessKiller reports, lets the user pick which to stop, animates stopping
 * them one at a time, and ends on a result screen. onCreate builds the views, records which
 * broadcast actions each installed package listens for, listens for package removals, and
 * registers itself as ProcessKiller's callback before filling the list. An empty list goes
 * straight to loadResult. forceStop queues the selected packages in pendingPackages and hands them
 * to ProcessKiller, then animateItemOut and animateIconOut take one package per cycle until the
 * queue is empty and showResult(false) runs. showResult then swaps the top container for the
 * bottom one after a timer, and onDestroy releases the timers, receiver, loader and callback.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.newui.fragment.OptimizeResultFragment;
import com.taotao.mobilesafe.opti.powerctl.newui.view.BackgroundView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.ForceStopProgressView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.GateView;
import com.taotao.mobilesafe.opti.powerctl.newui.view.SuccessTickView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUsageItem;
import unnamed.AppUsageTracker;
import unnamed.Callback;
import unnamed.CardListLoader;
import unnamed.CommonDialog;
import unnamed.PackageUtils2;
import unnamed.ProcessKiller;
import unnamed.ThreadUtils;

/**
 * Implements Callback so ProcessKiller can report back through onResult while this screen is open.
 */
public class DeepPowerSaveActivity extends BaseActivity implements
		View.OnClickListener, Callback {
	private View rootContainer;

	private View dataLayout;
	private View cleanLayout;
	private View resultLayout;

	private NewTitleBar titleBar;
	private TextView numberTitle;
	private TextView timeTitle;

	/**
	 * The same list object is wrapped by the adapter, so any change to it must be followed by
	 * notifyDataSetChanged or loadResult.
	 */
	private List<AppItem> items; // 当前集合
	private ListView autorunList; // 列表
	private ItemAdapter adapter;

	private ProcessKiller processKiller;
	private CardListLoader cardLoader;

	private RotateAnimation rotateAnim;
	private ImageView zhuanImage; // 转动效果
	private GateView gateView; // 侧边
	private TextView cleanProgress; // 清理进度
	private ImageView optItemImage; // 清理图标
	private ImageView optItemImageCenter; // 清理图标
	/**
	 * Recomputed from the screen density at the start of every item animation.
	 */
	private int offsetY;

	private ForceStopProgressView progressView;
	private FrameLayout successFrame;
	private SuccessTickView successTick;
	private View maskLeft;
	private View maskRight;
	private AnimationSet maskAnimation;
	private Animation bowAnimation;

	private TextView boostTitleView; // 结果标题
	private TextView resultDescView; // 结果描述

	/**
	 * Queue of packages still to animate; each cycle takes and removes its head, and an empty
	 * queue ends the cleaning phase.
	 */
	ArrayList<String> pendingPackages = new ArrayList<String>();

	private View topContainer;
	private View bottomContainer;
	private OptimizeResultFragment resultFragment;

	private Timer boostTimer;
	private Timer cleanTimer;

	/**
	 * Read from estimateReleasableMemory and shown as minutes and seconds both in the list header
	 * and on the result screen.
	 */
	private long totalSeconds;

	private PackageRemovedReceiver receiver;

	/**
	 * Maps a package name to the distinct, readable labels of the broadcast actions its receivers
	 * answer; filled once by registerConditions.
	 */
	private HashMap<String, ArrayList<String>> packageConditions = new HashMap<String, ArrayList<String>>();

	// 是否发生过变化
	private boolean changed = false;
	/**
	 * totalCount is the number of selected items; doneCount rises by one as each item animation
	 * starts and is clamped at totalCount.
	 */
	private int totalCount = 0;
	private int doneCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deep_power_save_activity);
		initViews();
		registerConditions();
		registerPackageReceiver();

		ProcessKiller lastInstance = processKiller;
		processKiller = ProcessKiller.getInstance();
		// Cleared again in onDestroy so the singleton does not keep calling a destroyed activity.
		processKiller.setCallback(this);

		items = new ArrayList<AppItem>();
		refreshList();
	}

	/**
	 * Rebuilds items from ProcessKiller; a null or empty answer switches to the result screen
	 * instead of showing an empty list.
	 */
	private void refreshList() {
		items.clear();
		List<AppUsageItem> all = processKiller.getRunningTasks();
		if (all == null || all.isEmpty()) {
			// 进入完成状态
			loadResult();
		} else {
			bindItems(all);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		rootContainer = findViewById(R.id.root_container);
		dataLayout = findViewById(R.id.data_layout);
		cleanLayout = findViewById(R.id.clean_layout);
		resultLayout = findViewById(R.id.result_layout);

		// Only the data layout is visible at first; cleanLayout appears in forceStop and
		// resultLayout in showResult.
		cleanLayout.setVisibility(View.INVISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);

		titleBar = (NewTitleBar) findViewById(R.id.titlebar);
		titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
		titleBar.setLeftFirstBtnOnClick(this);
		titleBar.setTitle(getString(R.string.deep_power_save));

		numberTitle = (TextView) findViewById(R.id.number_title);
		timeTitle = (TextView) findViewById(R.id.time_title);

		autorunList = (ListView) findViewById(R.id.autorun_list);

		findViewById(R.id.force_stop).setOnClickListener(this);

		// Turns 360 to 0 degrees about the view's centre, one turn per 500 ms, repeating forever
		// while cleaning runs.
		rotateAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setDuration(500);

		zhuanImage = (ImageView) findViewById(R.id.zhuan_image);
		gateView = (GateView) findViewById(R.id.gateview);
		cleanProgress = (TextView) findViewById(R.id.deep_save_clean_progress);
		optItemImage = (ImageView) findViewById(R.id.opt_item_image);
		optItemImageCenter = (ImageView) findViewById(R.id.opt_item_image_center);

		bowAnimation = AnimationUtils.loadAnimation(this,
				R.anim.success_bow_roate);
		maskAnimation = (AnimationSet) AnimationUtils.loadAnimation(
				DeepPowerSaveActivity.this, R.anim.success_mask_layout);

		successFrame = (FrameLayout) findViewById(R.id.success_frame);
		successTick = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
		maskLeft = successFrame.findViewById(R.id.mask_left);
		maskRight = successFrame.findViewById(R.id.mask_right);

		// Indexes 0 and 1 address the left and right mask, so the loaded animation set needs at
		// least two children.
		maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
		maskRight.startAnimation(maskAnimation.getAnimations().get(1));

		progressView = (ForceStopProgressView) findViewById(R.id.progress_view);

		boostTitleView = (TextView) findViewById(R.id.result_boost_title);
		resultDescView = (TextView) findViewById(R.id.save_result_desc);

		// 设置容器
		topContainer = (View) findViewById(R.id.top_container);
		bottomContainer = (View) findViewById(R.id.bottom_container);

		// Stays hidden until slideInBottom makes it visible as its animation starts.
		bottomContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Paints the warning colour, shows the item count and estimated time, and appends one selected
	 * AppItem per entry.
	 */
	private void bindItems(List<AppUsageItem> raw) {
		rootContainer.setBackgroundColor(getResources().getColor(
				R.color.deep_save_warn_color));
		titleBar.setBackgroundColor(getResources().getColor(R.color.deep_save_warn_color));

		numberTitle.setText(getResources().getString(
				R.string.autorun_number_format, raw.size()));
		// 计算时间
		totalSeconds = processKiller.estimateReleasableMemory();
		// For example 125 gives "2 min 5 s" through the hour-min format, while 45 uses the
		// seconds-only format.
		long mins = totalSeconds / 60;
		long leftSecs = totalSeconds % 60;

		// 显示效果自己定
		if (mins > 0) {
			timeTitle.setText(getResources().getString(
					R.string.deep_hour_min_format, mins, leftSecs));
		} else {
			// A zero estimate is shown as 1 so the text never reads zero.
			leftSecs = leftSecs == 0 ? 1 : leftSecs;
			timeTitle.setText(getResources().getString(
					R.string.deep_min_format, leftSecs));
		}

		for (AppUsageItem info : raw) {
			AppItem item = new AppItem();
			item.item = info;
			items.add(item);
		}

		// Created once over the shared items list; later calls only refill that list.
		if (adapter == null) {
			// 设置当前适配器
			adapter = new ItemAdapter(this, R.layout.deep_save_list_item, items);

			autorunList.setAdapter(adapter);
		}
	}

	/**
	 * Can be reached from refreshList, onActivityResult and the removal receiver, so the
	 * visibility check keeps it from running twice.
	 */
	private void loadResult() {
		if (resultLayout.getVisibility() != View.VISIBLE) {
			cardLoader = new CardListLoader("save");
			cardLoader.execute();
			dataLayout.setVisibility(View.INVISIBLE);
			// true selects the "already best" text rather than a saved-time figure.
			showResult(true);
		}
	}

	/**
	 * CONNECTIVITY_CHANGE is registered twice with different labels, so a package listening for it
	 * gets both labels unless the two strings are equal.
	 */
	private void registerConditions() {
		addCondition("android.intent.action.BOOT_COMPLETED",
				R.string.autorun_condition_boot);

		addCondition("android.net.conn.CONNECTIVITY_CHANGE",
				R.string.autorun_condition_netstatuschange);

		addCondition("android.intent.action.PACKAGE_INSTALL",
				R.string.autorun_condition_installpack);

		addCondition("android.intent.action.PACKAGE_REMOVED",
				R.string.autorun_condition_uninstallpack);

		addCondition("android.intent.action.PACKAGE_CHANGED",
				R.string.autorun_condition_moditypack);

		addCondition("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED",
				R.string.autorun_condition_bluetoothchange);
		addCondition("android.intent.action.NEW_OUTGOING_CALL",
				R.string.autorun_condition_hangcall);
		addCondition("android.intent.action.CALL",
				R.string.autorun_condition_call);

		addCondition("android.net.conn.CONNECTIVITY_CHANGE",
				R.string.autorun_condition_netchange);
		addCondition("android.intent.action.SCREEN_ON",
				R.string.autorun_condition_unlock);

		addCondition("android.net.wifi.supplicant.CONNECTION_CHANGE",
				R.string.autorun_condition_connectwifi);
		addCondition("android.net.wifi.WIFI_STATE_CHANGED",
				R.string.autorun_condition_openclosewifi);

		addCondition("android.intent.action.TIME_SET",
				R.string.autorun_condition_settime);

		addCondition("android.intent.action.ACTION_POWER_CONNECTED",
				R.string.autorun_condition_connectpower);
		addCondition("android.intent.action.ACTION_POWER_DISCONNECTED",
				R.string.autorun_condition_disconnectpower);
		addCondition("android.intent.action.MEDIA_EJECT",
				R.string.autorun_condition_insertsdcard);
	}

	/**
	 * Asks PackageManager which receivers match the action and adds the label for each package
	 * found, without duplicates.
	 */
	private void addCondition(String action, int desc) {
		Intent query = new Intent(action);
		// Package broadcasts carry a package: URI, and an intent without data does not match
		// filters that declare a data scheme, so such receivers are only found with data set.
		if (action.startsWith("android.intent.action.PACKAGE_")) {
			query.setData(Uri.fromParts("package", getPackageName(), null));
		}
		List<ResolveInfo> recvs = getPackageManager().queryBroadcastReceivers(
				query, 0);
		if (recvs != null) {
			for (ResolveInfo recv : recvs) {
				String pkgname = recv.activityInfo.packageName;
				if (!TextUtils.isEmpty(pkgname)) {
					// An existing list only gains the label if it is not already there; a new
					// package gets a fresh one-entry list.
					if (packageConditions.containsKey(pkgname)) {
						ArrayList<String> already = packageConditions
								.get(pkgname);
						String value = getResources().getString(desc);
						if (!already.contains(value)) {
							already.add(value);
						}
					} else {
						ArrayList<String> newList = new ArrayList<String>();
						newList.add(getResources().getString(desc));
						packageConditions.put(pkgname, newList);
					}
				}

			}
		}
	}

	/**
	 * Receivers are removed again in onDestroy.
	 */
	private void registerPackageReceiver() {
		receiver = new PackageRemovedReceiver();
		IntentFilter filter = new IntentFilter();
		// PACKAGE_REMOVED broadcasts carry a package: URI, so without this scheme the filter would
		// not match them.
		filter.addDataScheme("package");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");

		registerReceiver(receiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the app-details settings screen opened from the condition dialog.
		if (requestCode == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// 第一个不再使用中的项目被移除
				for (AppItem appItem : items) {
					boolean isused = AppUsageTracker.getInstance().isAppRunning(appItem.item);
					if (!isused) {
						appItem.item.setForeground(false);
						processKiller.removeTask(appItem.item);
						// 从列表中删除
						items.remove(appItem);
						// An emptied list goes to the result screen; otherwise the list is
						// reloaded from ProcessKiller.
						if (items.size() == 0) {
							// 进入完成状态
							loadResult();
						} else {
							refreshList();
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Marks the screen as changed so that going back returns RESULT_OK.
	 */
	@Override
	public void onResult(AppUsageItem info) {
		// 改变布局
		changed = true;
		// The list is reloaded from processKiller. If it comes back empty, this moves to the
		// result screen. Once cleaning has started, the end of its animation shows the result instead.
		if (cleanLayout.getVisibility() != View.VISIBLE) {
			refreshList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.force_stop:
			forceStop();
			break;
		case R.id.left_first_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Queues the selected packages, starts ProcessKiller on a copy of the queue, and begins the
	 * animation with the first one.
	 */
	private void forceStop() {
		// 列出选择下来的项目
		pendingPackages.clear();
		int itemcount = 0;
		for (AppItem one : items) {
			if (one.selected) {
				pendingPackages.add(one.item.getPackageName());
				itemcount++;
			}
		}
		// With nothing selected, only a toast is shown and no state changes.
		if (itemcount == 0) {
			Toast.makeText(DeepPowerSaveActivity.this,
					R.string.please_select_item, Toast.LENGTH_LONG).show();
			return;
		}

		// 执行清理
		cardLoader = new CardListLoader("save");
		cardLoader.execute();

		long totalPending = processKiller.estimateReleasableMemory();
		// A copy is passed because the animation chain drains pendingPackages.
		processKiller.startKillTask(totalPending, new ArrayList<String>(pendingPackages));
		rootContainer.setBackgroundColor(getResources().getColor(
				R.color.safe_color));
		titleBar.setBackgroundColor(getResources().getColor(R.color.safe_color));

		changed = true;

		dataLayout.setVisibility(View.INVISIBLE);
		cleanLayout.setVisibility(View.VISIBLE);

		// The first package is taken off the queue here, which is why the counter starts at
		// "(1/n)".
		String pkg = pendingPackages.get(0);
		pendingPackages.remove(pkg);

		cleanOne(pkg); // 清理第一个
		gateView.finishAnimation();
		zhuanImage.setVisibility(View.VISIBLE);
		zhuanImage.startAnimation(rotateAnim);

		totalCount = itemcount;
		cleanProgress.setText(String.format("(1/%d)", itemcount));
		// Each item takes 500 ms of movement, a 200 ms pause and a 500 ms spin, so 3 items run the
		// ring for 200 + 3 × 1200 = 3800 ms.
		progressView.animateProgress(0, 360, (int) (200 + itemcount * 1200));
	}

	/**
	 * Starts one item's cycle; the next cycle begins only when animateIconOut finishes.
	 */
	private void cleanOne(String pkg) {
		animateItemOut(pkg);
	}

	// 清理动画
	private void animateItemOut(final String packageName) {
		// 178 dp in pixels, e.g. 356 at density 2, the distance the icon falls.
		offsetY = (int) (178 * getResources().getDisplayMetrics().density);
		Animation moveAnimation = new TranslateAnimation(0, 0, 0, offsetY);
		moveAnimation.setDuration(500);
		moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		moveAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 改变图标
				optItemImage
						.setImageDrawable(PackageUtils2.getAppIcon(packageName));

				// For 3 items the label goes (1/3), (2/3), (3/3); the clamp keeps it from passing
				// the total.
				doneCount++;
				if (doneCount > totalCount) {
					doneCount = totalCount;
				}
				cleanProgress.setText(String.format("(%d/%d)", doneCount,
						totalCount));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// When the icon lands, it moves to the centre view and the falling view is cleared for
			// the next package.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 弹出中心
				optItemImageCenter.setImageDrawable(PackageUtils2
						.getAppIcon(packageName));

				optItemImage.setImageDrawable(null);

				// 中心点
				if (cleanTimer != null) {
					cleanTimer.cancel();
				}
				cleanTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {

						// The TimerTask runs on the Timer's own thread, so the view work is handed
						// to ThreadUtils.post.
						ThreadUtils.post(new Runnable() {
							@Override
							public void run() {
								animateIconOut(packageName);
							}
						});

					}
				};
				cleanTimer.schedule(task, 200);
			}
		});
		optItemImage.startAnimation(moveAnimation);
	}

	/**
	 * Spins the centre icon and shrinks it to nothing over 500 ms, then starts the next queued
	 * package or, when the queue is empty, the result screen.
	 */
	private void animateIconOut(final String packageName) {
		// false keeps each child's own linear interpolator.
		AnimationSet animationSet = new AnimationSet(false);
		// A local animation that shadows the field, so the endless header spin is left alone.
		RotateAnimation rotateAnim = new RotateAnimation(360, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setDuration(500);
		animationSet.addAnimation(rotateAnim);
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(500);
		scaleAnim.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(scaleAnim);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				optItemImageCenter.setImageDrawable(null);
				// 检查列表下一个待清理item
				if (pendingPackages.size() > 0) {
					String pkg = pendingPackages.get(0);
					pendingPackages.remove(pkg);
					cleanOne(pkg);
				} else {
					showResult(false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		optItemImageCenter.startAnimation(animationSet);
	}

	/**
	 * noboost true means nothing was stopped and the "already best" text is shown; false shows the
	 * estimated time saved.
	 */
	private void showResult(boolean noboost) {
		((BackgroundView) findViewById(R.id.bk_view))
				.setMyBackgroundColor(getResources()
						.getColor(R.color.safe_color));
		titleBar.setBackgroundColor(getResources().getColor(R.color.safe_color));
		resultLayout.setVisibility(View.VISIBLE);

		successFrame.setVisibility(View.VISIBLE);
		// startAnimation replaces a view's current animation, so the right mask ends up running
		// bowAnimation, not its mask animation.
		maskLeft.startAnimation(maskAnimation.getAnimations().get(0));
		maskRight.startAnimation(maskAnimation.getAnimations().get(1));
		successTick.startTick();

		maskRight.startAnimation(bowAnimation);

		resultFragment = OptimizeResultFragment.newInstance();
		// cardLoader is set by loadResult or forceStop before either path reaches here.
		resultFragment.setResultData(cardLoader);

		// 显示当前列表
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.result_fragment, resultFragment);
		// Allowing state loss keeps the commit from throwing if it runs after the activity's state
		// has been saved.
		ft.commitAllowingStateLoss();

		if (noboost) {
			boostTitleView.setVisibility(View.GONE);
			resultDescView.setText(getResources().getString(
					R.string.archive_best));
			resultFragment.setBoostTime(getResources().getString(
					R.string.archive_best));
			resultFragment.setBoostTitleVisible(false);
		} else {
			// Same split as in bindItems, with zero again shown as 1 second.
			long mins = totalSeconds / 60;
			long leftSecs = totalSeconds % 60;

			// 显示效果自己定
			if (mins > 0) {
				resultDescView.setText(getResources().getString(
						R.string.deep_result_hour_min_format, mins, leftSecs));
				resultFragment.setBoostTime(getResources().getString(
						R.string.deep_result_hour_min_format, mins, leftSecs));
			} else {
				leftSecs = leftSecs == 0 ? 1 : leftSecs;
				resultDescView.setText(getResources().getString(
						R.string.deep_result_min_format, leftSecs));
				resultFragment.setBoostTime(getResources().getString(
						R.string.deep_result_min_format, leftSecs));
			}
		}

		// 触发一个定时器
		if (boostTimer == null) {
			boostTimer = new Timer();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						resultFragment.hideDeepCleanRoot();
						resultFragment.refreshNewsList();
						fadeOutTop();
						slideInBottom();
					}
				});
			}
		};
		// The result stays on screen for 2 seconds before the top fades out and the bottom slides
		// in.
		boostTimer.schedule(task, 2000);
	}

	// 关闭上部
	private void fadeOutTop() {
		Animation fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is needed because the fade does not keep its end state and the view would
				// reappear otherwise.
				topContainer.setVisibility(View.GONE);
			}
		});

		topContainer.startAnimation(fadeAnimation);
	}

	// 上拉
	private void slideInBottom() {
		// Moves the container from one parent height below its place up to its final position.
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible only as the slide starts, so it does not flash in place first.
				bottomContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bottomContainer.startAnimation(translateAnimation);
	}

	@Override
	public void onBackPressed() {
		// Only a screen where something changed reports RESULT_OK to its caller.
		if (changed) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each release is null-checked because the timers and loader exist only on some paths.
		processKiller.setCallback(null);

		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (boostTimer != null) {
			boostTimer.cancel();
			boostTimer = null;
		}

		if (cleanTimer != null) {
			cleanTimer.cancel();
			cleanTimer = null;
		}

		if (cardLoader != null) {
			cardLoader.cancel(true);
			cardLoader = null;
		}
	}

	/**
	 * Wraps one task with its check state; every item starts selected.
	 */
	class AppItem {
		private AppUsageItem item;
		private boolean selected = true;
	}

	class ItemAdapter extends ArrayAdapter<AppItem> {
		private LayoutInflater inflater;

		public ItemAdapter(Context context, int resource,
				List<AppItem> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses rows through an ItemHolder in the view tag and rebinds the listeners every time,
		 * since a recycled row may belong to a different item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				// 新增
				convertView = inflater.inflate(R.layout.deep_save_list_item,
						null);
				holder = new ItemHolder();
				holder.rootView = convertView.findViewById(R.id.root);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.checkView = convertView.findViewById(R.id.btn_check);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final AppItem item = getItem(position);
			if (holder != null && item != null) {
				holder.iconView.setImageDrawable(PackageUtils2
						.getAppIcon(item.item.getPackageName()));
				holder.nameView.setText(item.item.getAppLabel());
				holder.checkView.setSelected(item.selected);
				holder.checkView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the choice and redraws so the check mark follows.
						item.selected = !item.selected;
						notifyDataSetChanged();
					}
				});
				holder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showConditionDialog(item);
					}
				});
			}
			return convertView;
		}

		/**
		 * Shows the item's start conditions, with a button that opens its system settings; a
		 * package with no recorded conditions gets no dialog.
		 */
		private void showConditionDialog(final AppItem item) {
			ArrayList<String> conditions = packageConditions.get(item.item
					.getPackageName());
			if (conditions != null && conditions.size() > 0) {
				final CommonDialog dialog = new CommonDialog(
						DeepPowerSaveActivity.this);
				dialog.setContentView(R.layout.deep_save_dialog);
				TextView nameTxt = (TextView) dialog.findViewById(R.id.app_name);
				nameTxt.setText(item.item.getAppLabel());

				dialog.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				dialog.findViewById(R.id.apply).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.fromParts("package",
												item.item.getPackageName(),
												null));
								// Request code 1 is checked in onActivityResult.
								startActivityForResult(intent, 1);
							}
						});

				ConditionAdapter adapter = new ConditionAdapter(
						DeepPowerSaveActivity.this, R.layout.autorun_condition_item,
						conditions);
				ListView conditionList = (ListView) dialog
						.findViewById(R.id.condition_list);
				conditionList.setAdapter(adapter);

				dialog.show();
			}
		}

		class ItemHolder {
			View rootView;
			TextView nameView;
			View checkView;
			ImageView iconView;
		}
	}

	class ConditionAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;

		public ConditionAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Numbers the conditions from 1, e.g. position 0 with "Boot" gives "1.Boot".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConditionHolder holder = null;
			if (convertView == null) {
				// 新增
				convertView = inflater.inflate(R.layout.autorun_condition_item,
						null);
				holder = new ConditionHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.condition_name);
				convertView.setTag(holder);
			} else {
				holder = (ConditionHolder) convertView.getTag();
			}
			String condition = getItem(position);
			if (holder != null && condition != null) {
				String label = String.format("%d.%s", position + 1, condition);
				holder.nameView.setText(label);
			}
			return convertView;
		}

		class ConditionHolder {
			TextView nameView;
		}
	}

	/**
	 * Removes the first item whose package name matches the removed one, ignoring case, then
	 * refreshes the list or moves to the result screen when it is empty.
	 */
	class PackageRemovedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "android.intent.action.PACKAGE_REMOVED"
							.equalsIgnoreCase(intent.getAction())) {
				Uri data = intent.getData();
				String pkgname = data.getSchemeSpecificPart();
				if (!TextUtils.isEmpty(pkgname)) {
					for (AppItem item : items) {
						if (item.item != null
								&& pkgname.equalsIgnoreCase(item.item
										.getPackageName())) {
							// Breaking right after the removal keeps the loop from going on over a
							// changed list.
							items.remove(item);
							break;
						}
					}
				}

				if (items.size() > 0) {
					// 刷新剩下的
					adapter.notifyDataSetChanged();
				} else if (items.size() == 0) {
					// 没有更多数据，显示出来
					loadResult();
				}
			}
		}
	}
}
