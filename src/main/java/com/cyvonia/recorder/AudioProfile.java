/*
 * Holds the parameters for audio capture or playback: sample rate, channel configuration, sample
 * encoding and a buffer size in bytes. Each has a plain setter and getter with no validation.
 */
package com.cyvonia.recorder;

import android.media.AudioFormat;
import android.util.Log;

public class AudioProfile {
	
	public static final int[] SAMPLERATES = {44100, 22050, 11025, 8000};
	private int sampleRateInHz;
	private int channelConfig;
	private int audioFormat;
	private int bufferSizeInBytes;
	
	private static final String TAG = "AudioProfile";
	public AudioProfile() {
		// Defaults to 11025 Hz, the third entry of SAMPLERATES. channelConfig stays 0 until it is
		// set.
		sampleRateInHz = SAMPLERATES[2];
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Starts at 4096 bytes, and subclasses derive their own sizes from this value.
		bufferSizeInBytes = 8192 / 2;
	}

	public void setSampleRate(int sample) {
		sampleRateInHz = sample;
	}
	public int getSampleRate() {
		return sampleRateInHz;
	}

	public void setChannelConfig(int config) {
		channelConfig = config;
	}
	public int getChannelConfig() {
		return channelConfig;
	}
	public void setAudioFormat(int format) {
		audioFormat = format;
	}
	public int getAudioFormat() {
		return audioFormat;
	}
	public void setMinBufferSize(int size) {
		bufferSizeInBytes = size;
	}
	public int getMinBufferSize() {
		return bufferSizeInBytes;
	}

	public String toString() {
		String temp = "sampleRateInHz = " + sampleRateInHz;
		temp += ", channelConfig = " + channelConfig;
		temp += ", audioFormat = " + audioFormat;
		temp += ", bufferSizeInBytes = " + bufferSizeInBytes;
		return temp;
	}
	
	public void debug() {
		Log.d(TAG, toString());
	}
}
