/*
 * Extends the audio parameters with MP3 encoder settings (bitrate, mode, quality) and replaces the
 * inherited buffer size with one sized for encoded output.
 */
package com.cyvonia.recorder;

public class EncodeProfile extends AudioProfile {
	public final static int[] BITRATE = { 128, 256 };
	public final static int[] MODE = { 0, 1, 2, 3, };
	public final static int[] QUALITY = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, };
	private int bitrate;
	private int mode;
	private int quality;

	public EncodeProfile() {
		bitrate = BITRATE[0];
		mode = MODE[1];
		quality = QUALITY[2];
		// Derives the output buffer from the inherited 4096: doubled to 8192, scaled by 1.25 to
		// 10240, plus 7200, giving 17440 bytes. setMinBufferSize then overwrites the parent
		// default.
		final double pcmBufSize = (double)getMinBufferSize() * 2;
		final double mp3BufSize = pcmBufSize * 1.25;
		final int mp3MinBufSize = 7200;
		final int minBufSize = (int)(mp3BufSize) + mp3MinBufSize;
		setMinBufferSize(minBufSize);
	}

	public void setBitrate(int brate) {
		this.bitrate = brate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setQuality(int qa) {
		this.quality = qa;
	}

	public int getQuality() {
		return quality;
	}

	public String toString() {
		String temp = super.toString();
		temp += ", bitrate = " + bitrate;
		temp += ", mode = " + mode;
		temp += ", quality = " + quality;
		return "EncodeProfile : " + temp;
	}
}
