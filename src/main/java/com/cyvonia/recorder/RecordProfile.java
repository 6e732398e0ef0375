/*
 * Extends the audio profile with a capture source, defaulting to the microphone, and sets the
 * inherited channel configuration to mono input on construction.
 */
package com.cyvonia.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class RecordProfile extends AudioProfile {

	private int audioSource = MediaRecorder.AudioSource.MIC;

	public RecordProfile() {
		setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public int getAudioSource() {
		return audioSource;
	}

	@Override
	public String toString() {
		String info = super.toString();
		info += ", audioSource = " + audioSource;
		// Labels the inherited description, extended with the source.
		return "RecordProfile : " + info;
	}

}
