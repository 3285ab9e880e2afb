package com.daltafen.library.utilities;

import java.util.TimerTask;

/**
 * Base of the scheduled jobs (schedule.*): the timer calls run(), which calls process() with the
 * system profile the scheduler gave (setUProfile). An error is logged so the timer goes on.
 */
public class MyTimerTask extends TimerTask {
	private UProfile upf;

	public MyTimerTask() {
	}

	public UProfile getUProfile() {
		return upf;
	}

	public void setUProfile(UProfile up) {
		upf = up;
	}

	/** the job; overridden by each task */
	public void process() {
	}

	@Override
	public void run() {
		try {
			process();
		} catch (Exception e) {
			MyLog.error(this, e);
		}
	}
}
