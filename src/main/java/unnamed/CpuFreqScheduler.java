/*
 * Runs the shared CpuFreqManager's limit and restore on new background threads, so callers return
 * at once. A lock owned by each scheduler serializes the calls made through that scheduler, and a
 * CpuException from either call is swallowed.
 */
package unnamed;

import android.content.Context;

public class CpuFreqScheduler {

	private CpuFreqManager cpuManager = null;
	// the lock
	private Object lock;

	private static final String restoreCpu = CpuFreqScheduler.class
			.getSimpleName();



	private int limitCpuAsync = -1;
	private int unusedLevel2 = -1;
	private boolean unusedFlag = false;
	
	private Context context;

	public CpuFreqScheduler(Context context) {
		this.context = context;
		this.cpuManager = CpuFreqManager.getInstance(context);
		lock = new Object();
	}

	/**
	 * Each call starts a new thread. Two schedulers built on the same manager hold different
	 * locks, so their calls are not serialized against each other.
	 */
	public void restoreCpuInBackground() {
		new Thread() {
			public void run() {
				try {
					synchronized (CpuFreqScheduler.this.lock) {
						CpuFreqScheduler.this.cpuManager.restoreCpuFreq();
					}
				} catch (CpuFreqSource.CpuException localCpuException) {
				}
			}
		}.start();
	}

	public void limitCpuInBackground() {
		new Thread() {
			public void run() {
				try {
					synchronized (CpuFreqScheduler.this.lock) {
						if (CpuFreqScheduler.this.cpuManager.limitCpuFreq()) {
							return;
						}
					}
				} catch (CpuFreqSource.CpuException localCpuException) {
				}
			}
		}.start();
	}
	
	public void restore()
	{
		restoreCpuInBackground();
	}
	
	public void limit()
	{
		limitCpuInBackground();
	}

}
