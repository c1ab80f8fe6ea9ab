/*
 * Reads and caps CPU frequency through two CpuFreqSource controllers: one built on direct file
 * access and one built on shell commands run through RootHelper. Each read or write tries the
 * file-based controller first and repeats the call on the shell-based one when it throws. Min,
 * max, the sorted frequency table, CPU names and per-CPU info are cached in fields after the first
 * load, while the current frequency is reread on each call. limitCpuFreq and restoreCpuFreq pick a
 * target from the model tables filled in the constructor, the frequency table or the maximum, and
 * getInstance hands out one shared instance.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.taotao.mobilesafe.opti.powerctl.app.BatteryDoctorApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CpuFreqManager {
	/**
	 * Created lazily by getInstance without synchronization; only the first call's context reaches
	 * the constructor, which does not keep it.
	 */
	private static CpuFreqManager instance = null;
	private static final String TAG = CpuFreqManager.class.getSimpleName();
	/**
	 * Set once in the constructor, from whether cpu0's scaling_cur_freq file exists.
	 */
	private boolean curFreqAvailable;

	// cpu names
	private List<String> cpuNames = null;
	// cpu count;
	private Integer cpuCount = null;
	// cpu min frequency
	private Integer minFreq = null;
	// cpu max frequency
	private Integer maxFreq = null;
	// cap applied when restoring the frequency
	private Integer limitFreq = null;
	// all frequency levels
	private List<Integer> freqs = null;
	// current frequency
	private Integer curFreq = null;
	private Integer pendingFreq = null;

	/**
	 * Per-CPU snapshot built by loadCpuInfos and sorted by name; it stays null until a load
	 * succeeds.
	 */
	private List<CpuFreqSource.CpuInfo> cpuInfos = null;

	/**
	 * Maps an exact Build.MODEL string to the fixed frequency that limitCpuFreq writes.
	 */
	private Map<String, Integer> modelFreqMap = new HashMap<String, Integer>();
	/**
	 * Maps a model to the frequency that restoreCpuFreq targets instead of the maximum.
	 */
	private Map<String, Integer> bladeFreqMap = new HashMap<String, Integer>();
	/**
	 * Models for which both limit and restore return at once without writing.
	 */
	private List<String> excludedModels = new ArrayList<String>();

	private CpuFreqSource cpuReader, fallbackReader;

	private CpuFreqManager(final Context context) {
		this.initMaps();
		// The file-based controller is always tried first; the shell-based one is used only after
		// it throws.
		this.cpuReader = new CpuFreqController(new FileCpuReader());
		this.fallbackReader = new CpuFreqController(new ShellCpuReader());
		this.checkCurFreqFile();
	}

	public static CpuFreqManager getInstance(Context context) {
		if (instance == null) {
			instance = new CpuFreqManager(context);
		}
		return instance;
	}

	/**
	 * If the file controller throws CpuException, the same value goes to the shell controller, and
	 * that controller's own exception propagates to the caller.
	 */
	private void setCpuFreq(int freq) throws CpuFreqSource.CpuException {
		try {
			this.cpuReader.setFreq(freq);
		} catch (CpuFreqSource.CpuException ex) {
			this.fallbackReader.setFreq(freq);
		}
	}

	/**
	 * Once maxFreq holds a value it is returned without reading again, whichever controller
	 * supplied it.
	 */
	public int getMaxFreq() {
		if (maxFreq == null) {
			try {
				// CpuFreqSource does not declare CpuException here; keeps the fallback catch legal
				if (false) {
					throw new CpuFreqSource.CpuException();
				}
				maxFreq = this.cpuReader.getMaxFreq();
			} catch (CpuFreqSource.CpuException ex) {
				maxFreq = this.fallbackReader.getMaxFreq();
			}
		}
		return maxFreq;
	}

	public int getMinFreq() {
		if (minFreq == null) {
			try {
				// CpuFreqSource does not declare CpuException here; keeps the fallback catch legal
				if (false) {
					throw new CpuFreqSource.CpuException();
				}
				minFreq = this.cpuReader.getMinFreq();
			} catch (CpuFreqSource.CpuException ex) {
				minFreq = this.fallbackReader.getMinFreq();
			}
		}
		return minFreq;
	}

	/**
	 * Unlike min and max this is reread on every call, so it reflects the frequency at call time.
	 */
	public int getCurFreq() {
		try {
			// CpuFreqSource does not declare CpuException here; keeps the fallback catch legal
			if (false) {
				throw new CpuFreqSource.CpuException();
			}
			curFreq = this.cpuReader.getCurFreq();
		} catch (CpuFreqSource.CpuException ex) {
			curFreq = this.fallbackReader.getCurFreq();
		}
		return curFreq;
	}

	/**
	 * Loaded once and sorted ascending, so index size/2 in limitCpuFreq is the middle entry, or
	 * the upper middle for even sizes: seven levels give index 3, four give index 2.
	 */
	private List<Integer> getFreqs() {
		if (freqs == null) {
			try {
				// CpuFreqSource does not declare CpuException here; keeps the fallback catch legal
				if (false) {
					throw new CpuFreqSource.CpuException();
				}
				freqs = this.cpuReader.readFreqs();
			} catch (CpuFreqSource.CpuException ex) {
				freqs = this.fallbackReader.readFreqs();
			}
			Collections.sort(freqs);
		}
		return freqs;
	}

	/**
	 * Later calls return the cached list, even if CPU states change, until loadCpuInfos is called
	 * again.
	 */
	public List<CpuFreqSource.CpuInfo> getCpuInfos()
			throws CpuFreqSource.CpuException {
		if (cpuInfos == null) {
			this.loadCpuInfos();
		}
		return cpuInfos;
	}

	public void loadCpuInfos() throws CpuFreqSource.CpuException {
		List result = new ArrayList();
		Map cpuFreqMap;
		Map cpuStateMap;

		// Names are reloaded when missing or when their count no longer matches cpuCount.
		if ((this.cpuNames == null) || (this.cpuCount == null)
				|| (this.cpuNames.size() != this.cpuCount)) {
			this.loadCpuNames();
		}
		try {
			// Here any Exception, not only CpuException, switches to the shell controller.
			cpuFreqMap = this.cpuReader.readFreqMap(this.cpuNames);
		} catch (Exception ex) {
			cpuFreqMap = this.fallbackReader.readFreqMap(this.cpuNames);
		}
		// Every named CPU must have a frequency entry; otherwise the load throws and cpuInfos
		// keeps its previous value.
		if (cpuFreqMap.size() != this.cpuNames.size()) {
			throw new CpuFreqSource.CpuException("get cpufreqs fail");
		}
		try {
			cpuStateMap = this.cpuReader.readStateMap(this.cpuNames);
		} catch (Exception ex) {
			cpuStateMap = this.fallbackReader.readStateMap(this.cpuNames);
		}
		Iterator iterator = cpuFreqMap.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry valueStr = (Entry) iterator.next();
			CpuFreqSource.CpuInfo cpu = new CpuFreqSource.CpuInfo();
			cpu.name = ((String) valueStr.getKey());
			// A CPU counts as enabled only if its state entry is present and true.
			cpu.enabled = (cpuStateMap.containsKey(cpu.name))
					&& (((Boolean) cpuStateMap.get(cpu.name)).booleanValue());
			cpu.freq = (((Integer) valueStr.getValue()).intValue());
			// A frequency of zero or below also marks the CPU disabled, whatever its state entry
			// says.
			if (cpu.freq <= 0) {
				cpu.enabled = false;
			}
			result.add(cpu);
		}
		if (result.size() != this.cpuNames.size()) {
			throw new CpuFreqSource.CpuException("get data fail");
		}
		// Sorted through CpuInfo.compareTo, which compares names as strings, so a name such as
		// cpu10 would sort before cpu2.
		Collections.sort(result);
		this.cpuInfos = result;
	}

	/**
	 * Reads names only when the cache is missing or inconsistent, then resets cpuCount to the list
	 * size so the two agree.
	 */
	private List<String> loadCpuNames() throws CpuFreqSource.CpuException {
		if ((this.cpuNames == null) || (this.cpuCount == null)
				|| (this.cpuNames.size() != this.cpuCount)) {
			try {
				this.cpuNames = this.cpuReader.readCpuNames();
			} catch (CpuFreqSource.CpuException ex) {
				this.cpuNames = this.fallbackReader.readCpuNames();
			}
		}
		this.cpuCount = this.cpuNames.size();
		return this.cpuNames;
	}

	/**
	 * If both controllers fail to supply names, the count falls back to 1 instead of throwing.
	 */
	public int getCpuCount() {
		if ((this.cpuCount == null) || (this.cpuNames == null)
				|| (this.cpuCount != this.cpuNames.size()))
			try {
				this.loadCpuNames();
			} catch (Exception ex) {
				this.cpuCount = 1;
			}
		return this.cpuCount.intValue();
	}

	/**
	 * Keys are compared with Build.MODEL exactly and with case, so both spellings of Blade are
	 * separate entries.
	 */
	private void initMaps() {
		this.modelFreqMap.clear();
		this.bladeFreqMap.clear();
		this.modelFreqMap.put("GT-S5660", Integer.valueOf(245760));
		this.modelFreqMap.put("GT-I5508", Integer.valueOf(245760));
		this.modelFreqMap.put("U8500", Integer.valueOf(480000));
		this.modelFreqMap.put("GT-S5570", Integer.valueOf(480000));
		this.modelFreqMap.put("U8860", Integer.valueOf(368640));
		this.modelFreqMap.put("MT15i", Integer.valueOf(245760));
		this.modelFreqMap.put("HTC Pyramid", Integer.valueOf(384000));
		this.modelFreqMap.put("HTC Sensation XE with Beats Audio Z715e",
				Integer.valueOf(384000));
		this.modelFreqMap.put("MI-ONE C1", Integer.valueOf(384000));

		this.bladeFreqMap.put("Blade", Integer.valueOf(604800));
		this.bladeFreqMap.put("blade", Integer.valueOf(604800));

		this.excludedModels.add("Desire HD");
		this.excludedModels.add("HTC Desire HD");
	}

	/**
	 * Returns true on every path that does not throw. Single-CPU devices running below 850000 and
	 * excluded models are left alone. Otherwise a model with a fixed entry gets that frequency,
	 * and any other device gets the middle entry of the sorted table.
	 */
	public boolean limitCpuFreq() throws CpuFreqSource.CpuException {
		if (this.getCurFreq() < 850000 && this.getCpuCount() == 1) {
			return true;
		}
		if (this.isExcludedModel(Build.MODEL)) {
			return true;
		}
		// A failure to load the table is ignored; freqs then stays null, and nothing is written
		// unless the model has a fixed entry.
		try {
			this.getFreqs();
		} catch (Exception e) {
		}
		if (this.hasModelFreq(Build.MODEL)) {
			// Called only so that the maximum is cached; its result is not used here.
			this.getMaxFreq();
			this.setCpuFreq(this.getModelFreq(Build.MODEL).intValue());
		} else if (this.freqs != null) {
			int medIdx = this.freqs.size() / 2;
			this.setCpuFreq(this.freqs.get(medIdx).intValue());
		}
		return true;
	}

	/**
	 * The target is the maximum frequency, or the Blade frequency for that model. Nothing is
	 * written while the current cap already reaches the target.
	 */
	public boolean restoreCpuFreq() throws CpuFreqSource.CpuException {
		if (this.isExcludedModel(Build.MODEL)) {
			return true;
		}
		int freq = this.getMaxFreq();
		if (this.hasBladeFreq(Build.MODEL)) {
			freq = this.getBladeFreq(Build.MODEL).intValue();
		}
		if (this.getCurFreq() >= freq) {
			return true;
		}
		// Example: with a maximum of 1000000 and a current of 800000, 1000000 is written, or
		// limitFreq instead when it is set and lower.
		this.setCpuFreq((this.limitFreq != null) && (freq > this.limitFreq)? this.limitFreq.intValue() : freq);
		return true;
	}

	private boolean hasModelFreq(String model) {
		return this.modelFreqMap.containsKey(model);
	}

	private boolean hasBladeFreq(String model) {
		return this.bladeFreqMap.containsKey(model);
	}

	private Integer getModelFreq(String model) {
		return (Integer) this.modelFreqMap.get(model);
	}

	private Integer getBladeFreq(String model) {
		return (Integer) this.bladeFreqMap.get(model);
	}

	private boolean isExcludedModel(String model) {
		return this.excludedModels.contains(model);
	}

	/**
	 * Checks only that cpu0's scaling_max_freq exists, not that it can be read or written.
	 */
	public static boolean isCpuFreqSupported() {
		File maxFreqFile = new File(
				"/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
		return (maxFreqFile != null) && (maxFreqFile.exists());
	}

	/**
	 * Stored as the boolean preference app.lock.cpu, which defaults to false.
	 */
	public static boolean isCpuLocked() {
		return PowerUtils.getInstance(BatteryDoctorApplication.getContext())
				.getBooleanPref("app.lock.cpu", false);
	}

	public static void setCpuLocked(boolean locked) {
		PowerUtils.getInstance(BatteryDoctorApplication.getContext()).setBooleanPref(
				"app.lock.cpu", locked);
	}

	private void checkCurFreqFile() {
		File curFreqFile = new File(
				"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
		if (curFreqFile.exists()) {
			curFreqAvailable = true;
			return;
		}
		curFreqAvailable = false;
	}

	public boolean isCurFreqAvailable() {
		return curFreqAvailable;
	}

	/**
	 * Reads and writes sysfs paths directly with java.io, so it relies on the app process having
	 * file permission.
	 */
	class FileCpuReader implements CpuFreqSource.CpuReader {
		private FileCpuReader() {
		}

		/**
		 * Joins all lines without separators and trims the result. A missing or unreadable file
		 * throws before it is opened, and a FileNotFoundException on opening falls through to the
		 * final throw.
		 */
		@Override
		public String readValue(String path) throws CpuFreqSource.CpuException {
			File targetFile = new File(path);
			if (!targetFile.exists() || !targetFile.canRead()) {
				throw new CpuFreqSource.CpuException("permission denied");
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(targetFile));

				StringBuilder contentBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					contentBuilder.append(line);
				}

				String content = contentBuilder.toString();
				return content.trim();
			} catch (FileNotFoundException fnf) {
			} catch (IOException io) {
				throw new CpuFreqSource.CpuException("io exception");
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			throw new CpuFreqSource.CpuException("file not exist");
		}

		/**
		 * Maps each key to the joined contents of its path. A path that does not exist gives "0"
		 * instead of an error, while an existing unreadable file aborts the whole call; unlike
		 * readValue, the contents are not trimmed.
		 */
		@Override
		public Map<String, String> readValues(Map<String, String> fileMap)
				throws CpuFreqSource.CpuException {
			if ((fileMap == null) || (fileMap.size() <= 0))
				throw new CpuFreqSource.CpuException("got invalid arguments");
			Map retMap = new HashMap();
			Iterator iterator = fileMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry fileMapEntry = (Entry) iterator.next();
				String key = (String) fileMapEntry.getKey();
				String value = (String) fileMapEntry.getValue();
				File realFile = new File(value);
				if (!realFile.exists()) {
					retMap.put(key, "0");
				} else {
					if (!realFile.exists() || !realFile.canRead()) {
						throw new CpuFreqSource.CpuException(
								"permission denied");
					}
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new FileReader(realFile));
						String line = null;
						StringBuilder contentBuilder = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							contentBuilder.append(line);
						}

						String content = contentBuilder.toString();
						retMap.put(key, content);
					} catch (FileNotFoundException ex) {
						throw new CpuFreqSource.CpuException("file not exist");
					} catch (IOException ex) {
						throw new CpuFreqSource.CpuException("io exception");
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException ex) {
							}
						}
					}
				}
			}
			if ((retMap == null) || (retMap.size() != fileMap.size())) {
				throw new CpuFreqSource.CpuException(
						"get files contents fail");
			}
			return retMap;
		}

		/**
		 * A null content is a no-op. FileWriter truncates the file before the value is written.
		 */
		@Override
		public void writeValue(String filePath, String content)
				throws CpuFreqSource.CpuException {
			if (content == null) {
				return;
			}
			File target = new File(filePath);
			if (!target.exists()) {
				throw new CpuFreqSource.CpuException("permission denied");
			}

			if (!target.canWrite()) {
				throw new CpuFreqSource.CpuException("chmod faile");
			}
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(target));
				writer.write(content);
				return;
			} catch (FileNotFoundException fnf) {
			} catch (IOException io) {
				throw new CpuFreqSource.CpuException("io exception");
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
					}
				}
			}
			throw new CpuFreqSource.CpuException("file not exist");
		}
	}

	/**
	 * Reads through StringCleaner.readPath and writes by running sh through RootHelper with a 5000
	 * ms limit; CpuFreqManager uses it only after the file-based controller throws.
	 */
	class ShellCpuReader implements CpuFreqSource.CpuReader {

		private ShellCpuReader() {
		}

		@Override
		public String readValue(String path) {
			return StringCleaner.readPath(path);
		}

		@Override
		public Map<String, String> readValues(Map<String, String> pathMap)
				throws CpuFreqSource.CpuException {
			if ((pathMap == null) || (pathMap.size() <= 0)) {
				throw new CpuFreqSource.CpuException("got invalid params");
			}
			Map result = new HashMap();
			Iterator iterator = pathMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Entry) iterator.next();
				String valueString = StringCleaner
						.readPath((String) entry.getValue());
				result.put(entry.getKey(), valueString);
			}
			return result;
		}

		@Override
		public void writeValue(String filePath, String content) {
			if (!RootHelper.isRooted()) {
				RootHelper.setSilentMode(false);
			}
			ArrayList shParams = new ArrayList();
			shParams.add("-c");
			// For content 600000 and path P, the command becomes echo 600000>P.
			shParams.add("echo " + content + ">" + filePath);
			RootHelper.runCheck("sh", shParams, 5000L);
		}
	}
}
