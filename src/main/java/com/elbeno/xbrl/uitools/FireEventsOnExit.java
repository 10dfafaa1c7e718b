package com.elbeno.xbrl.uitools;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Startet einen Thread, der auf einen anderen Thread wartet
 * Unterscheidet zwischen folgenden Eigenschaften:
 * (1) der andere Thread ist schon gestartet - er wurde "von woanders" gestartet
 * (2) der andere Thread muss noch gestartet werden - er startet von hier aus
 *
 */
public class FireEventsOnExit implements Runnable {

	/**
	 * generiertes Ereignis
	 *
	 */
	public interface EventThreadFinalized{

		/**
		 * Method informThreadFinalized muss nur implementiert werden
		 */
		public void informThreadFinalized();
	}

	/**
	 * wie der andere Thread gestartet wird - von hier oder von woanders
	 *
	 */
	public static enum OtherThreadStartMethod {

		/** of the application - wait for starting */
		App ,
		/** Start on we */
		AtStart ;
	}

	private Thread otherThread;
	private OtherThreadStartMethod startMethod = OtherThreadStartMethod.App;

	private Vector<EventThreadFinalized> vEvents = new Vector<>();

	/**
	 * Konstruktor
	 * @param otherThread anderer Thread (wird ge-joint()'ed)
	 * @param startMethod welche methode benutzt wird, um den anderen Thread zu starten
	 */
	public FireEventsOnExit(Thread otherThread, OtherThreadStartMethod startMethod) {
		this.otherThread = otherThread;
		this.startMethod = startMethod;
	}

	/**
	 * Konstruktor
	 * @param otherThread anderer Thread (wird ge-joint()'ed)
	 */
	public FireEventsOnExit(Thread otherThread) {
		this(otherThread, OtherThreadStartMethod.App);
	}

	/**
	 * fuegt ein Event hinzu, was erzeugt werden soll, wenn der andere Thread fertig ist
	 * @param eventFinalized auszuloesendes Ereignis
	 */
	public void addEvent(EventThreadFinalized eventFinalized) {
		synchronized(vEvents){
			vEvents.add(eventFinalized);
		}
	}

	@Override
	public void run() {
		// An interrupt while waiting or joining ends run without firing any event.
		try {
			// von woanders gestartet ?
			switch(startMethod){
			case App:
				// The thread is started elsewhere. Wait at most 100 ms for it to start. join
				// returns at once for a thread that is not alive, so if it still has not started,
				// the events fire right after this wait.
				if(otherThread.getState().equals(Thread.State.NEW)){
					synchronized (otherThread) {
						// wait for thread to start
						otherThread.wait(100);
					}
				}
				break;
			case AtStart:
				// start throws IllegalThreadStateException if the thread was already started.
				otherThread.start();
				break;
			default:
				break;
			}
			// Blocks the thread that executes this run until the other thread ends.
			otherThread.join();
			// Events ausloesen
			synchronized(vEvents){
				// Each event is delivered on the Swing event thread, in the order added. Events
				// added after this loop are never called.
				for(EventThreadFinalized ev: vEvents){
					final EventThreadFinalized ev1 = ev;
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							ev1.informThreadFinalized();
						}
					});
				}
			}

		} catch (InterruptedException intex) {
		}
	}

}
