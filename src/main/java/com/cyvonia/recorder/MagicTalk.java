/*
 * Opens a speaker AudioTrack or a microphone AudioRecord from the given profiles and tracks one
 * state: none, recording or playing. The start methods begin the device, set a boolean flag and
 * the state, and then post this Runnable to a private HandlerThread. There, run picks a loop based
 * on the current state, and each loop runs until its flag is cleared or the device is gone or
 * uninitialized. Each state change goes to an optional listener and as MSG_STATE_CHANGED to the
 * caller's Handler.
 */
package com.cyvonia.recorder;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

public class MagicTalk implements Runnable {

	private static final String TAG = "MagicTalk";

	public static final int STATE_NONE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_PLAYING = 2;

	private int mState = STATE_NONE;

	private AudioTrack mAudioTrack;
	private AudioRecord mAudioRecord;

	private TrackProfile mTrackProfile;
	private RecordProfile mRecordProfile;

	private HandlerThread mWorkerThread;
	private Handler mWorkerHandler;
	private Handler mHandler;
	private Context mContext;

	private boolean isRecording;
	private boolean isPlaying;

	public static final int MSG_STATE_CHANGED = 9999;

	interface OnStateChangeListener {
		public void onStateChanged(int newState, int currentState);
	}

	private OnStateChangeListener mOnStateChangeListener;

	public MagicTalk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		// The worker thread starts here and lives until release quits its looper; posts made after
		// that are not run.
		mWorkerThread = new HandlerThread(TAG);
		mWorkerThread.start();
		mWorkerHandler = new Handler(mWorkerThread.getLooper());
	}

	public void setTrackProfile(TrackProfile tp) {
		mTrackProfile = tp;
	}

	public void setRecordProfile(RecordProfile rp) {
		mRecordProfile = rp;
	}

	public void openSpk() {
		mAudioTrack = new AudioTrack(mTrackProfile.getStreamType(),
				mTrackProfile.getSampleRate(),
				mTrackProfile.getChannelConfig(),
				mTrackProfile.getAudioFormat(),
				mTrackProfile.getMinBufferSize(), mTrackProfile.getMode());
	}

	public void openMic() {
		mAudioRecord = new AudioRecord(mRecordProfile.getAudioSource(),
				mRecordProfile.getSampleRate(),
				mRecordProfile.getChannelConfig(),
				mRecordProfile.getAudioFormat(),
				mRecordProfile.getMinBufferSize());
	}

	public void startRecording() {
		mAudioRecord.startRecording();
		isRecording = true;
		// The state is set before posting so that run, on the worker thread, selects the recording
		// loop.
		setState(STATE_RECORDING);
		mWorkerHandler.post(this);
	}

	public void startPlaying() {
		mAudioTrack.play();
		isPlaying = true;
		setState(STATE_PLAYING);
		mWorkerHandler.post(this);
	}

	public void stopRecording() {
		// Clearing the flag is what ends a loop already running on the worker; removeCallbacks
		// only drops a post that has not yet started.
		isRecording = false;
		setState(STATE_NONE);
		mWorkerHandler.removeCallbacks(this);
		mAudioRecord.stop();
	}

	public void stopPlaying() {
		isPlaying = false;
		setState(STATE_NONE);
		mWorkerHandler.removeCallbacks(this);
		mAudioTrack.stop();
	}

	public void closeSpk() {
		mAudioTrack.release();
		mAudioTrack = null;
	}

	public void closeMic() {
		mAudioRecord.release();
		mAudioRecord = null;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void release() {
		mWorkerThread.quit();
	}

	public int getState() {
		return mState;
	}

	private void setState(int state) {
		// Setting the same state again sends no notification.
		if (mState != state) {
			if (mOnStateChangeListener != null) {
				// The listener receives (new, old) and runs before mState changes, so getState
				// inside the listener still returns the old state.
				mOnStateChangeListener.onStateChanged(state, mState);
			}
			mState = state;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_STATE_CHANGED);
			}
		}
	}

	public void setOnStateChangedListener(OnStateChangeListener l) {
		mOnStateChangeListener = l;
	}

	@Override
	public void run() {
		// If a stop ran before the worker picks up this post, mState is STATE_NONE and nothing
		// happens.
		switch (mState) {
		case STATE_RECORDING:
			recording();
			break;
		case STATE_PLAYING:
			playing();
			break;
		default:
			break;
		}
	}

	private void playing() {
		while (mAudioTrack != null
				&& mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
				&& isPlaying) {
		}
	}

	private void recording() {
		while (mAudioRecord != null
				&& mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED
				&& isRecording) {
		}
	}
}
