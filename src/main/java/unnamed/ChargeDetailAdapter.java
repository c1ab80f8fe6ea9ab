/*
 * Binds each stored charge record to a list row. The row shows start and end clock times, a
 * charge-type label, and a three-part bar for the level before charging, the gain, and the unused
 * remainder. Child views are looked up once per inflated row and kept in a ViewHolder set as the
 * row's tag. Record fields are read as ChargeDao fills them: sizeBytes and modifiedTime as times,
 * state and retryCount as percentages, and priority as the type code.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.powersave.R;

import java.util.Calendar;
import java.util.List;

/**
 * 本次充电记录的适配器
 */
public class ChargeDetailAdapter extends ArrayAdapter<ScanResult> {
	private LayoutInflater inflater;
	private Context context;

	public ChargeDetailAdapter(Context context, int resource, List<ScanResult> objects) {
		super(context, resource, objects);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row does the findViewById lookups; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.charge_detail_record, null);
			holder = new ViewHolder();
			holder.beginTime = (TextView) convertView.findViewById(R.id.begin_time);
			holder.endTime = (TextView) convertView.findViewById(R.id.end_time);

			holder.beforeCharge = convertView.findViewById(R.id.before_charge);
			holder.afterCharge = convertView.findViewById(R.id.after_charge);
			holder.blankRemain = convertView.findViewById(R.id.blank_remain);

			holder.chargeType = (TextView) convertView.findViewById(R.id.charge_type);

			holder.chargePercentBefore = (TextView) convertView
					.findViewById(R.id.charge_percent_before);
			holder.chargePercentAfter = (TextView) convertView.findViewById(R.id.charge_percent_after);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 使用数据
		ScanResult info = getItem(position);
		if (info != null) {
			// 开始、结束时间
			holder.beginTime.setText(formatTime(info.getSizeBytes()));
			holder.endTime.setText(formatTime(info.getModifiedTime()));

			// 充电类型
			int chargeTypeTextColor = getChargeTypeColor(info.getPriority());
			holder.chargeType.setTextColor(context.getResources().getColor(chargeTypeTextColor));
			holder.chargeType.setText(getChargeTypeText(info.getPriority()));

			// 充电百分比数据
			// 充前电量，充满后电量，可能会充过头
			float beforeCharge = info.getState();
			float afterCharge = info.getRetryCount();

			// 充前电量
			float beforeChargeWeight = beforeCharge / 100;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.beforeCharge.getLayoutParams();
			params.weight = beforeChargeWeight;
			holder.beforeCharge.setLayoutParams(params);

			// 充电后剩余电量除去充前电量=充后新增电量
			float afterChargeWeight = (afterCharge - beforeCharge) / 100;
			params = (LinearLayout.LayoutParams) holder.afterCharge.getLayoutParams();
			params.weight = afterChargeWeight;
			holder.afterCharge.setLayoutParams(params);

			// 充后剩余空白,100 - 充后电量
			float afterRemainWeight = (100 - afterCharge) / 100;
			params = (LinearLayout.LayoutParams) holder.blankRemain.getLayoutParams();
			params.weight = afterRemainWeight;
			holder.blankRemain.setLayoutParams(params);

			// 充电百分比
			holder.chargePercentBefore.setText(String.format("%d%%", info.getState()));
			holder.chargePercentAfter.setText(String.format("%d%%", info.getRetryCount()));
		}

		return convertView;
	}

	/**
	 * 格式化时间
	 */
	private String formatTime(long time) {
		// Only hour, minute and second are kept, in the default Calendar's time zone, e.g.
		// 90061000 ms shows as 01:01:01 in UTC.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * 得到充电类型文字对应的颜色，所有类型共用一种颜色
	 */
	private int getChargeTypeColor(int type) {
		int color = R.color.charge_type_color;

		return color;
	}

	private String getChargeTypeText(int type) {
		String text = "";
		// Codes follow ChargeRecorder's calcChargeType: 1 over-charged, 2 started from 0%, 3
		// perfect; any other value shows the perfect label.
		switch (type) {
		case 3:
			// 完美充电
			text = context.getString(R.string.perfect_charge);
			break;
		case 1:
			// 充过头
			text = context.getString(R.string.over_charge);
			break;
		case 2:
			// 从0%开始充电
			text = context.getString(R.string.zero_charge);
			break;
		default:
			text = context.getString(R.string.perfect_charge);
			break;
		}
		return text;
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag so getView can reuse it.
	 */
	final class ViewHolder {
		public TextView beginTime;// 开始时间
		public TextView endTime;// 结束时间

		public View beforeCharge;// 充电前
		public View afterCharge;// 充电后
		public View blankRemain;// 剩余电量空白

		public TextView chargeType;// 充电类型

		public TextView chargePercentBefore;// 充前电量百分比
		public TextView chargePercentAfter;// 充后电量百分比
	}
}
