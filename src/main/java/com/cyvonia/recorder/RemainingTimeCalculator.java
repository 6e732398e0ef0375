package com.cyvonia.recorder;

import android.os.Environment;

import java.io.File;

/**
 * Estimates how many seconds of recording are left at the current bit rate: the lower of what the
 * free space of the external storage and an optional file size limit allow. currentLowerLimit
 * tells which of the two was the lower at the last timeRemaining call.
 */
public class RemainingTimeCalculator {
	public static final int UNKNOWN_LIMIT = 0;
	public static final int FILE_SIZE_LIMIT = 1;
	public static final int DISK_SPACE_LIMIT = 2;

	/** Space kept free on the storage, in bytes. */
	private static final long RESERVED_BYTES = 1024;

	private int mCurrentLowerLimit = UNKNOWN_LIMIT;
	private File mRecordingFile;
	private long mMaxBytes;
	private int mBytesPerSecond;

	public void reset() {
		mCurrentLowerLimit = UNKNOWN_LIMIT;
		mRecordingFile = null;
		mMaxBytes = 0;
	}

	public boolean diskSpaceAvailable() {
		return freeBytes() > RESERVED_BYTES;
	}

	public void setBitRate(int bitRate) {
		mBytesPerSecond = bitRate / 8;
	}

	public void setFileSizeLimit(File file, long maxBytes) {
		mRecordingFile = file;
		mMaxBytes = maxBytes;
	}

	public long timeRemaining() {
		long diskSeconds = (freeBytes() - RESERVED_BYTES) / mBytesPerSecond;
		mCurrentLowerLimit = DISK_SPACE_LIMIT;
		if (mRecordingFile != null) {
			long fileSeconds = (mMaxBytes - mRecordingFile.length()) / mBytesPerSecond;
			if (fileSeconds < diskSeconds) {
				mCurrentLowerLimit = FILE_SIZE_LIMIT;
				return fileSeconds;
			}
		}
		return diskSeconds;
	}

	public int currentLowerLimit() {
		return mCurrentLowerLimit;
	}

	private long freeBytes() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
