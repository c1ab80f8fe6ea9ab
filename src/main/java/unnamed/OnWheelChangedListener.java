package unnamed;

import com.taotao.mobilesafe.opti.powerctl.base.view.WheelView;

/**
 * 滚轮改变监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 当活动项目改变的时候被调用
	 *
	 * @param wheel
	 *            被改变的wheel
	 * @param oldValue
	 *            前一个值
	 * @param newValue
	 *            当前值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
