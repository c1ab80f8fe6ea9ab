/*
 * Runs the settings screen for automatic low-battery mode, which has an on/off button, a
 * warning-percentage picker and a picker for which saved mode to apply. On creation it runs
 * SaveModeTask only while the KEY_SAVE_MODE_TRANSLATE_DAT pref is false, and onFinished then
 * starts the load; otherwise it starts AppListTask directly. onLoaded stores the mode list and
 * redraws the screen. The switch state and warning value are kept in DefaultPrefs, while the
 * chosen mode is any AppEntry with lowMode set, written back through AppScanner. Each picker is a
 * CommonDialog list backed by ModeListAdapter that closes 300 ms after a pick.
 */
package com.taotao.mobilesafe.opti.powerctl.base.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.mode.ModeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppListTask;
import unnamed.AppListTask.LoadCallback;
import unnamed.AppScanner;
import unnamed.AppScanner.AppEntry;
import unnamed.CommonDialog;
import unnamed.DefaultPrefs2;
import unnamed.DefaultPrefs;
import unnamed.SaveModeTask;
import unnamed.SaveModeTask.FinishCallback;

public class AutoLowBettryMode extends ModeActivity implements
		View.OnClickListener, LoadCallback, FinishCallback {

	private NewTitleBar titleBar;

	private Button lowModeSwitch;
	private LinearLayout warningValueParent;
	private TextView warningValueTitle;
	private ImageView warningValueArrow;
	private TextView warningValueText;
	private LinearLayout usefulParent;
	private TextView usefulTitle;
	private ImageView usefulArrow;
	private TextView usefulText;

	/**
	 * Kept in fields so onDestroy can cancel whichever task is still running and drop the
	 * reference.
	 */
	private SaveModeTask translateTask;
	private AppListTask loadTask;

	/**
	 * Stays null until onLoaded runs, so every path that reads it checks for null first; the
	 * switch ignores clicks until the list arrives.
	 */
	private ArrayList<AppEntry> modes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_auto_low_mode_activity);
		initViews();

		// When the flag is false, loading waits for the translate task, whose onFinished callback
		// then calls loadModes.
		boolean savedTranslateDat = DefaultPrefs2.getBooleanPref(this,
				"KEY_SAVE_MODE_TRANSLATE_DAT", false);
		if (!savedTranslateDat) {
			translateTask = new SaveModeTask(this, this);
			translateTask.execute();
		} else {
			loadModes();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (translateTask != null) {
			translateTask.cancel(false);
			translateTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void initViews() {
		this.titleBar = (NewTitleBar) findViewById(R.id.p_auto_low_mode_title_bar);
		this.titleBar.setTitle(getString(R.string.p_setting_low_bettry_mode));
		this.titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
		titleBar.setBackgroundColor(getResources().getColor(R.color.safe_color));
		this.titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoLowBettryMode.this.onBackPressed();
			}
		});

		this.lowModeSwitch = (Button) findViewById(R.id.p_auto_setting_low_bettery_mode_parent);
		lowModeSwitch.setOnClickListener(this);
		warningValueParent = (LinearLayout) this
				.findViewById(R.id.p_auto_setting_low_bettery_mode_value_parent);
		warningValueTitle = (TextView) this
				.findViewById(R.id.p_auto_setting_low_bettery_mode_value_title);
		warningValueArrow = (ImageView) this
				.findViewById(R.id.p_auto_setting_low_bettery_mode_value_arrow);
		warningValueText = (TextView) this
				.findViewById(R.id.p_auto_setting_low_bettery_mode_value);
		warningValueParent.setOnClickListener(this);

		usefulParent = (LinearLayout) this
				.findViewById(R.id.p_auto_setting_low_bettery_mode_userful_parent);
		usefulTitle = (TextView) findViewById(R.id.p_auto_setting_low_bettery_mode_userful_title);
		usefulText = (TextView) findViewById(R.id.p_auto_setting_low_bettery_mode_userful);
		usefulArrow = (ImageView) findViewById(R.id.p_auto_setting_low_bettery_mode_userful_arrow);
		usefulParent.setOnClickListener(this);

	}

	/**
	 * Reads both prefs on every call, so it shows the latest writes from clicks or dialogs. The
	 * parent rows stay enabled and clickable even when the mode is off; only their titles and
	 * arrows follow the switch state.
	 */
	private void refreshViews() {
		boolean lowMode = DefaultPrefs.getInstance().getBoolean(
				"sp_key_low_mode_switch", false);
		warningValueParent.setEnabled(true);
		warningValueTitle.setEnabled(lowMode);
		warningValueArrow.setEnabled(lowMode);
		// The button shows the action it will perform, so the close string appears while the mode
		// is on.
		lowModeSwitch.setText(lowMode ? getString(R.string.close_web_browser)
				: getString(R.string.open));
		usefulParent.setEnabled(true);
		usefulTitle.setEnabled(lowMode);
		usefulArrow.setEnabled(lowMode);

		int warningValue = DefaultPrefs.getInstance().getInt(
				"sp_key_low_mode_warning_value", 10);
		warningValueText.setText(String.valueOf(warningValue) + "%");

		// The label is the first entry with lowMode set, otherwise the first default entry,
		// otherwise empty; with no list loaded it stays empty.
		String selectedModeLabel = "";
		if (modes != null) {
			for (AppEntry item : modes) {
				if (item.lowMode) {
					selectedModeLabel = item.title;
					break;
				}
			}
		}
		// no mode selected yet: show the default one
		if (selectedModeLabel.equalsIgnoreCase("") && modes != null) {
			for (AppEntry item : modes) {
				if (item.isDefault) {
					selectedModeLabel = item.title;
					break;
				}
			}
		}
		usefulText.setText(selectedModeLabel);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super so that the caller receives RESULT_OK when the screen
		// closes by back, including through the title bar button.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Flips the stored switch, then keeps the list consistent. Example: if turning on with
		// modes [A(default), B] and none marked, A gets lowMode and is saved. If turning off, only
		// the first marked entry is cleared and saved.
		if (v == lowModeSwitch) {
			if (modes == null) {
				return;
			}
			boolean lowMode = DefaultPrefs.getInstance().getBoolean(
					"sp_key_low_mode_switch", false);
			DefaultPrefs.getInstance().putBoolean("sp_key_low_mode_switch",
					!lowMode);
			lowMode = !lowMode;
			if (lowMode) {
				boolean haveSelected = false;
				for (AppEntry item : modes) {
					if (item.lowMode) {
						haveSelected = true;
						break;
					}
				}
				if (!haveSelected) {
					for (AppEntry item : modes) {
						if (item.isDefault) {
							item.lowMode = true;
							saveModeItem(item);
							break;
						}
					}
				}
			} else {
				for (AppEntry item : modes) {
					if (item.lowMode) {
						item.lowMode = false;
						saveModeItem(item);
						break;
					}
				}
			}
			refreshViews();
		} else if (v == warningValueParent) {
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setContentView(R.layout.p_dialog_mode_item_view);

			final ListView listView = (ListView) dialog
					.findViewById(R.id.p_dialog_list);
			TextView titleView = (TextView) dialog
					.findViewById(R.id.p_dialog_title);
			titleView.setText(R.string.p_setting_low_value);

			ImageView closeButton = (ImageView) dialog
					.findViewById(R.id.p_dialog_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			ArrayList<String> items = new ArrayList<String>();
			String[] itemArray = this.getResources().getStringArray(
					R.array.p_battery_low_mode);
			items.addAll(Arrays.asList(itemArray));
			final ModeListAdapter adapter = new ModeListAdapter(items, this);

			// warning values are steps of ten percent, starting at 10
			int index = DefaultPrefs.getInstance().getInt(
					"sp_key_low_mode_warning_value", 10) / 10 - 1;
			// Example: a stored value of 30 gives 30/10-1 = 2, so the third row is checked.
			// Integer division maps 25 to row 1.
			adapter.setSelectedIndex(index);
			// Closing through a delayed message lets the list redraw with the new check mark
			// before the dialog disappears.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						dialog.dismiss();
					}
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The clicked position indexes the value array, so the stored number comes
					// from p_battery_low_mode_value rather than from the label text.
					int valueArray[] = getResources().getIntArray(
							R.array.p_battery_low_mode_value);
					int warringValue = valueArray[position];
					DefaultPrefs.getInstance().putInt(
							"sp_key_low_mode_warning_value",
							warringValue);
					adapter.setSelectedIndex(position);
					adapter.notifyDataSetChanged();
					refreshViews();
					Message message = new Message();
					message.what = 1;
					handler.sendMessageDelayed(message, 300);
				}
			});
			dialog.show();
		} else if (v == usefulParent) {
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setContentView(R.layout.p_dialog_mode_item_view);

			final ListView listView = (ListView) dialog
					.findViewById(R.id.p_dialog_list);
			TextView titleView = (TextView) dialog
					.findViewById(R.id.p_dialog_title);
			titleView.setText(R.string.p_setting_low_mode);

			ImageView closeButton = (ImageView) dialog
					.findViewById(R.id.p_dialog_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			ArrayList<String> labels = new ArrayList<String>();
			// Without a break, the last marked entry wins. If none is marked, the first default is
			// used, and -1 leaves no row checked.
			int selectedIndex = -1;
			int index = 0;
			if (modes != null) {
				for (AppEntry item : modes) {
					labels.add(item.title);
					if (item.lowMode) {
						selectedIndex = index;
					}
					index++;
				}
			}
			if (selectedIndex == -1 && modes != null) {
				index = 0;
				for (AppEntry item : modes) {
					if (item.isDefault) {
						selectedIndex = index;
						break;
					}
					index++;
				}
			}

			final ModeListAdapter adapter = new ModeListAdapter(labels, this);
			if (selectedIndex != -1) {
				adapter.setSelectedIndex(selectedIndex);
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						dialog.dismiss();
					}
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					if (modes != null) {
						// Labels were built in the same order as modes, so position picks the
						// matching entry; saveModeItem then clears the first other marked entry.
						AppEntry item = modes.get(position);
						item.lowMode = true;
						saveModeItem(item);
					}
					adapter.setSelectedIndex(position);
					adapter.notifyDataSetChanged();
					refreshViews();
					Message message = new Message();
					message.what = 1;
					handler.sendMessageDelayed(message, 300);
				}
			});
			dialog.show();
		}
	}

	/**
	 * The caller must set the flag on item first. Entries are compared by id, not by reference.
	 * Only the first other entry found with lowMode is unset and saved, and then item is saved.
	 * This requires modes to be non-null, which both callers check.
	 */
	private void saveModeItem(final AppEntry item) {
		for (AppEntry mode : modes) {
			if (mode.id != item.id && mode.lowMode) {
				mode.lowMode = false;
				new AppScanner(this).save(mode);
				break;
			}
		}
		new AppScanner(this).save(item);
	}

	@Override
	public void onFinished() {
		loadModes();
	}

	private void loadModes() {
		loadTask = new AppListTask(this);
		loadTask.execute();
	}

	@Override
	public void onLoaded(ArrayList<AppEntry> modes) {
		this.modes = modes;
		refreshViews();
	}

	/**
	 * Shows plain strings with one check mark at selectedIndex. It starts at -1, so no row is
	 * checked until it is set.
	 */
	class ModeListAdapter extends BaseAdapter {
		private final ArrayList<String> items;
		private final LayoutInflater inflater;
		private int selectedIndex = -1;

		public ModeListAdapter(ArrayList<String> items, Context context) {
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// The list's click handlers use only the position, so no item object or id is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the tagged ViewHolder saves repeated
			// findViewById calls on reuse.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.p_dialog_mode_list_item_view, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.p_dialog_title);
				holder.check = (ImageView) convertView
						.findViewById(R.id.p_dialog_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(items.get(position));
			// Both branches must set the state, because a recycled row may still carry the check
			// from its previous position.
			if (selectedIndex == position) {
				holder.check.setSelected(true);
			} else {
				holder.check.setSelected(false);
			}
			return convertView;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		/**
		 * Holds a row's title and check views so a recycled row can be refilled without looking
		 * them up again.
		 */
		class ViewHolder {
			TextView title;
			ImageView check;

			private ViewHolder() {
			}
		}
	}
}
