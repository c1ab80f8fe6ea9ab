package unnamed;

import com.taotao.mobilesafe.opti.powerctl.base.view.WheelView;

/**
 * 滚动时监听器接口
 */
public interface OnWheelScrollListener {
	/** 滚动开始时候回调的方法 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动结束时候回调的方法 */
	void onScrollingFinished(WheelView wheel);
}
