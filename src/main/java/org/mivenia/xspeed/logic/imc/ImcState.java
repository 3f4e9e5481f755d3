/*
 * Each constant carries the number the engine uses for it.
 */
package org.mivenia.xspeed.logic.imc;

/**
 * The gateway's verdict on this device's health check, as the engine reports it by number.
 */
public enum ImcState {
	UNKNOWN(0),
	ALLOW(1),
	BLOCK(2),
	ISOLATE(3);

	private final int mValue;

	ImcState(int value) {
		mValue = value;
	}

	/** the state with that number, null if there is none */
	public static ImcState fromValue(int value) {
		// Linear scan: fromValue(2) gives BLOCK and fromValue(7) gives null.
		for (ImcState state : ImcState.values()) {
			if (state.mValue == value) {
				return state;
			}
		}
		return null;
	}
}
