/*
 * Defines the contract CpuFreqManager uses for frequency control. The outer interface covers
 * reading limits, the frequency table and per-CPU state, and setting a frequency. CpuReader covers
 * the raw path-to-string reads and writes beneath it, CpuException carries the failures that make
 * callers switch implementations, and CpuInfo holds one CPU's snapshot.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface CpuFreqSource {

	public int getMinFreq();

	public Map<String, Integer> readFreqMap(List<String> cpuFreqFileMap);

	public void setFreq(int freq) throws CpuException;

	public int getMaxFreq();

	public Map<String, Boolean> readStateMap(List<String> cpuStateFiles)
			throws CpuException;

	public int getCurFreq();

	public List<String> readCpuNames() throws CpuException;

	public List<Integer> readFreqs();

	public static interface CpuReader {

		public Map<String, String> readValues(Map<String, String> pathMap)
				throws CpuException;

		public String readValue(String path) throws CpuException;

		public void writeValue(String path, String value) throws CpuException;
	}

	public class CpuException extends Exception {

		public CpuException() {
			super();
		}

		public CpuException(String msg) {
			super(msg);
		}
	}

	/**
	 * Orders by name with String.compareTo; a null other returns 1, so null sorts first, and name
	 * itself must be non-null.
	 */
	class CpuInfo implements Comparable {
		public boolean enabled;
		public String name;
		public int freq;

		@Override
		public int compareTo(Object another) {
			return this.compareWith((CpuInfo) another);
		}

		public int compareWith(CpuInfo other) {
			return other == null ? 1 : this.name.compareTo(other.name);
		}
	}
}
