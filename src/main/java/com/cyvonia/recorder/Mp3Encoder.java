/*
 * Provides a Java front end to the native mp3lame library. Its public methods forward to native
 * calls that open an encoder, encode PCM buffers or whole files, flush buffered output and close.
 */
package com.cyvonia.recorder;

public class Mp3Encoder {
	private static final String TAG = "Mp3Encoder";

	static {
		Debug.o(TAG, "before load mp3lame lib!!");
		// Runs once, when the class is first initialized; if the library fails to load, class
		// initialization fails and the encoder cannot be used.
		System.loadLibrary("mp3lame");
		Debug.o(TAG, "after load mp3lame lib!!");
	}

	public void open(int numChannels, int inSamplerate, int bitRate, int mode,
			int quality) {
		open1(numChannels, inSamplerate, bitRate, mode, quality);
	}

	public void open(int numChannels, int inSamplerate, int outSamplerate,
			int bitrate, int mode, int quality) {
		open2(numChannels, inSamplerate, outSamplerate, bitrate, mode, quality);
	}

	public int encode(String sourcePath, String targetPath) {
		return encodeFile(sourcePath, targetPath);
	}

	public int encode(short[] pcmbuf, int samples, byte[] mp3buf) {
		// Passes the same array as both the left and right channel, so mono samples feed both
		// inputs.
		return encode(pcmbuf, pcmbuf, samples, mp3buf);
	}

	private native int encode(short[] pcmLeft, short[] pcmRight, int samples,
			byte[] mp3buf);

	private native void open1(int numChannels, int inSampleRate, int bitRate,
			int mode, int quality);

	private native void open2(int numChannels, int inSampleRate,
			int outSampleRate, int bitRate, int mode, int quality);

	public native int flush(byte[] mp3buf);

	public native void close();

	private native int encodeFile(String sourcePath, String targetPath);
}
