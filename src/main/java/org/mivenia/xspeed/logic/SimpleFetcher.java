/*
 * Holds one process-wide flag that enable and disable flip.
 */
package org.mivenia.xspeed.logic;

/**
 * Whether the engine may fetch over HTTP (CRLs, OCSP) for the running connection: allowed while
 * a connection is up, refused once it is being torn down.
 */
public class SimpleFetcher {
	/**
	 * Volatile so a change made on one thread is seen by other threads; it starts false, meaning
	 * fetching is allowed.
	 */
	private static volatile boolean mDisabled;

	public static void enable() {
		mDisabled = false;
	}

	public static void disable() {
		mDisabled = true;
	}
}
