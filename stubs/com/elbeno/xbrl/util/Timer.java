/*
 * Stand-in for the processing library's timer: calls a tick every period on a daemon thread, after
 * an initial delay, once or until stopped.
 */
package com.elbeno.xbrl.util;

public class Timer {

	/** What the timer calls. */
	public interface TimerTick {
		void timerEvent();

		void exceptionInTimer(Throwable t);

		void notifyStop();
	}

	private final TimerTick tick;
	private final long period;
	private final long delay;
	private final boolean singleShot;
	private volatile Thread thread;

	public Timer(TimerTick tick, long period, long delay, boolean singleShot) {
		this.tick = tick;
		this.period = period;
		this.delay = delay;
		this.singleShot = singleShot;
	}

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		Thread t = new Thread(() -> run(Thread.currentThread()), "Timer");
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	private void run(Thread self) {
		try {
			Thread.sleep(delay);
			while (thread == self) {
				try {
					tick.timerEvent();
				} catch (RuntimeException e) {
					tick.exceptionInTimer(e);
				}
				if (singleShot) {
					break;
				}
				Thread.sleep(period);
			}
		} catch (InterruptedException e) {
			// stopped
		}
		synchronized (this) {
			if (thread == self) {
				thread = null;
			}
		}
		tick.notifyStop();
	}

	public synchronized void stop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public boolean isRunning() {
		return thread != null;
	}
}
