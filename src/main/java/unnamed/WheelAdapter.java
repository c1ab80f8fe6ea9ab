package unnamed;

/**
 * Wheel view的适配器
 */
public interface WheelAdapter {
	/**
	 * 得到wheel项目的个数
	 * 
	 * @return 项目个数
	 */
	public int getItemsCount();

	/**
	 * 根据特定索引得到wheel项目
	 * 
	 * @param index
	 *            项目的索引
	 * @return 如果索引的边界合适 返回项目字符串,否则为null
	 */
	public String getItem(int index);

	/**
	 * 
	 * 得到最大的项目长度，表示wheel项目的最大值 <br>
	 * 比如如果项目是{"a", "b"} 最大长度就是1 <br>
	 * 如果wheel的项目是{"aaa", "bbb"} 最大长度就是3
	 * 
	 * @return 项目的最大长度
	 */
	public int getMaxLength();
}
