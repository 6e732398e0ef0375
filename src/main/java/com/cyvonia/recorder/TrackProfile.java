/*
 * Extends AudioProfile with the settings an AudioTrack playback needs: a stream type defaulting to
 * music, a streaming mode, and a mono output channel set in the constructor. The setters store
 * values without checking them.
 */
package com.cyvonia.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class TrackProfile extends AudioProfile {
    private int streamType = AudioManager.STREAM_MUSIC;
    private int mode = AudioTrack.MODE_STREAM;

    public TrackProfile() {
        setChannelConfig(AudioFormat.CHANNEL_OUT_MONO);
    }

    public void setStreamType(int s) {
        streamType = s;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setMode(int m) {
        mode = m;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        // Appends the stream type and mode to the superclass text.
        return "TrackProfile : " + super.toString() + ", streamType = "
                + streamType + ", mode = " + mode;
    }

}
