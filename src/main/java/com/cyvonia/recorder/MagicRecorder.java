/*
 * Captures microphone PCM through AudioRecord on its own thread, encodes each chunk to MP3 with
 * Mp3Encoder and appends the result to a FileOutputStream supplied by the caller. Callers set both
 * profiles, which size the PCM and MP3 byte buffers, and set the stream. They then call open,
 * startRecording, stopRecording and close in that order. The volatile mIsRecording flag is shared
 * between the caller and the loop in run.
 */
package com.cyvonia.recorder;

import android.media.AudioRecord;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MagicRecorder implements Runnable {
	private AudioRecord mAudioRecord;
	private Thread mThread;

	private static final String TAG = "MagicRecorder";
	private Mp3Encoder mMp3Encoder;

	private volatile boolean mIsRecording;

	private int mPcmBufSize;
	private int mMp3BufSize;
	private FileOutputStream fos;

	private byte[] mPcmBuffer;
	private byte[] mMp3Buffer;

	private RecordProfile mRecordProfile;
	private EncodeProfile mEncodeProfile;

	public MagicRecorder() {
		// The thread is created once per instance, and a Thread can be started only once, so
		// startRecording works a single time per MagicRecorder.
		mThread = new Thread(this);
		mMp3Encoder = new Mp3Encoder();
	}

	public void setRecordProfile(RecordProfile rp) {
		mRecordProfile = rp;
		mPcmBufSize = mRecordProfile.getMinBufferSize();
		mPcmBuffer = new byte[mPcmBufSize];
	}

	public void setEncodeProfile(EncodeProfile ep) {
		mEncodeProfile = ep;
		mMp3BufSize = mEncodeProfile.getMinBufferSize();
		mMp3Buffer = new byte[mMp3BufSize];
	}

	public void setFileOutputStream(FileOutputStream o) {
		fos = o;
	}

	public void open() {
		mAudioRecord = new AudioRecord(mRecordProfile.getAudioSource(),
				mRecordProfile.getSampleRate(),
				mRecordProfile.getChannelConfig(),
				mRecordProfile.getAudioFormat(),
				mRecordProfile.getMinBufferSize());

		// This six-argument open takes channels, input rate, output rate, bitrate, mode and
		// quality. At 11025 Hz the input rate passed is 16537, while the output rate stays 11025.
		mMp3Encoder.open(mEncodeProfile.getChannelConfig(),
				mEncodeProfile.getSampleRate() * 3 / 2,
				mEncodeProfile.getSampleRate(), mEncodeProfile.getBitrate(),
				mEncodeProfile.getMode(), mEncodeProfile.getQuality());
	}

	public void startRecording() {
		mIsRecording = true;
		mAudioRecord.startRecording();
		mThread.start();
	}

	/**
	 * Stopping the device before clearing the flag lets a blocked read return. join then waits
	 * until run has flushed and closed the stream, so a later close does not free the encoder
	 * while the worker is still using it.
	 */
	public void stopRecording() {
		mAudioRecord.stop();
		mIsRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		mAudioRecord.release();
		mMp3Encoder.close();
		mAudioRecord = null;
		mMp3Encoder = null;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	@Override
	public void run() {
		int readSize;
		int encodedSize;
		short[] innerBuf;

		while (!Thread.interrupted() && mIsRecording == true) {
			readSize = mAudioRecord.read(mPcmBuffer, 0, mPcmBufSize);
			// readSize counts bytes, and zero or a negative error code skips the chunk and reads
			// again.
			if (readSize <= 0) {
				continue;
			}

			// CONVERT TO SHORT ARRAY AND PERFORMS LAME ENCODING
			innerBuf = new short[readSize / 2];
			// Reads the first readSize bytes as little-endian 16-bit samples; for example, 4096
			// bytes give 2048 shorts.
			ByteBuffer.wrap(mPcmBuffer).order(ByteOrder.LITTLE_ENDIAN)
					.asShortBuffer().get(innerBuf);

			encodedSize = mMp3Encoder.encode(innerBuf, readSize / 2, mMp3Buffer);
			// A negative encoder result ends the loop, but control still reaches the final flush.
			if (encodedSize >= 0) {
				try {
					fos.write(mMp3Buffer, 0, encodedSize);
				} catch (IOException e) {
					Log.e(TAG, "Unable to write to file");
				}
			} else {
				Log.e(TAG, "Mp3 encoded size: " + encodedSize);
				break;
			}
		}

		// Reached whenever the loop ends, so the encoder's last frames are written and the stream
		// handed in is closed here and cannot be reused.
		try {
			encodedSize = mMp3Encoder.flush(mMp3Buffer);
			if (encodedSize > 0) {
				fos.write(mMp3Buffer, 0, encodedSize);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
