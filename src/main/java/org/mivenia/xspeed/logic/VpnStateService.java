/*
 * Every setter wraps its change in a Runnable and passes it to notifyListeners, which posts it to
 * the main looper. Setters may therefore be called from any thread, while the fields are written
 * only on the main thread. Listeners are called back on that same thread after the change, and
 * only when the state, error, verdict or instruction count actually differ. The last-connection
 * time is the exception: it is written directly and never triggers a callback.
 */
package org.mivenia.xspeed.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.mivenia.xspeed.data.VpnProfile;
import org.mivenia.xspeed.logic.imc.ImcState;
import org.mivenia.xspeed.logic.imc.RemediationInstruction;

/**
 * Holds the state of the VPN connection that CharonVpnService reports and tells the bound screens
 * about it. Every change is applied on the main thread, in the order reported, and each listener
 * hears each change.
 */
public class VpnStateService extends Service {
	/**
	 * A plain list that keeps duplicates, so a listener registered twice is called twice and
	 * unregister removes only one entry.
	 */
	private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>();
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Bound to the main looper whichever thread creates the service.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private State mState = State.DISABLED;
	private ErrorState mError = ErrorState.NO_ERROR;
	private ImcState mImcState = ImcState.UNKNOWN;
	private final List<RemediationInstruction> mRemediationInstructions = new ArrayList<RemediationInstruction>();
	/**
	 * Volatile because it is set and read directly, outside the main-thread queue.
	 */
	private volatile long mLastConnectionTime;

	public enum State {
		DISABLED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
	}

	public enum ErrorState {
		NO_ERROR,
		AUTH_FAILED,
		PEER_AUTH_FAILED,
		LOOKUP_FAILED,
		UNREACHABLE,
		GENERIC_ERROR,
		CERTIFICATE_UNAVAILABLE,
		VIP_EXPIRED,
		ACQUIRE_FAIL,
	}

	public interface VpnStateListener {
		void stateChanged();
	}

	/**
	 * Lets a client in the same process cast the IBinder from onBind and call getService.
	 */
	public class LocalBinder extends Binder {
		public VpnStateService getService() {
			return VpnStateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerListener(VpnStateListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(VpnStateListener listener) {
		mListeners.remove(listener);
	}

	public State getState() {
		return mState;
	}

	public ErrorState getErrorState() {
		return mError;
	}

	/** when the tunnel was last established, 0 if never */
	public long getLastConnectionTime() {
		return mLastConnectionTime;
	}

	public void setLastConnectionTime(long time) {
		mLastConnectionTime = time;
	}

	/** a new attempt (CONNECTING) clears the error of the last one */
	public void setState(final State state, CharonVpnService service) {
		notifyListeners(new Runnable() {
			@Override
			public void run() {
				// Only CONNECTING resets the error; every other state leaves the error as it was.
				if (state == State.CONNECTING) {
					mError = ErrorState.NO_ERROR;
				}
				mState = state;
			}
		});
	}

	/** an error ends the attempt, so the connection is shown as disabled */
	public void setError(final ErrorState error) {
		notifyListeners(new Runnable() {
			@Override
			public void run() {
				mError = error;
				// Reporting the same error again while already DISABLED changes nothing, so no
				// listener hears it.
				mState = State.DISABLED;
			}
		});
	}

	public void setImcState(final ImcState state) {
		notifyListeners(new Runnable() {
			@Override
			public void run() {
				mImcState = state;
			}
		});
	}

	public void addRemediationInstruction(final RemediationInstruction instruction) {
		notifyListeners(new Runnable() {
			@Override
			public void run() {
				// Always grows the list, so each call notifies the listeners.
				mRemediationInstructions.add(instruction);
			}
		});
	}

	/** a new connection to the given profile starts: connecting, with no error yet */
	public void startConnection(final VpnProfile profile) {
		notifyListeners(new Runnable() {
			@Override
			public void run() {
				mState = State.CONNECTING;
				mError = ErrorState.NO_ERROR;
				mImcState = ImcState.UNKNOWN;
				mRemediationInstructions.clear();
			}
		});
	}

	/* applies the change on the main thread, then tells every listener if anything changed */
	private void notifyListeners(final Runnable change) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Snapshot taken before the change so the comparison afterwards can tell whether
				// anything visible moved. For example, startConnection while already CONNECTING,
				// with no error, an UNKNOWN verdict and no instructions, notifies no one.
				State state = mState;
				ErrorState error = mError;
				ImcState imcState = mImcState;
				int instructions = mRemediationInstructions.size();
				change.run();
				if (state != mState || error != mError || imcState != mImcState
						|| instructions != mRemediationInstructions.size()) {
					// Iterates over a copy so a listener may unregister itself inside stateChanged
					// without breaking the loop.
					for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners)) {
						listener.stateChanged();
					}
				}
			}
		});
	}
}
