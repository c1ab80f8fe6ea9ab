/*
 * Runs a settings screen for a persistent notification. It has a switch row and three rows that
 * each open a list dialog. Every choice is written to DefaultPrefs and followed by a
 * NotificationBarManager refresh or cancel. initViews reads the stored values to set the switch,
 * icon and style label, and hides rows by platform level and style; onClick routes each row tap to
 * showDialog with one of three nested adapters. A single Dialog field is reused by showDialog and
 * cleared on dismiss, and a Handler closes it shortly after a single-choice pick.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuildCompat;
import unnamed.NotificationBarManager;
import unnamed.DefaultPrefs;
import unnamed.StatusBarBits;

public class NotiBarSettingActivity extends BaseActivity implements
		OnClickListener {
	private NewTitleBar titleBar;// 顶栏
	private View switchView;// 通知栏开关
	private LinearLayout statusBarSetView;// 状态栏图标
	private LinearLayout barStyleView;// 通知栏样式
	private LinearLayout barSetView;// 通知栏设置
	private ImageView statusBarIcon;// 状态栏图标
	private TextView barStyleText;// 通知栏样式

	/**
	 * Drawables for the four icon styles, indexed by the value stored under sp_key_noti_status_bar
	 * and lined up with the four rows of StatusBarIconAdapter. A stored value outside 0 to 3 would
	 * throw ArrayIndexOutOfBoundsException in initViews.
	 */
	private static final int[] statusBarIcons = {
			R.drawable.p_selector_status_bar_circle,
			R.drawable.p_selector_status_bar_squa,
			R.drawable.p_selector_status_bar_battery,
			R.drawable.p_selector_status_bar_num };

	/**
	 * Shared by every list dialog: showDialog creates it only when null, and its dismiss listener
	 * sets it back to null so the next tap builds a fresh one.
	 */
	private Dialog dialog;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_setting_noti_bar);
		initViews();

		// Message 1 is posted 300 ms after a single-choice pick, so the list redraws its new check
		// mark before the dialog closes; the null and isShowing checks cover a dialog the user
		// already dismissed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};
		};

	}

	private void initViews() {
		titleBar = (NewTitleBar) findViewById(R.id.noti_setting_title_bar);
		titleBar.setTitle(getString(R.string.p_setting_noti));
		titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
		titleBar.setLeftFirstBtnOnClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switchView = findViewById(R.id.noti_switch);
		switchView.setOnClickListener(this);
		statusBarSetView = (LinearLayout) findViewById(R.id.status_bar_set);
		statusBarSetView.setOnClickListener(this);
		barStyleView = (LinearLayout) findViewById(R.id.noti_bar_style);
		barStyleView.setOnClickListener(this);
		barSetView = (LinearLayout) findViewById(R.id.noti_bar_set);
		barSetView.setOnClickListener(this);
		// 初始化配置
		statusBarIcon = (ImageView) findViewById(R.id.cur_status_bar_set);
		barStyleText = (TextView) findViewById(R.id.cur_noti_bar_style);
		// With nothing stored the switch reads off, so updateEnabledState leaves every row
		// disabled until the user turns it on.
		boolean isSwitchOn = DefaultPrefs.getInstance().getBoolean(
				"sp_key_notity_switch", false);
		updateEnabledState(isSwitchOn);

		int statusBarStyle = DefaultPrefs.getInstance().getInt(
				"sp_key_noti_status_bar", 0);
		statusBarIcon.setImageResource(statusBarIcons[statusBarStyle]);

		// The style index falls back to BuildCompat.modernSdkFlag and indexes
		// p_noti_bar_style_names, the same array SingleChoiceStyleAdapter lists, so this label and
		// the dialog rows agree.
		int barStyle = DefaultPrefs.getInstance().getInt(
				"sp_key_noti_bar_style",
				BuildCompat.modernSdkFlag);
		String[] names = getResources().getStringArray(
				R.array.p_noti_bar_style_names);
		barStyleText.setText(names[barStyle]);
		// Below API 11 both style rows are hidden; otherwise the setting row is hidden only while
		// style 0 is stored, the same rule the style dialog applies after a pick.
		if (!isNotiBarSupported()) {
			barSetView.setVisibility(View.GONE);
			barStyleView.setVisibility(View.GONE);
		} else if (isDefaultBarStyle()) {
			barSetView.setVisibility(View.GONE);
		}
	}

	/**
	 * ViewGroup.setEnabled does not reach child views, so each direct child is set too, letting
	 * their own selectors draw the enabled or disabled state.
	 */
	private void updateEnabledState(boolean enabled) {
		switchView.setSelected(enabled);
		statusBarSetView.setEnabled(enabled);
		for (int i = 0; i < statusBarSetView.getChildCount(); i++) {
			statusBarSetView.getChildAt(i).setEnabled(enabled);
		}
		barStyleView.setEnabled(enabled);
		for (int i = 0; i < barStyleView.getChildCount(); i++) {
			barStyleView.getChildAt(i).setEnabled(enabled);
		}
		barSetView.setEnabled(enabled);
		for (int i = 0; i < barSetView.getChildCount(); i++) {
			barSetView.getChildAt(i).setEnabled(enabled);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.noti_switch:
			// The new state comes from the stored flag rather than the view, is saved, and then
			// turning off cancels the notification while turning on asks for a refresh.
			boolean isNotiOn = DefaultPrefs.getInstance().getBoolean(
					"sp_key_notity_switch", false);
			switchView.setSelected(!isNotiOn);
			DefaultPrefs.getInstance().putBoolean("sp_key_notity_switch", !isNotiOn);
			isNotiOn = !isNotiOn;
			if (!isNotiOn) {
				NotificationBarManager.cancelNotification();
			} else {
				NotificationBarManager.refreshFromService();
			}
			updateEnabledState(isNotiOn);
			break;

		case R.id.status_bar_set:
			// A dialog opens only while the rows are enabled; updateEnabledState sets all three
			// rows together, so checking the style row reflects the switch state.
			if (barStyleView.isEnabled()) {
				final StatusBarIconAdapter adapter = new StatusBarIconAdapter(
						this);
				adapter.setSelected(DefaultPrefs.getInstance().getInt(
						"sp_key_noti_status_bar", 0));
				showDialog(adapter, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pick is saved, marked in the list and shown on the screen row, then
						// the notification is refreshed and the dialog closed 300 ms later through
						// handler.
						DefaultPrefs.getInstance().putInt(
								"sp_key_noti_status_bar",
								position);
						adapter.setSelected(position);
						adapter.notifyDataSetChanged();
						statusBarIcon.setImageResource(statusBarIcons[position]);

						NotificationBarManager.refreshFromService();

						Message msg = new Message();
						msg.what = 1;
						handler.sendMessageDelayed(msg, 300);
					}
				}, R.string.p_setting_noti_statusbar_icon, null);
			}
			break;

		case R.id.noti_bar_style:

			if (barSetView.isEnabled()) {
				final SingleChoiceStyleAdapter adapter = new SingleChoiceStyleAdapter(
						this);
				// Preselects the stored style with the same fallback initViews uses, so the
				// checked row matches the label on screen.
				adapter.setSelected(DefaultPrefs.getInstance().getInt(
						"sp_key_noti_bar_style",
						BuildCompat.modernSdkFlag));
				showDialog(adapter, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						adapter.setSelected(position);
						adapter.notifyDataSetChanged();
						DefaultPrefs.getInstance().putInt(
								"sp_key_noti_bar_style",
								position);
						barStyleText.setText(adapter.getLabel(position));

						NotificationBarManager.refreshFromService();
						// Style 0 hides the setting row and any other style shows it, the rule
						// initViews also applies when the screen opens.
						if (isDefaultBarStyle()) {
							barSetView.setVisibility(View.GONE);
						} else {
							barSetView.setVisibility(View.VISIBLE);
						}

						Message msg = new Message();
						msg.what = 1;
						handler.sendMessageDelayed(msg, 300);
					}
				}, R.string.p_setting_noti_bar_style, null);
			}
			break;

		case R.id.noti_bar_set:
			if (barStyleView.isEnabled()) {
				final MultiChoiceAdapter adapter = new MultiChoiceAdapter(this);
				// Taps only change the adapter's in-memory picks; nothing is saved until the
				// bottom button, so closing with cancel leaves the stored mask as it was.
				showDialog(adapter, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						boolean selected = adapter.isSelected(position);
						// Adding is refused once four items are picked and removing is refused
						// when only one is left, so taps cannot take the count above four or below
						// one.
						if (!selected) {
							if (adapter.isAllSelected()) {
								Utils.showToast(NotiBarSettingActivity.this,
										R.string.p_setting_noti_bar_set_max,
										Toast.LENGTH_LONG);
							} else {
								adapter.addSelected(position);
							}
						} else {
							boolean singleSelected = adapter
									.hasSingleSelection();
							if (singleSelected) {
								Utils.showToast(NotiBarSettingActivity.this,
										R.string.p_setting_noti_bar_set_min,
										Toast.LENGTH_LONG);
							} else {
								adapter.removeSelected(position);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}, R.string.p_setting_noti_bar_style_setting,
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Dismissing also clears the dialog field through its dismiss
								// listener; the adapter is still held by this closure, so its mask
								// can be read afterwards.
								if (dialog != null) {
									dialog.dismiss();
								}
								// The whole mask is saved under sp_key_noti_status_bar_set, then
								// each of the four slot keys gets one bit from
								// StatusBarBits.takeBit, and that bit is cleared so the next round
								// works on what remains.
								int selectedMask = adapter.getSelectedMask();
								DefaultPrefs
										.getInstance()
										.putInt("sp_key_noti_status_bar_set",
												selectedMask);
								int minSet = 0;
								// split the mask into up to four single bits, one per slot
								for (int i = 0; i < 4; i++) {
									minSet = StatusBarBits
											.takeBit(selectedMask);
									selectedMask = selectedMask & ~minSet;
									if (i == 0) {
										DefaultPrefs
												.getInstance()
												.putInt("sp_key_noti_status_bar_set_status_1",
														minSet);
									} else if (i == 1) {
										DefaultPrefs
												.getInstance()
												.putInt("sp_key_noti_status_bar_set_status_2",
														minSet);
									} else if (i == 2) {
										DefaultPrefs
												.getInstance()
												.putInt("sp_key_noti_status_bar_set_status_3",
														minSet);
									} else if (i == 3) {
										DefaultPrefs
												.getInstance()
												.putInt("sp_key_noti_status_bar_set_status_4",
														minSet);
									}
								}
								NotificationBarManager.refreshFromService();
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds content from p_setting_noti_dialog with the given title, adapter and item listener;
	 * the bottom button row is shown only when onClickListener is not null, which only the
	 * multi-choice dialog passes.
	 */
	private void showDialog(BaseAdapter adapter,
			OnItemClickListener onItemClickListener, int titleResId,
			OnClickListener onClickListener) {
		ViewGroup vGroup = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.p_setting_noti_dialog, null);
		((TextView) vGroup.findViewById(R.id.dialog_factory_title))
				.setText(titleResId);
		if (onClickListener != null) {
			Button btnDone = (Button) vGroup.findViewById(R.id.btn_bottom);
			vGroup.findViewById(R.id.btn_parent).setVisibility(View.VISIBLE);
			btnDone.setOnClickListener(onClickListener);
		}

		// An existing Dialog is reused; setContentView below replaces whatever content it held
		// with this new view.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog);
		}
		dialog.setContentView(vGroup);
		dialog.setCancelable(true);
		dialog.show();
		// Every close path, whether the cancel view, the back key, the bottom button or the
		// handler, runs this listener and resets the field.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				dialog = null;
			}
		});

		vGroup.findViewById(R.id.dialog_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		ListView listView = (ListView) vGroup
				.findViewById(R.id.p_setting_noti_dialog_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private boolean isNotiBarSupported() {
		boolean support = false;
		// True from API level 11 upward; lower levels lose both style rows in initViews.
		if (Build.VERSION.SDK_INT > 10) {
			support = true;
		}
		return support;
	}

	/**
	 * Style 0 counts as the default style; when nothing is stored the comparison uses
	 * BuildCompat.modernSdkFlag.
	 */
	private boolean isDefaultBarStyle() {
		return DefaultPrefs.getInstance()
				.getInt("sp_key_noti_bar_style",
						BuildCompat.modernSdkFlag) == 0 ? true
				: false;
	}

	/**
	 * Lists the four status bar icon styles, each row showing three sample images; row positions
	 * line up with statusBarIcons and the value stored for the pick.
	 */
	static class StatusBarIconAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		/**
		 * Index of the checked row, set by the caller before the dialog shows and again after each
		 * pick.
		 */
		private int selected;

		public StatusBarIconAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return 4;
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
			// Inflates a new row on every call without reusing convertView, and marks the choice
			// image selected only for the stored position.
			ViewGroup view = (ViewGroup) inflater.inflate(
					R.layout.p_setting_singlechoice_item, null);
			ImageView img1 = (ImageView) view.findViewById(R.id.img1);
			ImageView img2 = (ImageView) view.findViewById(R.id.img2);
			ImageView img3 = (ImageView) view.findViewById(R.id.img3);
			ImageView choice = (ImageView) view.findViewById(R.id.choice);
			if (position == selected) {
				choice.setSelected(true);
			} else {
				choice.setSelected(false);
			}
			// Position 3, and any other value, falls through to the numeric image set.
			if (position == 0) {
				img1.setImageResource(R.drawable.p_status_bar_circle15);
				img2.setImageResource(R.drawable.p_status_bar_circle60);
				img3.setImageResource(R.drawable.p_status_bar_circle100);
			} else if (position == 1) {
				img1.setImageResource(R.drawable.p_status_bar_squa15);
				img2.setImageResource(R.drawable.p_status_bar_squa60);
				img3.setImageResource(R.drawable.p_status_bar_squa100);
			} else if (position == 2) {
				img1.setImageResource(R.drawable.p_status_bar_battery15);
				img2.setImageResource(R.drawable.p_status_bar_battery60);
				img3.setImageResource(R.drawable.p_status_bar_battery100);
			} else {
				img1.setImageResource(R.drawable.p_status_bar_15);
				img2.setImageResource(R.drawable.p_status_bar_60);
				img3.setImageResource(R.drawable.p_status_bar_100);
			}
			return view;
		}
	}

	/**
	 * Single-choice list of the notification bar style names read from p_noti_bar_style_names,
	 * with one checked row; getLabel gives the text the activity shows after a pick.
	 */
	static class SingleChoiceStyleAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private int selected;
		private final String[] labels;

		public String getLabel(int position) {
			return labels[position];
		}

		public SingleChoiceStyleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			labels = context.getResources().getStringArray(
					R.array.p_noti_bar_style_names);
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return getLabel(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup group = (ViewGroup) inflater.inflate(
					R.layout.p_dialog_mode_list_item_view, null);
			TextView name = (TextView) group
					.findViewById(R.id.p_dialog_title);
			ImageView imageView = (ImageView) group
					.findViewById(R.id.p_dialog_check);
			if (position == selected) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
			name.setText(labels[position]);
			return group;
		}
	}

	/**
	 * Multi-choice list of p_noti_bar_switch_names whose picks are loaded from and saved back to a
	 * bit mask.
	 */
	static class MultiChoiceAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		/**
		 * Picked positions are held as decimal strings, so removeSelected's String argument calls
		 * List.remove(Object) rather than the index-based remove(int).
		 */
		private final List<String> selected;
		private final String[] labels;

		public MultiChoiceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			labels = context.getResources().getStringArray(
					R.array.p_noti_bar_switch_names);
			selected = new ArrayList<String>(4);
			// With no stored mask it starts from 15, the four low bits. Each bit taken is turned
			// into a position by Utils.logBase(bit, 2) cast to int, so bit 8 gives position 3. A
			// zero from takeBit is skipped, so an empty mask yields no picks.
			int selectedMask = DefaultPrefs.getInstance().getInt(
					"sp_key_noti_status_bar_set", 15);
			int maxTmp = 0;
			int maxSet = 0;
			// each set bit of the stored mask maps to the item at its bit index
			for (int i = 0; i < 4; i++) {
				maxTmp = StatusBarBits
						.takeBit(selectedMask);
				selectedMask = selectedMask & ~maxTmp;
				if (maxTmp != 0) {
					maxSet = (int) Utils.logBase(maxTmp, 2);
				} else {
					continue;
				}
				addSelected(maxSet);
			}
		}

		public void addSelected(int position) {
			selected.add(String.valueOf(position));
		}

		public void removeSelected(int position) {
			selected.remove(String.valueOf(position));
		}

		/**
		 * Rebuilds the mask by ORing StatusBarBits.BIT_MASKS at each picked position, for example
		 * picks 0 and 2 give BIT_MASKS[0] | BIT_MASKS[2]; list order does not change the result.
		 */
		public int getSelectedMask() {
			int selectedMask = 0;
			for (String item : selected) {
				selectedMask |= StatusBarBits.BIT_MASKS[Integer
						.valueOf(item)];
			}
			return selectedMask;
		}

		public boolean isSelected(int position) {
			return selected.contains(String.valueOf(position));
		}

		/**
		 * Used by the item listener to refuse removing the last pick.
		 */
		public boolean hasSingleSelection() {
			return selected.size() == 1;
		}

		/**
		 * Used by the item listener to refuse a fifth pick.
		 */
		public boolean isAllSelected() {
			return selected.size() == 4;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView title;
			ImageView check;

			private ViewHolder() {
			}
		}

		/**
		 * Unlike the other two adapters this one reuses convertView, keeping lookups in a
		 * ViewHolder tag and setting the checkbox drawable only on first inflate; title and check
		 * state are rebound on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.p_dialog_mode_list_item_view, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.p_dialog_title);
				holder.check = (ImageView) convertView
						.findViewById(R.id.p_dialog_check);
				holder.check.setImageResource(R.drawable.p_selector_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(labels[position]);
			holder.check.setSelected(isSelected(position));
			return convertView;
		}
	}
}
