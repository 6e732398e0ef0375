/*
 * Runs audio recording and playback as an Android service that can be both started and bound;
 * clients reach it through an AIDL stub that forwards each call to a private method. The saved
 * audio-effect preference picks the backend. A MediaRecorder writes AMR-WB, and a MagicRecorder
 * writes MP3. Either one writes into a dot-prefixed hidden file, which is renamed and inserted
 * into MediaStore when recording stops. A 500 ms Handler loop keeps shared fields such as
 * mProgress and mBeginning current for clients that poll getProgress and getState. Call-state,
 * storage, shutdown, audio-focus and media-error events end in stopRecording, stopPlayback or
 * pause, and most of them then broadcast ACTION_UPDATE_UI.
 */
package com.cyvonia.recorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Sound Recorder Service
 *
 */
public class RecorderService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "RecorderService";

    /**
     * Sent by notifyUi so that a bound screen re-reads state through the binder after the service
     * changes it on its own.
     */
    public static final String ACTION_UPDATE_UI = "com.android.soundrecorder.UPDATE_UI";
    /**
     * Handled by mReceiver, which stops and saves the recording and then stops the whole service.
     */
    public static final String ACTION_STOP_RECORDING = "com.android.soundrecorder.STOP_RECORDING";

    /**
     * State codes returned to clients by getState. PAUSE_STATE means paused playback and
     * PAUSE_RECORDER_STATE means paused recording; hideStatusBarNotification treats both like
     * IDLE_STATE.
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int PAUSE_STATE = 3;
    public static final int PAUSE_RECORDER_STATE = 4;

    /**
     * Every notification is posted through startForeground with this one id, so each show replaces
     * the previous notification instead of adding another.
     */
    private static final int STATUS_BAR_NOTIFICATION = 100;

    public static final String KEY_FORMAT = "audio_format";
    /**
     * Preference key for the storage folder; onCreate reads it only once, so later changes apply
     * only to a newly created service.
     */
    public static final String KEY_DIR = "audio_dir";

    /**
     * Used both as the default folder name under external storage and as the ALBUM value written
     * by save.
     */
    public static final String DEFAULT_DIR_NAME = "MagicRecorder";

    public static final String AUDIO_FORMAT_3GPP = "3gpp";
    public static final String AUDIO_FORMAT_AMR = "amr";
    public static final String AUDIO_FORMAT_MP3 = "mp3";
    public static final String AUDIO_FORMAT_WAV = "wav";

    public static final String MIME_TYPE_3GPP = "audio/3gpp";
    public static final String MIME_TYPE_AMR = "audio/amr";
    public static final String MIME_TYPE_WAV = "audio/wav";
    public static final String MIME_TYPE_ANY = "audio/*";
    public static final String MIME_TYPE_ANY_ANY = "*/*";

    /**
     * Together with CMDNAME and CMDPAUSE, this forms the pause broadcast sent by
     * stopAudioPlayback.
     */
    private static final String MUSIC_SERVICECMD = "com.android.music.musicservicecommand";

    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "pause";

    /**
     * Period in milliseconds of the mTimer loop; stopRecording also subtracts it from mProgress to
     * get mRecordTime.
     */
    private static final int TIMER_INTERVAL = 500;

    /**
     * Bit rates passed to RemainingTimeCalculator.setBitRate so it can turn free space or a size
     * limit into remaining recording time.
     */
    private static final int BITRATE_AMR = 5900; // bits/sec
    private static final int BITRATE_3GPP = 5900; // bits/sec
    private static final int BITRATE_MP3 = 128000;
    /**
     * 16 kHz sampling rate set on the MediaRecorder for both the AMR-WB and 3GPP setups.
     */
    private static final int SAMPLINGRATE_AMR_WB = 16000;

    private static final int NOTIFICATION_UPDATE_TIMER = 2000; //ms
    /**
     * Current mode, set only through setState. It selects the source of getProgress and
     * getSampleName, and decides whether hideStatusBarNotification leaves foreground.
     */
    private int mState = IDLE_STATE;

    private PowerManager.WakeLock mWakeLock = null;
    private RemainingTimeCalculator mRemainingTimeCalculator = null;
    private NotificationManager mNM = null;
    private TelephonyManager mTM = null;
    private MediaRecorder mMediaRecorder = null;
    private MagicRecorder mMagicRecorder = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Absolute path of the dot-prefixed file being written. mUnHiddenFileName is the same path
     * with the leading dot removed; save renames the first to the second.
     */
    private String mHiddenFileName = null;
    private String mUnHiddenFileName = null;
    private String mMimeType = null;
    private String mFormat = null;
    private String mDir = null;
    private File mHiddenFile = null;
    /**
     * Elapsed recording time in ms, refreshed every tick as now minus mBeginning and frozen by
     * pause so that resume can continue from it.
     */
    private long mProgress = 0;
    /**
     * Length of the last take in ms. It is set by stopRecording or by startPlayback from the
     * player's duration, and it is written to MediaStore as DURATION.
     */
    private long mRecordTime = 0;
    /**
     * Byte limit for the next recording only; -1 means no limit. startRecording applies it once
     * and then sets it back to -1.
     */
    private long mMaxSize = -1;         // Maximum allowed file size
    /**
     * MediaStore row of the last saved or chosen sample. Playback reads from it, and
     * isAvailableSample checks that it still exists.
     */
    private Uri mUri = null;
    private SharedPreferences mPrefs;
    /**
     * Read from preferences at every startRecording. stopRecording and save use it again to choose
     * the backend to stop and the MIME type, so it must not change while a recording is running.
     */
    private int mAudioEffect;

    private RecordProfile mRecordProfile;

    private EncodeProfile mEncodeProfile;

    private AudioManager mAudioManager;

    /**
     * True while a client is bound. It chooses between a UI broadcast with a toast and a
     * status-bar notification, and between staying alive and stopSelf after playback completes.
     */
    private boolean mBound = false;

    /**
     * Update timer 
     */
    private long mBeginning = 0;
    /**
     * Created during construction on the main thread, so mTimer and its posted runs execute on
     * that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Any non-idle call state, ringing or off-hook, stops and saves the recording, pauses playback
     * and tells the UI.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Debug.o(new Exception(),
                        "state : " + state + ", incomingNumber = " + incomingNumber);
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    Toast.makeText(RecorderService.this, R.string.recording_unsupported,
                            Toast.LENGTH_LONG).show();
                    // stopRecording runs before pause, so an active recording is saved rather than
                    // left paused.
                    stopRecording();
                    pause();
                    notifyUi();
                }
            }
        };

    /**
     * Handles the in-app stop action and system shutdown, saving any recording in both cases.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.o(new Exception(), "intent = " + intent);

                if (intent.getAction().equals(ACTION_STOP_RECORDING)) {
                    stopRecording();
                    // stopSelf here ends the started service; onDestroy then still runs
                    // stopRecording and cleanUp, which do nothing harmful on released players.
                    stopSelf();
                } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                    stopRecording();
                    stopPlayback();
                }
            }
        };

    /**
     * Storage events: eject and shared end recording and playback because the file would become
     * unreachable, and mounted only shows a toast. The UI is refreshed in every case.
     */
    private BroadcastReceiver mSDcardMountEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String path = intent.getDataString();
                
                Debug.o(new Exception(), "action = " + action + ", path = " + path);
                
                if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    stopRecording();
                    stopPlayback();
                    Toast.makeText(RecorderService.this, R.string.insert_sd_card, Toast.LENGTH_LONG)
                            .show();
                } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
                    stopRecording();
                    stopPlayback();
                    Toast.makeText(RecorderService.this, R.string.error_sdcard_access,
                            Toast.LENGTH_LONG)
                            .show();                	
                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Toast.makeText(RecorderService.this, R.string.sdcard_mounted, Toast.LENGTH_LONG)
                            .show();
                }
                
                notifyUi();
            }
        };

    /**
     * Self-reposting tick: it checks limits only while recording, then updateTimer recomputes
     * mProgress and schedules the next run. The loop ends only when a caller removes mTimer from
     * mHandler.
     */
    private Runnable mTimer = new Runnable() {
            @Override
            public void run() {
                if (mState == RECORDING_STATE) {
                    updateTimeRemaining();      
                }
               
                updateTimer();
            }
        };

    /**
     * Progress is derived from the wall-clock base, not by adding ticks. For example, mBeginning
     * 100000 and now 103250 give mProgress 3250, whatever the tick count.
     */
    private void updateTimer() {
        mProgress = SystemClock.elapsedRealtime() - mBeginning;
        mHandler.postDelayed(mTimer, TIMER_INTERVAL);
    }    
    
    /**
     * Called each tick while recording to stop when the file disappears or when the calculator
     * reports no time left.
     */
    private void updateTimeRemaining() {
        // Make sure the recording file still exists. If not, then stop recording.
        if (mHiddenFile != null && !mHiddenFile.exists()) {
            // The names are cleared before stopRecording so that save returns at its null check
            // instead of renaming a file that no longer exists.
            mHiddenFileName = null;
            mUnHiddenFileName = null;
            mHiddenFile = null;
            stopRecording();
            return;
        }

        // A value of zero or below means a limit has been reached. Only the file-size and
        // disk-space limits stop the recording; any other limit code returns and lets recording
        // continue.
        long t = mRemainingTimeCalculator.timeRemaining();
        if (t <= 0) {
            int limit = mRemainingTimeCalculator.currentLowerLimit();
            int resId;
            switch (limit) {
            case RemainingTimeCalculator.FILE_SIZE_LIMIT:
                resId = R.string.max_length_reached;
                break;
            case RemainingTimeCalculator.DISK_SPACE_LIMIT:
                resId = R.string.storage_is_full;
                break;
            default:
                return;
            }
            stopRecording();

            // With a client bound, the user is told by a UI refresh and a toast; otherwise a
            // notification carries the message.
            if (mBound) {
                notifyUi();
                Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
            } else {
                showStatusBarNotification(resId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        Debug.o(new Exception());

        // A partial wake lock keeps the CPU running during recording or resume while the screen is
        // off; acquireWakeLock and releaseWakeLock guard against double acquire or release.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mDir = mPrefs.getString(KEY_DIR, DEFAULT_DIR_NAME);
        mRemainingTimeCalculator = new RemainingTimeCalculator();

        IntentFilter commandFilter = new IntentFilter(ACTION_STOP_RECORDING);
        commandFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, commandFilter);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file: data URI, so the filter must declare that scheme or
        // it would not match them.
        iFilter.addDataScheme("file");
        registerReceiver(mSDcardMountEventReceiver, iFilter);

        // The listener is removed again in cleanUp; the receivers are unregistered separately in
        // onDestroy.
        mTM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        Intent service = new Intent(this, ShortcutService.class);
        startService(service);
    }

    /**
     * A RECORD_SOUND_ACTION intent starts a recording, with an optional byte limit taken from
     * EXTRA_MAX_BYTES. The stop action ends it. A null intent, as after a sticky restart, does
     * nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.o(new Exception(), "intent = " + intent + ", flags = " + flags +
                ", startId = " + startId);
        if (intent != null
                && MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(intent.getAction())) {
            if (intent.hasExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES)) {
                mMaxSize = intent.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, -1);
                
                Debug.o(new Exception(), "mMaxSize = " + mMaxSize);
            }

            startRecording();
        } else if (intent != null
                && RecorderManager.ACTION_STOP_RECORD.equals(intent.getAction())) {
            stopRecording();
        }

        // START_STICKY asks the system to recreate the service after it is killed; the resulting
        // null intent is ignored above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Debug.o(new Exception());
        
        // This must run before cleanUp, because cleanUp only releases the MediaRecorder, while
        // stopRecording also renames and registers the file.
        stopRecording();
        hideStatusBarNotification();
        cleanUp();
        
        unregisterReceiver(mReceiver);
        unregisterReceiver(mSDcardMountEventReceiver);
        
        super.onDestroy();
    }

    private void acquireWakeLock() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            Debug.o(TAG, "Recorder acquire wake lock");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            Debug.o(TAG, "Recorder release wake lock");
            mWakeLock.release();
        }
    }

    /**
     * Releases the player, the recorder and the wake lock, then stops call-state callbacks.
     * Setting mWakeLock to null makes later acquire and release calls do nothing.
     */
    private void cleanUp() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        if (mTM != null) {
            mTM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.o(new Exception());
        mBound = true;
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        // Returning true makes the system call onRebind on the next bind, which is the only way
        // mBound becomes true again after an unbind.
        return true;
    }
    
    @Override
    public void onRebind(Intent intent) {
        Debug.o(new Exception());
        mBound = true;
    }

    /**
     * Renames the hidden file to its visible name and then registers it in MediaStore. Without
     * both names it does nothing. If the rename fails it also does nothing, which happens when the
     * hidden file was already renamed by an earlier stop.
     */
    private void save() {
        if (mHiddenFileName == null || mUnHiddenFileName == null) {
            return;
        }
        File newSample = new File(mUnHiddenFileName);
        // Rename comes first so that the MediaStore row points at the visible path and the file's
        // real size.
        if (!mHiddenFile.renameTo(newSample)) {
            return;
        }

        //remove already existed
        String where = " _data = ? ";

        String[] selectionArgs = new String[] {
            mUnHiddenFileName    
        };
        
        try {
           // Removes any existing row with the same path so that re-saving over a file does not
           // leave duplicate MediaStore entries.
           int id = getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where,
                   selectionArgs);
           
           Debug.o(new Exception(), "delete alread existed id = " + id);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.access_database_failed, Toast.LENGTH_SHORT).show();
        }

        try {
            String path = newSample.getAbsolutePath();
            Resources resources = getResources();
            ContentValues values = new ContentValues();
            long current = System.currentTimeMillis();
            long modDate = newSample.lastModified();

            Date date = new Date(current);
            SimpleDateFormat formatter = new SimpleDateFormat(
                resources.getString(R.string.audio_db_title_format));
            String title = formatter.format(date);
            // Display name is the last path part, for example "/sdcard/MagicRecorder/amr/x.amr"
            // becomes "x.amr".
            String fileName = makeFileName(mUnHiddenFileName);
 
            values.put(MediaStore.Audio.Media.IS_MUSIC, "1");
            values.put(MediaStore.Audio.Media.ARTIST, "");
            values.put(MediaStore.Audio.Media.ALBUM, DEFAULT_DIR_NAME);
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Audio.Media.DATA, path);
            // MediaStore dates are in seconds, so the ms values are divided by 1000, for example
            // 1700000123456 becomes 1700000123.
            values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (modDate / 1000));
            // MIME type follows the backend used: AMR for the MediaRecorder effect and MPEG for
            // the three MagicRecorder effects. Any other effect leaves it unset.
            switch (mAudioEffect) {
                case RecorderManager.AUDIO_EFFECT_NATURE:
                    values.put(MediaStore.Audio.Media.MIME_TYPE, MIME_TYPE_AMR);
                    break;
                case RecorderManager.AUDIO_EFFECT_TOMCAT:
                case RecorderManager.AUDIO_EFFECT_JACK:
                case RecorderManager.AUDIO_EFFECT_ROSE:
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                    break;
                default:
                    break;
            }
            
            values.put(MediaStore.Audio.Media.DURATION, "" + mRecordTime);
            values.put(MediaStore.Audio.Media.SIZE, "" + newSample.length());
            
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            try {
                mUri = getContentResolver().insert(uri, values);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            
            Debug.o(new Exception(), "values = " + values + "\n" + "result = " + mUri);
            // Asks the media scanner to process the inserted row so that other apps see the new
            // sample.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri);
            
            sendBroadcast(intent);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
  
    }

    /**
     * Returns the part after the last slash. A slash at index 0 is not treated as a separator, so
     * "/a.amr" is returned unchanged and "a.amr" with no slash is returned as is.
     */
    private String makeFileName(String unHiddenFileName) {
        String fileName = unHiddenFileName;
        
        int index = unHiddenFileName.lastIndexOf("/");
        if (index > 0) {
            fileName = unHiddenFileName.substring(index + 1);
        }
        
        return fileName;
    }
    
    /**
     * True only when mUri is set and a MediaStore query on it returns at least one row; a null
     * cursor counts as missing. The cursor is closed before the count is used.
     */
    private boolean isAvailableSample() {
        Debug.o(new Exception(), "mUri = " + mUri);
        if (mUri == null) {
            return false;
        }

        Cursor c = getContentResolver().query(mUri, null, null, null, null);
        if (c != null) {
            int count = c.getCount();
            c.close();

            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the MediaRecorder backend is asked, so during MagicRecorder (MP3) recording or when
     * idle the result is 0. Any exception is also reported as 0.
     */
    private int getMaxAmplitude() {
        int maxAmplitude = 0;
        
        if (mMediaRecorder != null) {
           try {
               maxAmplitude = mMediaRecorder.getMaxAmplitude();
           } catch (Exception e) {
               e.printStackTrace();
           }
        }
        
        return maxAmplitude;
    }

    /**
     * While recording or paused recording, this is the timer value; while playing or paused
     * playing, it is the player position. In IDLE_STATE it is 0.
     */
    private long getProgress() {
        long progress = 0;
        
        if (mState == RECORDING_STATE || mState == PAUSE_RECORDER_STATE) {
            progress = mProgress;
        } else if (mState == PLAYING_STATE || mState == PAUSE_STATE) {
            progress = getPosition();
        }
    
        return progress;
    }

    private int getState() {
        return mState;
    }

    private Uri getUri() {
        return mUri;
    }

    /**
     * Whole seconds, truncated; for example, 10999 ms gives 10.
     */
    private int getSampleLength() {
        return (int) (mRecordTime / 1000);
    }

    /**
     * Without a player, this falls back to the stored recording length in ms.
     */
    private long getDuration() {
        if (mMediaPlayer == null) {
            Debug.o(new Exception());
            return mRecordTime;
        }

        return mMediaPlayer.getDuration();
    }

    private long getPosition() {
        if (mMediaPlayer == null) {
            Debug.o(new Exception());
            return 0;
        }

        return mMediaPlayer.getCurrentPosition();
    }

    private void setState(int state) {
        mState = state;
    }

    /**
     * appStyle is only logged; the one effect is to make sure a MediaRecorder exists.
     */
    private void setAppStyle(int appStyle) {
        Debug.o(new Exception(), "style = " + appStyle);

        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
    }

    /**
     * This and the following binder setters create the MediaRecorder on demand and forward the
     * value to it, so callers must use MediaRecorder's required order: source, then output format,
     * then encoder, then output file.
     */
    private void setAudioEncoder(int encoder) {
        Debug.o(new Exception(), "encoder = " + encoder);
        
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mMediaRecorder.setAudioEncoder(encoder);
    }

    private void setAudioSource(int source) {
        Debug.o(new Exception(), "source = " + source);
        
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mMediaRecorder.setAudioSource(source);
    }

    /**
     * Besides configuring the recorder, this records the hidden and visible names that save needs
     * later. For example, "/s/r/.take.amr" gives "/s/r/take.amr".
     */
    private void setOutputFile(String path) {
        Debug.o(new Exception(), "path = " + path);

        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mHiddenFileName = path;
        String unHiddenPath = null;
        int index = path.lastIndexOf("/");
        // A slash at index 0 or no slash at all keeps the path unchanged, so only a dot in a file
        // name after a directory is stripped.
        if (index > 0) {
            String fileName = path.substring(index + 1);
            if (fileName.startsWith(".")) {
                unHiddenPath = path.substring(0, index + 1) + fileName.substring(1);
            } else {
                unHiddenPath = path;
            }
        } else {
            unHiddenPath = path;
        }
        mUnHiddenFileName = unHiddenPath;

        Debug.o(new Exception(), "mUnHiddenFileName = " + mUnHiddenFileName);
        mHiddenFile = new File(path);
        mMediaRecorder.setOutputFile(path);
    }

    private void setOutputFormat(int format) {
        Debug.o(new Exception(), "format = " + format);

        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mMediaRecorder.setOutputFormat(format);
    }
    
    private void setMaxSize(long maxSize) {
        mMaxSize = maxSize;
    }

    private void seekTo(int msec) {
        if (mMediaPlayer == null) {
            Debug.o(new Exception());
            return;
        }

        mMediaPlayer.seekTo(msec);
    }

    /**
     * Restarts an already prepared player, as after pause. It does nothing until startPlayback has
     * created mMediaPlayer. Any failure releases the player, so playback must then start again
     * from startPlayback.
     */
    private void play() {
        if (mMediaPlayer == null) {
            Debug.o(new Exception());
            return;
        }

        try {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            mMediaPlayer.start();
            // Restarts the tick loop that pause removed. During playback, progress is read from
            // the player position, not from mProgress.
            mHandler.postDelayed(mTimer, TIMER_INTERVAL);
            showStatusBarNotification(R.string.playing);
            notifyRotationStart();
            setState(PLAYING_STATE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Pauses the player when there is one and handles an active MediaRecorder, then always drops
     * audio focus and the wake lock.
     */
    private void pause() {
        Debug.o(new Exception());

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                mHandler.removeCallbacks(mTimer);

                // State is set before hideStatusBarNotification, which leaves foreground only for
                // idle or paused states.
                setState(PAUSE_STATE);
                hideStatusBarNotification();
                notifyRotationStop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (mMediaRecorder != null) {
            if ("CMCC".equals("CMCC")) {
                // operator build: recording is stopped and saved instead of paused
                stopRecording();
            } else {
                try {
                    Toast.makeText(this, R.string.pause_recording, Toast.LENGTH_SHORT).show();
                    mProgress = SystemClock.elapsedRealtime() - mBeginning;
                    mHandler.removeCallbacks(mTimer);
                    
                    setState(PAUSE_RECORDER_STATE);
                    hideStatusBarNotification();
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
    
        mAudioManager.abandonAudioFocus(this);
        releaseWakeLock();
    }

    /**
     * Only works with a MediaRecorder present. mBeginning is shifted back by the frozen progress
     * so the clock continues. For example, progress 4000 resumed at 100000 gives mBeginning 96000,
     * and the next tick at 100500 reads 4500.
     */
    private void resume() {
        if (mMediaRecorder != null) {
            try {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                
                acquireWakeLock();
                Toast.makeText(this, R.string.resume_recording, Toast.LENGTH_SHORT).show();
                mBeginning = SystemClock.elapsedRealtime() - mProgress;
                mHandler.postDelayed(mTimer, TIMER_INTERVAL);
                showStatusBarNotification(R.string.recording);
                setState(RECORDING_STATE);
            } catch (Exception e) {
                e.printStackTrace();
                releaseWakeLock();
            }
        }
    }

    /**
     * Stops and saves any recording, stops playback and forgets mUri, so afterwards
     * isAvailableSample returns false.
     */
    private void reset() {
        stopRecording();
        stopPlayback();
        mUri = null;
    }

    /**
     * Runs the checks (call state, storage mounted, free space, writable root), picks the backend
     * and folder from the effect preference, writes to a hidden temp file, starts the backend and
     * the timer, then applies any pending size limit. Each failed check shows a toast and returns
     * without starting.
     */
    private void startRecording() {
        mAudioEffect = mPrefs.getInt(RecorderManager.KEY_AUDIO_EFFECT, RecorderManager.AUDIO_EFFECT_DEFAULT);
        
        Debug.o(new Exception(), "mAudioEffect : " + mAudioEffect);
        
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        //check call state again
        int state = mTM.getCallState();
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            Toast.makeText(this, R.string.recording_unsupported, Toast.LENGTH_LONG)
                .show();
            return;
        }

        // The calculator is reset before diskSpaceAvailable so that its state from the previous
        // take does not affect this check.
        mRemainingTimeCalculator.reset();
        String state2 = Environment.getExternalStorageState();

        if (!state2.equals(Environment.MEDIA_MOUNTED)) {
            String  message = getResources().getString(R.string.insert_sd_card);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        } else if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
            String  message = getResources().getString(R.string.storage_is_full);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        String extention = ".xxx";

        // NATURE records AMR-WB through MediaRecorder. TOMCAT, JACK and ROSE record MP3 through
        // MagicRecorder. Other values keep the previous mFormat and the ".xxx" extension.
        switch (mAudioEffect) {
            case RecorderManager.AUDIO_EFFECT_NATURE: {
            	if (mMediaRecorder == null) {
            		mMediaRecorder = new MediaRecorder();
            	}
                mFormat = AUDIO_FORMAT_AMR;
                extention = ".amr";
                break;
            }
            case RecorderManager.AUDIO_EFFECT_TOMCAT:
            case RecorderManager.AUDIO_EFFECT_JACK:
            case RecorderManager.AUDIO_EFFECT_ROSE: {
            	if (mMagicRecorder == null) {
            		mMagicRecorder = new MagicRecorder();
            	}
                mFormat = AUDIO_FORMAT_MP3;
                extention = ".mp3";
                break;
            }
            default:
                break;
        }

        Debug.o(new Exception(), "extention = "
                + extention + ", mMimeType = " + mMimeType);

        File sampleDir = Environment.getExternalStorageDirectory();

        if (sampleDir.canWrite()) {
            // A folder preference already under external storage is used as an absolute path;
            // otherwise it is taken as relative. For example, "MagicRecorder" becomes
            // <storage>/MagicRecorder.
            if (mDir.startsWith(sampleDir.toString())) {
                sampleDir = new File(mDir);
            } else {
                sampleDir = new File(sampleDir, mDir);
            }

            if (!sampleDir.exists()) {
                // mkdir creates one level only, so the base folder is created before the
                // per-format subfolder below.
                sampleDir.mkdir();
            }
            
            // Only NATURE gets an "amr" subfolder and only TOMCAT gets an "mp3" subfolder; JACK
            // and ROSE write straight into the base folder.
            switch (mAudioEffect) {
                case RecorderManager.AUDIO_EFFECT_NATURE: {
                    sampleDir = new File(sampleDir, AUDIO_FORMAT_AMR);
                    if (!sampleDir.exists()) {
                        sampleDir.mkdir();
                    }
                    
                    break;
                }
                case RecorderManager.AUDIO_EFFECT_TOMCAT: {
                    sampleDir = new File(sampleDir, AUDIO_FORMAT_MP3);
                    if (!sampleDir.exists()) {
                        sampleDir.mkdir();
                    }
                    
                    break;
                }
                default:
                    break;
            }
        } else {
            Toast.makeText(this, R.string.cannot_write_sdcard, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        String fileName = RecorderManager.makeTempFileName();

        try {
            // A leading dot hides the file while it is being written. save later renames it to the
            // name without the dot, for example ".N.amr" becomes "N.amr".
            mHiddenFile = new File(sampleDir, "." + fileName + extention);
            mHiddenFileName = mHiddenFile.getAbsolutePath();
            mUnHiddenFileName = sampleDir.getAbsolutePath() + "/" + fileName + extention;
            
            Debug.o(new Exception(), "mHiddenFile : " + mHiddenFile);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        
        if (AUDIO_FORMAT_AMR.equals(mFormat)) {
            // The bit rate lets the calculator convert free bytes into remaining seconds for this
            // format.
            mRemainingTimeCalculator.setBitRate(BITRATE_AMR);

            try {
                mMediaRecorder.setAudioSamplingRate(SAMPLINGRATE_AMR_WB);
                // MediaRecorder requires the source before the output format, the format before
                // the encoder, and the output file before prepare. A wrong order throws
                // IllegalStateException, which is only logged here.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                mMediaRecorder.setOutputFile(mHiddenFile.getAbsolutePath());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (AUDIO_FORMAT_3GPP.equals(mFormat)) {
            mRemainingTimeCalculator.setBitRate(BITRATE_3GPP);
        
            try {
                mMediaRecorder.setAudioSamplingRate(SAMPLINGRATE_AMR_WB);
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                mMediaRecorder.setOutputFile(mHiddenFile.getAbsolutePath());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (AUDIO_FORMAT_MP3.equals(mFormat)) {
            mRemainingTimeCalculator.setBitRate(BITRATE_MP3);
            // MagicRecorder gets fresh profiles and an output stream to the hidden file before
            // open. If the file cannot be created, startRecording returns before any state change.
            mMagicRecorder.setRecordProfile(new RecordProfile());
            mMagicRecorder.setEncodeProfile(new EncodeProfile());
            try {
                mMagicRecorder.setFileOutputStream(new FileOutputStream(mHiddenFile));
                mMagicRecorder.open();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // This is reached when the effect matched none of the cases and mFormat was never set.
            throw new IllegalArgumentException("Invalid output file type requested");
        }

        try {
        	  acquireWakeLock();
        	  switch (mAudioEffect) {
        	  	case RecorderManager.AUDIO_EFFECT_NATURE: {
                    mMediaRecorder.setOnErrorListener(this);
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
        	  	    
        	  	    break;
        	  	}
        	  	case RecorderManager.AUDIO_EFFECT_TOMCAT:
        	  	case RecorderManager.AUDIO_EFFECT_JACK:
        	  	case RecorderManager.AUDIO_EFFECT_ROSE: {
        	  		mMagicRecorder.startRecording();
        	  		
        	  		break;
        	  	}
                default:
                    break;
        	  }
        	  
              // Counters are cleared and RECORDING_STATE is set before the notification, so
              // getSampleName shows the new file name.
              mProgress = 0;
              mRecordTime = 0;
              setState(RECORDING_STATE);
        
              mBeginning = SystemClock.elapsedRealtime();
              mHandler.postDelayed(mTimer, TIMER_INTERVAL);
              showStatusBarNotification(R.string.recording);
              notifyRotationStart();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            
            Toast.makeText(this, R.string.mediarecorder_start_failed, Toast.LENGTH_LONG).show();
            
            releaseWakeLock();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            
            releaseWakeLock();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            
            Toast.makeText(this, R.string.mediarecorder_start_failed, Toast.LENGTH_LONG).show();

            releaseWakeLock();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            
            releaseWakeLock();
            return;
        }

        // The limit is tied to the hidden file and is cleared, so an EXTRA_MAX_BYTES value applies
        // to exactly one recording.
        if (mMaxSize != -1) {
            mRemainingTimeCalculator.setFileSizeLimit(mHiddenFile, mMaxSize);
            mMaxSize = -1;
        }
    }

    private void notifyRotationStart() {
        Intent intent = new Intent(RecorderManager.ACTION_ROTATION_START);
        sendBroadcast(intent);
    }

    private void notifyRotationStop() {
        Intent intent = new Intent(RecorderManager.ACTION_ROTATION_STOP);
        sendBroadcast(intent);
    }

    /**
     * Stops whichever backend mAudioEffect selected, then fixes the length, stops the timer, saves
     * the file and clears the notification, rotation and shortcut. Several event handlers call it
     * when nothing is recording; save then returns early because the hidden name is missing or its
     * rename fails.
     */
    private void stopRecording() {
        Debug.o(new Exception());

        try {
            switch (mAudioEffect) {
                case RecorderManager.AUDIO_EFFECT_NATURE: {
                    if (mMediaRecorder != null) {
                        try {
                            mMediaRecorder.stop();
                        } catch (RuntimeException e) {
                            // fails when no audio has come yet
                            e.printStackTrace();
                        }
                        // The recorder is reset and released even when stop threw, so the next
                        // startRecording creates a fresh MediaRecorder.
                        mMediaRecorder.reset();
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    }
                    
                    break;
                }
                case RecorderManager.AUDIO_EFFECT_TOMCAT:
                case RecorderManager.AUDIO_EFFECT_JACK:
                case RecorderManager.AUDIO_EFFECT_ROSE: {
                    if (mMagicRecorder != null) {
                    	mMagicRecorder.stopRecording();
                    }
                    
                    break;
                }
                default:
                    break;
            }

            // Takes the last tick value minus one interval; for example, mProgress 10500 gives
            // mRecordTime 10000 ms.
            mRecordTime = mProgress - TIMER_INTERVAL;
            mHandler.removeCallbacks(mTimer);
            // IDLE_STATE must be set before save and hideStatusBarNotification, because the
            // notification is removed only in idle or paused states.
            setState(IDLE_STATE);
            save();
            hideStatusBarNotification();
            notifyRotationStop();
            hideShortcut();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        
        mAudioManager.abandonAudioFocus(this);
        releaseWakeLock();

        // The MagicRecorder is closed and dropped outside the try block, so it goes away even when
        // the stop steps above throw.
        if (mMagicRecorder != null) {
        	mMagicRecorder.close();
        	mMagicRecorder = null;
        }
    }

    /**
     * Builds a new MediaPlayer on mUri, prepares it synchronously and starts it. mRecordTime then
     * holds the real duration from the player.
     */
    private void startPlayback() {
        Debug.o(new Exception());

        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, mUri);

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mRecordTime = mMediaPlayer.getDuration();
            mHandler.postDelayed(mTimer, TIMER_INTERVAL);
            showStatusBarNotification(R.string.playing);
            setState(PLAYING_STATE);
            
            notifyRotationStart();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(this, R.string.mediaplayer_open_failed, Toast.LENGTH_LONG).show();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(this, R.string.mediaplayer_start_failed, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Audio focus is dropped only when a player existed; with no player the call does nothing.
     */
    private void stopPlayback() {
        Debug.o(new Exception());
        
        if (mMediaPlayer != null) {
            try {
                // The inner catch lets reset and release still run when stop fails because the
                // player is in its error state.
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // fails in the error state
                    e.printStackTrace();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mHandler.removeCallbacks(mTimer);
                setState(IDLE_STATE);
                hideStatusBarNotification();
                notifyRotationStop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mAudioManager.abandonAudioFocus(this);
        }
    }
    
    private void setDataSource(String uri) {
        mUri = Uri.parse(uri);
    }

    /**
     * Only false has an effect, and it hides the notification only in idle or paused states; true
     * does nothing.
     */
    private void setStatusBarNotification(boolean flag) {
        if (!flag) {
            hideStatusBarNotification();
        }
    }

    private String getHiddenFileName() {
        return mHiddenFileName;
    }

    private String getUnHiddenFileName() {
        return mUnHiddenFileName;
    }

    /**
     * Text shown as the notification and sample title: the file name while recording, a prompt
     * while paused, the MediaStore name of a sample that still exists, and otherwise a default
     * prompt.
     */
    private String getSampleName() {
        String name = null;
        if (mState == RECORDING_STATE) {
            name = makeFileName(mUnHiddenFileName);
        } else if (mState == PAUSE_RECORDER_STATE) {
            name = getString(R.string.stop_or_resume_recording);
        } else if (isAvailableSample()) {
            name = RecorderManager.makeFileName(this, mUri);
        } else {
            name = getString(R.string.record_your_message);
        }
        
        return name;
    }

    /*
     * stop music active/playing
     */
    private void stopAudioPlayback() {
        Intent iPause = new Intent(MUSIC_SERVICECMD);
        iPause.putExtra(CMDNAME, CMDPAUSE);
        sendBroadcast(iPause);
    }
    
    private void notifyUi() {
        Intent intent = new Intent(ACTION_UPDATE_UI);
        sendBroadcast(intent);
    }

    /**
     * The content and title depend on mState through getSampleName, so callers set state before or
     * after this as they want the text to read.
     */
    private void showStatusBarNotification(int resId) {
        Intent intent = new Intent(this, RecorderActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        String name = getSampleName();
        String summary = getResources().getString(resId);
        
        Notification n = new Notification();
        // An ongoing event cannot be swiped away, and startForeground keeps the service in the
        // foreground while the notification shows.
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        n.icon = R.drawable.stat_notify_recorder;
        n.when = 0;
        n.setLatestEventInfo(getApplicationContext(), summary, name, contentIntent);
        startForeground(STATUS_BAR_NOTIFICATION, n);
    }

    private void hideStatusBarNotification() {
        Debug.o(new Exception(), "mState = " + mState);
        
        // Recording and playing states keep the foreground notification; callers therefore change
        // state first and then call this.
        if (mState == IDLE_STATE || mState == PAUSE_STATE || mState == PAUSE_RECORDER_STATE) {
            stopForeground(true);
        }
    }

    /**
     * Prefers the MediaStore name and then the last part of the visible path; "<unknown>" is
     * returned when neither exists.
     */
    private String getFileName() {
        String name = null;
        if (mUri != null) {
            name = RecorderManager.makeFileName(this, mUri);
        } else if (mUnHiddenFileName != null) {
            name = mUnHiddenFileName;
            int index = mUnHiddenFileName.lastIndexOf("/");
            if (index > 0) {
                name = mUnHiddenFileName.substring(index + 1);
            }
        } else {
            name = "<unknown>";
        }
        
        return name;
    }

    private void showShortcut() {
        Intent intent = new Intent(RecorderManager.ACTION_SHORTCUT_SHOW);
        sendBroadcast(intent);
    }

    private void hideShortcut() {
        Intent intent = new Intent(RecorderManager.ACTION_SHORTCUT_HIDE);
        sendBroadcast(intent);
    }

    /**
     * Called when playback ends normally. The player is released and the state set to idle before
     * hiding the notification. If no client is bound, the service stops itself.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Debug.o(new Exception());

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            setState(IDLE_STATE);
            hideStatusBarNotification();
            notifyRotationStop();
            hideShortcut();

            if (mBound) {
                notifyUi();
            } else {
                stopSelf();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Debug.o(new Exception(), "focusChange = " + focusChange);
        
        // Only a permanent focus loss pauses; transient losses and focus gains are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pause();
            notifyUi();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Debug.o(new Exception(), "what = " + what + ", extra = " + extra);

        stopPlayback();
        notifyUi();

        // Returning true tells MediaPlayer that the error was handled, so onCompletion is not
        // called afterwards.
        return true;
    }
    
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Debug.o(new Exception(), "what = " + what + ", extra = " + extra);
 
        // Recorder errors end the take through the normal stop path, so whatever was written is
        // still renamed and registered.
        stopRecording();
        notifyUi();
    }
    
    /**
     * Binder interface for clients; every method forwards unchanged to the private method of the
     * same name on this service.
     */
    private final IRecorderService.Stub mBinder = new IRecorderService.Stub() {
            @Override
            public int getMaxAmplitude() {
                return RecorderService.this.getMaxAmplitude();
            }

            @Override
            public long getProgress() {
                return RecorderService.this.getProgress();
            }

            @Override
            public int getState() {
                return RecorderService.this.getState();
            }

            @Override
            public Uri getUri() {
                return RecorderService.this.getUri();
            }

            @Override
            public int getSampleLength() {
                return RecorderService.this.getSampleLength();
            }

            @Override
            public long getDuration() {
                return RecorderService.this.getDuration();
            }

            @Override
            public long getPosition() {
                return RecorderService.this.getPosition();
            }

            @Override
            public void setState(int state) {
                RecorderService.this.setState(state);
            }

            @Override
            public void setAppStyle(int appStyle) {
                RecorderService.this.setAppStyle(appStyle);
            }

            @Override
            public void setAudioEncoder(int encoder) {
                RecorderService.this.setAudioEncoder(encoder);
            }

            @Override
            public void setAudioSource(int source) {
                RecorderService.this.setAudioSource(source);
            }

            @Override
            public void setOutputFile(String path) {
                RecorderService.this.setOutputFile(path);
            }

            @Override
            public void setOutputFormat(int format) {
                RecorderService.this.setOutputFormat(format);
            }
            
            @Override
            public void setDataSource(String uri) {
                RecorderService.this.setDataSource(uri);
            }
            
            @Override
            public void setMaxSize(long maxSize) {
                RecorderService.this.setMaxSize(maxSize);
            }

            @Override
            public void startRecording() {
                RecorderService.this.startRecording();
            }

            @Override
            public void stopRecording() {
                RecorderService.this.stopRecording();
            }

            @Override
            public void startPlayback() {
                RecorderService.this.startPlayback();
            }

            @Override
            public void stopPlayback() {
                RecorderService.this.stopPlayback();
            }

            @Override
            public void seekTo(int pos) {
                RecorderService.this.seekTo(pos);
            }

            @Override
            public void play() {
                RecorderService.this.play();
            }

            @Override
            public void pause() {
                RecorderService.this.pause();
            }

            @Override
            public void resume() {
                RecorderService.this.resume();
            }

            @Override
            public void reset() {
                RecorderService.this.reset();
            }

            @Override
            public void setStatusBarNotification(boolean flag) {
                RecorderService.this.setStatusBarNotification(flag);
            }

            @Override
            public String getHiddenFileName() {
                return RecorderService.this.getHiddenFileName();
            }
            
            @Override
            public String getUnHiddenFileName() {
                return RecorderService.this.getUnHiddenFileName();
            }

            @Override
            public String getSampleName() {
                return RecorderService.this.getSampleName();
            }

            @Override
            public boolean isAvailableSample() {
                return RecorderService.this.isAvailableSample();
            }
        };
}
