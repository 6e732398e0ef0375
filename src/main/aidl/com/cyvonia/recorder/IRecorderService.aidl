package com.cyvonia.recorder;

import android.net.Uri;

interface IRecorderService {
    int getMaxAmplitude();
    long getProgress();
    int getState();
    Uri getUri();
    int getSampleLength();
    long getDuration();
    long getPosition();
    void setState(int state);
    void setAppStyle(int appStyle);
    void setAudioEncoder(int encoder);
    void setAudioSource(int source);
    void setOutputFile(String path);
    void setOutputFormat(int format);
    void setDataSource(String uri);
    void setMaxSize(long maxSize);
    void startRecording();
    void stopRecording();
    void startPlayback();
    void stopPlayback();
    void seekTo(int pos);
    void play();
    void pause();
    void resume();
    void reset();
    void setStatusBarNotification(boolean flag);
    String getHiddenFileName();
    String getUnHiddenFileName();
    String getSampleName();
    boolean isAvailableSample();
}
