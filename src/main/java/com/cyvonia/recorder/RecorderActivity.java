/*
 * Runs a tape-recorder style screen for the bound RecorderService through its IRecorderService
 * interface. Each button handler reads the service state, calls the matching service method, then
 * calls updateUi, which redraws the buttons, indicator light, spinning wheels and digit clocks
 * from the reported state. A single Handler runnable, mTimer, re-runs refreshNow every
 * TIMER_INTERVAL while the service is recording, playing or paused in playback, so the clocks and
 * the blinking light follow progress; the lifecycle methods and the button handlers start and
 * cancel that chain. When launched with ACTION_GET_CONTENT, the activity resets the service on
 * connect, and after a stop it returns the recording URI as its result and finishes. Shared
 * preferences hold the chosen audio effect and the point rules that gate the second effect behind
 * the app wall.
 */
package com.cyvonia.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.appwall.GdtAppwall;

import java.io.File;

public class RecorderActivity extends Activity implements View.OnClickListener, ServiceConnection, RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener {
	private static final String TAG = "SoundRecorder";

	private static final String ANY_ANY = "*/*";
	/**
	 * MIME type that share() puts on the ACTION_SEND intent.
	 */
	private static final String AUDIO_ANY = "audio/*";
	private static final String AUDIO_3GPP = "audio/3gpp";
	private static final String AUDIO_AMR = "audio/amr";
	
	private static final int BITRATE_3GPP= 5900;
	private static final int BITRATE_AMR = 5900;
	
	private static final int ANIMATION_INTERVAL = 70;
	/**
	 * Delay in milliseconds between refreshNow ticks. At 500 the light changes twice per second
	 * while recording, which gives one full on-off cycle per second.
	 */
	private static final int TIMER_INTERVAL = 500;
    
    private static final int NO_ERROR = 0;
    private static final int SDCARD_ACCESS_ERROR = 1;
    private static final int INTERNAL_ERROR = 2;
    private static final int IN_CALL_RECORD_ERROR = 3;
    
    /**
     * The only message handled by mHandler's handleMessage.
     */
    private static final int MSG_SHOW_AD_BANNER = 1;
    
    /**
     * Delay in milliseconds between seek steps while a seek button is held. With DELTA at 3000,
     * holding a button moves about 12,000 ms of audio per second of holding.
     */
    private static final long REPEAT_INTERVAL = 250;
    
    /**
     * Item positions in R.array.menu_items, as passed to the dialog onClick as which. Only
     * positions 0 to 2 do anything there.
     */
    private static final int MENU_ITEM_MEDIA_SHARE = 0;
    private static final int MENU_ITEM_ALL_APP = 1;
    private static final int MENU_ITEM_TOP_APP = 2;
    private static final int MENU_ITEM_TOP_GAME = 3;
    private static final int MENU_ITEM_CHECK_UPDATE = 4;
    
    private String mMimeType = AUDIO_AMR;
    
    /**
     * Set in onCreate for ACTION_GET_CONTENT. While it is true, the service is reset on connect,
     * the list button stays disabled, and a stop that succeeds replies a result and finishes.
     */
    private boolean mExitAfterStop = false;
    /**
     * Flipped by each lightBlink call to alternate between the on and off light images.
     */
    private boolean mLightBlinkFlag = false;
    private int mLastState = RecorderService.IDLE_STATE;
    /**
     * Byte limit taken from EXTRA_MAX_BYTES, or -1 for no limit. record() passes it to the service
     * once and then sets it back to -1, so only the next recording gets the limit.
     */
    private long mMaxFileSize = -1;

    /**
     * Binder proxy set in onServiceConnected and cleared in onServiceDisconnected. It stays null
     * until the connection callback arrives, which is after onCreate, onStart and onResume on
     * first launch.
     */
    private IRecorderService mService;
    
    private AmplitudeIndicatorView mAmplitude;
    
    /**
     * Wheel images that updateUi spins clockwise during playback and anticlockwise during
     * recording.
     */
    private ImageView mLargeWheel;
    private ImageView mMediumWheel;
    private ImageView mLeftWheel;
    private ImageView mRightWheel;
    
    /**
     * Large digit images show hours and minutes, and medium ones show seconds, of the current
     * progress; updateProgressTimer fills them.
     */
    private TextView mSampleName;
    private ImageView mIndicator;
    private ImageView mHLeftLarge;
    private ImageView mHRightLarge;
    private ImageView mMLeftLarge;
    private ImageView mMRightLarge;
    private ImageView mSLeftMedium;
    private ImageView mSRightMedium;
    
    /**
     * Small digit images for the hours, minutes and seconds of the total duration, filled by
     * updateDurationTimer.
     */
    private ImageView mHLeftSmall;
    private ImageView mHRightSmall;
    private ImageView mMLeftSmall;
    private ImageView mMRightSmall;
    private ImageView mSLeftSmall;
    private ImageView mSRightSmall;
    
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private ImageButton mRecordButton;
    private ImageButton mPauseRecord;
    private ImageButton mListButton;
    private ImageButton mMoreButton;
    
    private ImageButton mRewindButton;
    private ImageButton mForwardButton;
    
    /**
     * Holds the nature and tomcat radio buttons that select mAudioEffect.
     */
    private RadioGroup mGroup;
    
    /**
     * Reloaded by each rotate start, so every wheel gets its own animation instance.
     */
    private Animation mAnimation1;
    private Animation mAnimation2;
    private Animation mAnimation3;
    private Animation mAnimation4;
    
    private GdtAppwall appWall;
    private SharedPreferences mPreferences;
    
    private LinearLayout adLayout;
    
    /**
     * 0 for the nature button and 1 for the tomcat button. Persisted under audioEffect on every
     * checked change.
     */
    private int mAudioEffect;
    /**
     * Point threshold, 90 by default, that mAdPoints must reach to unlock effect 1.
     */
    private int mFeaturePoints;
    /**
     * Read from the adPoint key with a default of 0. This class only reads it, and only in
     * onCreate.
     */
    private int mAdPoints;
    /**
     * Once true, effect 1 stays unlocked, because onCheckedChanged persists it under
     * featureEnable.
     */
    private boolean mFeatureEnable;
    /**
     * Holds disable or enbale as stored under adSwitch. With the feature locked, any value other
     * than disable makes effect 1 depend on points.
     */
    private String mAdEnable;

	/**
	 * Broadcast actions sent to show or hide a shortcut. This class only sends them.
	 */
	private static final String ACTION_SHORTCUT_SHOW = "com.cyvonia.recorder.ACTION_SHORTCUT_SHOW";
	private static final String ACTION_SHORTCUT_HIDE = "com.cyvonia.recorder.ACTION_SHORTCUT_HIDE";

	/**
	 * Broadcast action that makes mReceiver refresh the UI and, in GET_CONTENT mode, reply the
	 * result.
	 */
	private static final String ACTION_UPDATE_UI = "com.android.soundrecorder.UPDATE_UI";

	/**
	 * Seek step in milliseconds used by both fastForward and fastRewind.
	 */
	private static final long DELTA = 3000;
    
    /**
     * Main-thread Handler that runs mTimer, the seek runnables and the ad banner message, so every
     * UI update it triggers happens on the UI thread.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_AD_BANNER:
					// Removing pending copies before re-sending keeps at most one
					// MSG_SHOW_AD_BANNER queued, with the next one due 10,000 ms later.
					mHandler.removeMessages(MSG_SHOW_AD_BANNER);
					mHandler.sendEmptyMessageDelayed(MSG_SHOW_AD_BANNER, 10000);
					break;
			}
		}
	};
    
    /**
     * Registered only between onStart and onStop, so update broadcasts sent while the activity is
     * stopped are not acted on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            Debug.o(new Exception(), "action = " + action);
			if(ACTION_UPDATE_UI.equals(action)) {
				// updateUi redraws from the service state first. replyResult then returns the URI
				// and finishes, but only in GET_CONTENT mode with a bound service.
				updateUi();
				replyResult();
			}
		}
	};
	
	/**
	 * Asks for the shortcut only while playing or recording. hideShortcut in onStart removes it
	 * again when the activity returns.
	 */
	private void showShortcut() {
		// Without a bound service the state is unknown, so no shortcut is offered.
		if(mService != null) {
			try {
				int state = mService.getState();
				Debug.o(new Exception(), "state = " + state);
				if(state == RecorderService.PLAYING_STATE || state == RecorderService.RECORDING_STATE) {
					Intent intent = new Intent(ACTION_SHORTCUT_SHOW);
					sendBroadcast(intent);
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sent every time onStart runs, whether or not a shortcut was shown before.
	 */
	private void hideShortcut() {
		Intent intent = new Intent(ACTION_SHORTCUT_HIDE);
		sendBroadcast(intent);
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.o(new Exception());
        
		// While this activity is in front, the volume keys adjust STREAM_MUSIC.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_recorder);
        
        // Initializes the app wall library before the menu or the points dialog can call
        // GdtAppwall.showAppwall.
        GdtAppwall.init(this, "YOUR_APP_ID", "YOUR_POSITION_ID");

        // Missing keys fall back to effect 0, a threshold of 90, 0 points, a locked feature and an
        // ad switch of disable.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAudioEffect = mPreferences.getInt("audioEffect", 0);
        mFeaturePoints = mPreferences.getInt("featurePoints", 90);
        mAdPoints = mPreferences.getInt("adPoint", 0);
        mFeatureEnable = mPreferences.getBoolean("featureEnable", false);
        mAdEnable = mPreferences.getString("adSwitch", "disable");

		// The timeout flag records that the switch below has already run, so adSwitch is changed
		// by this code at most once.
		boolean timeout = mPreferences.getBoolean("timeout", false);
		long now = System.currentTimeMillis();
		Time time = new Time();
		time.set(now);
		Debug.o(new Exception(), "now : " + time);

		// Time.set takes second, minute, hour, day of month, month counted from zero, and year.
		// This fixed moment is the cut-off for the ad switch.
		time.set(0, 0, 0, 12, 10, 2014);
		Debug.o(new Exception(), "adTime : " + time);
		// Runs only the first time the current time is past the cut-off. It stores enbale under
		// adSwitch and sets timeout, each with its own commit.
		if(!timeout && now > time.toMillis(true)) {
			mAdEnable = "enbale";
			mPreferences.edit().putString("adSwitch", mAdEnable).commit();
			mPreferences.edit().putBoolean("timeout", true).commit();
		}
        
        mAdEnable.equals("enbale");
        
        // Starts and binds the service. onServiceConnected is delivered later on the main thread,
        // so mService stays null for the rest of onCreate.
        bindService();
        // The connection callback uses mAmplitude and the buttons, so the views are set up here
        // before it can arrive.
        initView();
        
        Intent intent = getIntent();
        String action = intent.getAction();
        // A GET_CONTENT caller expects a recording back. Any byte limit is kept for the next
        // record(), and mExitAfterStop makes the activity reply and finish after stopping.
        if(Intent.ACTION_GET_CONTENT.equals(action)) {
        	if(intent.hasExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES)) {
        		// getLongExtra returns the -1 default if the extra holds no long, and -1 means no
        		// limit.
        		mMaxFileSize = intent.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, -1);
        		Debug.o(new Exception(), "The request max file size is : " + mMaxFileSize);
        	}
        	mExitAfterStop = true;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Debug.o(new Exception());

		// Removes any shortcut that onStop offered, now that the activity is visible again.
		hideShortcut();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_UI);
		// Balanced by unregisterReceiver in onStop.
		registerReceiver(mReceiver, filter);
        
        // Skipped when the binding has not connected yet, as on the first start after onCreate.
        if(mService != null) {
	    	try {
	    		int state = mService.getState();
	            Debug.o(new Exception(), "state = " + state);
				// Paused playback whose sample the service no longer reports as available is reset
				// to idle, so play and seek act on nothing stale.
				if(state == RecorderService.PAUSE_STATE) {
	    			if(!mService.isAvailableSample()) {
	    				mService.reset();
	    				mLastState = RecorderService.IDLE_STATE;
	    			}
	    		}
	    		// A paused recording is reset when the hidden file the service names no longer
	    		// exists on disk. A null name skips the check and leaves the state as it is.
	    		if(state == RecorderService.PAUSE_RECORDER_STATE) {
	    			String file = mService.getHiddenFileName();
	    			Debug.o(new Exception(), "file = " + file);
	    			if(file != null) {
	    				File f = new File(file);
		    			if(!f.exists()) {
		    				mService.reset();
		    				mLastState = RecorderService.IDLE_STATE;
		    			}
	    			}
	    		}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Debug.o(new Exception());

		// Runs before the notification change below and needs a bound service to read the state.
		showShortcut();
        
        if(mService != null) {
	    	try {
	    		// Turns the status bar notification on while the screen is hidden. updateUi turns
	    		// it off again on the next refresh.
	    		mService.setStatusBarNotification(true);
	    		// Records the state at stop time. onStart sets it to idle when it resets the
	    		// service.
	    		mLastState = mService.getState();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
        }
        
		// Must match the registration in onStart, because unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mReceiver);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Debug.o(new Exception(), "intent = " + intent);
    	if(intent != null) {
    		String action = intent.getAction();
    		// A VIEW intent delivered to the running instance plays the given URI. Needs a bound
    		// service and a non-null data URI; otherwise the intent is ignored.
    		if(Intent.ACTION_VIEW.equals(action) && mService != null) {
    			Uri data = intent.getData();
    			if(data != null) {
    				// Stops current playback or recording first, so the service returns to idle
    				// before the new data source is set.
    				stop();
    				
    				try {
						mService.setDataSource(data.toString());
						// play() starts playback only if the service reports idle at this point.
						play();
					} catch (RemoteException ex) {
						ex.printStackTrace();
					}
    			}
    		}
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Debug.o(new Exception());
        
        // Starts the refresh chain. refreshNow ends it at once unless the service is recording,
        // playing or paused in playback.
        mHandler.post(mTimer);
        
        updateUi();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Debug.o(new Exception());
        
        if(mService != null) {
	    	try {
	    		mService.getState();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
        }
        
        // Stops the refresh chain while the activity is not in the foreground. onResume posts it
        // again.
        mHandler.removeCallbacks(mTimer);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.o(new Exception());
        
        // Besides unbinding, this also stops the service when it is idle.
        unbindService();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recorder, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids not listed here fall through, and the method still reports the item as handled.
		switch(item.getItemId()) {
			case R.id.media_share:
				share();
				break;
				
			case R.id.all_app:
				GdtAppwall.showAppwall();
				break;
				
			case R.id.top_app:
				// The all_app and top_app items both open the same app wall.
				GdtAppwall.showAppwall();
				break;
				
			default:
				break;
		}
		return true;
    }
    private void initView() {
    	// Views are looked up once here, and the fields are used unchecked everywhere after, so
    	// the layout must contain every id.
    	mAmplitude = (AmplitudeIndicatorView)findViewById(R.id.amplitude);
    	
    	mHLeftLarge = (ImageView) findViewById(R.id.L_H_0);
    	mHRightLarge = (ImageView) findViewById(R.id.L_H_1);
    	mMLeftLarge = (ImageView) findViewById(R.id.L_M_0);
    	mMRightLarge = (ImageView) findViewById(R.id.L_M_1);
    	mSLeftMedium = (ImageView) findViewById(R.id.M_S_0);
    	mSRightMedium = (ImageView) findViewById(R.id.M_S_1);
    	
    	mHLeftSmall = (ImageView) findViewById(R.id.S_H_0);
    	mHRightSmall = (ImageView) findViewById(R.id.S_H_1);
    	mMLeftSmall = (ImageView) findViewById(R.id.S_M_0);
    	mMRightSmall = (ImageView) findViewById(R.id.S_M_1);
    	mSLeftSmall = (ImageView) findViewById(R.id.S_S_0);
    	mSRightSmall = (ImageView) findViewById(R.id.S_S_1);
    	
    	mLargeWheel = (ImageView) findViewById(R.id.large_wheel);
    	mMediumWheel = (ImageView) findViewById(R.id.medium_wheel);
    	mLeftWheel = (ImageView) findViewById(R.id.left_wheel);
    	mRightWheel = (ImageView) findViewById(R.id.right_wheel);
    	
    	mIndicator = (ImageView) findViewById(R.id.light);
    	mSampleName = (TextView) findViewById(R.id.name);
    	mPlayButton = (ImageButton) findViewById(R.id.play);
    	mPauseButton = (ImageButton) findViewById(R.id.pause);
    	mStopButton = (ImageButton) findViewById(R.id.stop);
    	mRecordButton = (ImageButton) findViewById(R.id.record);
    	mPauseRecord = (ImageButton) findViewById(R.id.pause);
    	mListButton = (ImageButton) findViewById(R.id.list);
    	mMoreButton = (ImageButton) findViewById(R.id.more);
    	
    	mForwardButton = (ImageButton) findViewById(R.id.forward);
    	mRewindButton = (ImageButton) findViewById(R.id.rewind);
    	
    	mGroup = (RadioGroup) findViewById(R.id.audio_effect);
    	
    	// Each button routes to onClick(View), which dispatches on the view id.
    	mPlayButton.setOnClickListener(this);
    	mPauseButton.setOnClickListener(this);
    	mStopButton.setOnClickListener(this);
    	mRecordButton.setOnClickListener(this);
    	mPauseRecord.setOnClickListener(this);
    	mListButton.setOnClickListener(this);
    	mMoreButton.setOnClickListener(this);
    	
    	mForwardButton.setOnClickListener(this);
    	mRewindButton.setOnClickListener(this);
    	
    	// Checked changes go to onCheckedChanged, which applies the point rules before storing the
    	// effect.
    	mGroup.setOnCheckedChangeListener(this);
    	
    	// The seek buttons also get the touch listener, which repeats the seek while a button is
    	// held; onClick adds one step on release.
    	mForwardButton.setOnTouchListener(mOnTouchListener);
    	mRewindButton.setOnTouchListener(mOnTouchListener);
    }
    
    /**
     * Single tick of the timer chain. Pending ticks are removed first so at most one chain runs.
     * Recording, playing and paused playback re-post a tick every TIMER_INTERVAL, and any other
     * state ends the chain by returning before the re-post. If the service is not bound, nothing is
     * re-posted either.
     */
    private void refreshNow() {
		mHandler.removeCallbacks(mTimer);
		if(mService != null) {
	    	try {
	    		int state = mService.getState();
	    		switch(state) {
	    			case RecorderService.PLAYING_STATE:
	    			case RecorderService.PAUSE_STATE:
	    				updateProgressTimer();
	    				break;
	    				
	    			case RecorderService.RECORDING_STATE:
	    				updateProgressTimer();		    	
	    				lightBlink();
	    				break;
	    				
	    			default:
	    				// no periodic refresh in other states
	    				return;
	    		}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			// Reached after a RemoteException as well as for the three refreshing states, so a
			// failed state read keeps the chain going.
			mHandler.postDelayed(mTimer, TIMER_INTERVAL);
		}
    }

    /**
     * Called once per tick while recording. With TIMER_INTERVAL at 500, the image changes every
     * half second.
     */
    private void lightBlink() {
    	mLightBlinkFlag = !mLightBlinkFlag;
    	if(mLightBlinkFlag) {
    		mIndicator.setImageResource(R.drawable.ic_light_on);
    	} else {
    		mIndicator.setImageResource(R.drawable.ic_light_off);
    	}
    }
    
	private void updateProgressTimer() {
		if(mService != null) {
			try {
				// Splits progress in milliseconds into hours, minutes and seconds. For example,
				// 3,725,000 gives hours 1, minute 62 % 60 = 2 and second 3725 % 60 = 5, shown as
				// 01 02 05.
				long time = mService.getProgress();
				
	    		int hours = (int) (time / (1000 * 60 * 60));
	    		int minute = (int) (time / (1000 * 60) % 60);
	    		int second = (int) (time / 1000 % 60);
	    		
	    		// Hours are not wrapped. From 100 hours up, the tens digit is 10 or more, and
	    		// makeLargeImageIdForNumber shows it as zero.
	    		int hl = hours / 10;
	    		int resId = makeLargeImageIdForNumber(hl);
	    		mHLeftLarge.setImageResource(resId);
	    		
	    		int hr = hours % 10;
	    		resId = makeLargeImageIdForNumber(hr);
	    		mHRightLarge.setImageResource(resId);
	    		
	    		int ml = minute / 10;
	    		resId = makeLargeImageIdForNumber(ml);
	    		mMLeftLarge.setImageResource(resId);
	    		
	    		int mr = minute % 10;
	    		resId = makeLargeImageIdForNumber(mr);
	    		mMRightLarge.setImageResource(resId);
	    		
	    		// Seconds use the medium digit set, while hours and minutes use the large one.
	    		int sl = second / 10;
	    		resId = makeMediumImageIdForNumber(sl);
	    		mSLeftMedium.setImageResource(resId);
	    		
	    		int sr = second % 10;
	    		resId = makeMediumImageIdForNumber(sr);
	    		mSRightMedium.setImageResource(resId);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void updateDurationTimer() {
		if(mService != null) {
			try {
				// Uses the same split as updateProgressTimer, but for the total duration and with
				// small digits throughout. For example, 59,000 ms shows as 00 00 59.
				long time = mService.getDuration();
				
	    		int hours = (int) (time / (1000 * 60 * 60));
	    		int minute = (int) (time / (1000 * 60) % 60);
	    		int second = (int) (time / 1000 % 60);
	    		
	    		int hl = hours / 10;
	    		int resId = makeSmallImageIdForNumber(hl);
	    		mHLeftSmall.setImageResource(resId);
	    		
	    		int hr = hours % 10;
	    		resId = makeSmallImageIdForNumber(hr);
	    		mHRightSmall.setImageResource(resId);
	    		
	    		int ml = minute / 10;
	    		resId = makeSmallImageIdForNumber(ml);
	    		mMLeftSmall.setImageResource(resId);
	    		
	    		int mr = minute % 10;
	    		resId = makeSmallImageIdForNumber(mr);
	    		mMRightSmall.setImageResource(resId);
	    		
	    		int sl = second / 10;
	    		resId = makeSmallImageIdForNumber(sl);
	    		mSLeftSmall.setImageResource(resId);
	    		
	    		int sr = second % 10;
	    		resId = makeSmallImageIdForNumber(sr);
	    		mSRightSmall.setImageResource(resId);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
    
    /**
     * Maps 0 to 9 to large digit drawables. Any other value, negative ones included, falls back to
     * the zero image.
     */
    private int makeLargeImageIdForNumber(int number) {
    	int imageId = R.drawable.ic_zero_l;
    	switch(number) {
    		case 0:
    			/*nothing*/
    			break;
    			
    		case 1:
    			imageId = R.drawable.ic_one_l;
    			break;
    			
    		case 2:
    			imageId = R.drawable.ic_two_l;
    			break;
    			
    		case 3:
    			imageId = R.drawable.ic_three_l;
    			break;
    			
    		case 4:
    			imageId = R.drawable.ic_four_l;
    			break;
    			
    		case 5:
    			imageId = R.drawable.ic_five_l;
    			break;
    			
    		case 6:
    			imageId = R.drawable.ic_six_l;
    			break;
    			
    		case 7:
    			imageId = R.drawable.ic_seven_l;
    			break;
    			
    		case 8:
    			imageId = R.drawable.ic_eight_l;
    			break;
    			
    		case 9:
    			imageId = R.drawable.ic_nine_l;
    			break;
    			
    		default:
    			break;	
    	}
    	return imageId;
    }
    
    /**
     * Same mapping as the large set, using the medium drawables for the seconds of progress.
     */
    private int makeMediumImageIdForNumber(int number) {
    	int imageId = R.drawable.ic_zero_m;
    	switch(number) {
    		case 0:
    			/*nothing*/
    			break;
    			
    		case 1:
    			imageId = R.drawable.ic_one_m;
    			break;
    			
    		case 2:
    			imageId = R.drawable.ic_two_m;
    			break;
    			
    		case 3:
    			imageId = R.drawable.ic_three_m;
    			break;
    			
    		case 4:
    			imageId = R.drawable.ic_four_m;
    			break;
    			
    		case 5:
    			imageId = R.drawable.ic_five_m;
    			break;
    			
    		case 6:
    			imageId = R.drawable.ic_six_m;
    			break;
    			
    		case 7:
    			imageId = R.drawable.ic_seven_m;
    			break;
    			
    		case 8:
    			imageId = R.drawable.ic_eight_m;
    			break;
    			
    		case 9:
    			imageId = R.drawable.ic_nine_m;
    			break;
    			
    		default:
    			break;	
    	}
    	return imageId;
    }
    
    /**
     * Same mapping again, using the small drawables for the duration clock.
     */
    private int makeSmallImageIdForNumber(int number) {
    	int imageId = R.drawable.ic_zero_s;
    	switch(number) {
    		case 0:
    			/*nothing*/
    			break;
    			
    		case 1:
    			imageId = R.drawable.ic_one_s;
    			break;
    			
    		case 2:
    			imageId = R.drawable.ic_two_s;
    			break;
    			
    		case 3:
    			imageId = R.drawable.ic_three_s;
    			break;
    			
    		case 4:
    			imageId = R.drawable.ic_four_s;
    			break;
    			
    		case 5:
    			imageId = R.drawable.ic_five_s;
    			break;
    			
    		case 6:
    			imageId = R.drawable.ic_six_s;
    			break;
    			
    		case 7:
    			imageId = R.drawable.ic_seven_s;
    			break;
    			
    		case 8:
    			imageId = R.drawable.ic_eight_s;
    			break;
    			
    		case 9:
    			imageId = R.drawable.ic_nine_s;
    			break;
    			
    		default:
    			break;	
    	}
    	return imageId;
    }
    
    /**
     * Sets every button, the light, the name and the wheels from the service state. Recording is
     * stopped with stopRecording, and record() resumes a paused recording. Playing is stopped with
     * stopPlayback, and play() resumes paused playback. Idle splits on whether a sample is
     * available.
     */
    private void updateUi() {
    	if(mService != null) {
	    	// A state of -1 matches no case. If getState throws, the buttons keep their old look,
	    	// but the three updates at the end still run.
	    	int state = -1;
	    	boolean available = false;
	    	String name = "";
	    	try {
	    		state = mService.getState();
	    		available = mService.isAvailableSample();
	    		name = mService.getSampleName();
	    		
	    		// Called on every redraw, which hides the notification that onStop turned on.
	    		mService.setStatusBarNotification(false);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
	    	Debug.o(new Exception(), "state = " + state + ", available = " + available);
	    	switch(state) {
	    		// While recording, only stop is enabled. The wheels spin anticlockwise and the
	    		// light starts on, then refreshNow blinks it each tick.
	    		case RecorderService.RECORDING_STATE:
	    			mRecordButton.setImageResource(R.drawable.ic_record_p);
	    			mRecordButton.setEnabled(false);
	            	mRecordButton.setFocusable(false);
	            	
	            	mStopButton.setImageResource(R.drawable.ic_stop);
	            	mStopButton.setEnabled(true);
	            	mStopButton.setFocusable(true);
	            	
	            	mPlayButton.setImageResource(R.drawable.ic_play);
	            	mPlayButton.setEnabled(false);
	            	mPlayButton.setFocusable(false);
	            	
	            	mRewindButton.setImageResource(R.drawable.ic_rewind);
	            	mRewindButton.setEnabled(false);
	            	mRewindButton.setFocusable(false);
	            	
	            	mForwardButton.setImageResource(R.drawable.ic_forward);
	            	mForwardButton.setEnabled(false);
	            	mForwardButton.setFocusable(false);
	            	
	            	mPauseButton.setImageResource(R.drawable.ic_pause);
	            	mPauseButton.setEnabled(false);
	            	mPauseButton.setFocusable(false);
	            	
	            	mListButton.setImageResource(R.drawable.ic_list_disable);
	            	mListButton.setEnabled(false);
	            	mListButton.setFocusable(false);
	            	
	            	mIndicator.setImageResource(R.drawable.ic_light_on);
	    			mSampleName.setText(name);

					// Each call reloads the animations, so every updateUi while recording restarts
					// the spin from the beginning.
					startAntiClockwiseRotate();
	            	
	            	updateProgressTimer();
	            	updateDurationTimer();

					mStopButton.requestFocus();
	    			break;
	    			
	    		// During playback, record stays enabled. Through record() it stops playback and
	    		// starts a new recording. Play and list are disabled.
	    		case RecorderService.PLAYING_STATE:
	    			mRecordButton.setImageResource(R.drawable.ic_record);
	    			mRecordButton.setEnabled(true);
	            	mRecordButton.setFocusable(true);
	            	
	            	mStopButton.setImageResource(R.drawable.ic_stop);
	            	mStopButton.setEnabled(true);
	            	mStopButton.setFocusable(true);
	            	
	            	mPlayButton.setImageResource(R.drawable.ic_play_p);
	            	mPlayButton.setEnabled(false);
	            	mPlayButton.setFocusable(false);
	            	
	            	mRewindButton.setImageResource(R.drawable.ic_rewind);
	            	mRewindButton.setEnabled(true);
	            	mRewindButton.setFocusable(true);
	            	
	            	mForwardButton.setImageResource(R.drawable.ic_forward);
	            	mForwardButton.setEnabled(true);
	            	mForwardButton.setFocusable(true);
	            	
	            	mPauseButton.setImageResource(R.drawable.ic_pause);
	            	mPauseButton.setEnabled(true);
	            	mPauseButton.setFocusable(true);
	            	
	            	mListButton.setImageResource(R.drawable.ic_list_disable);
	            	mListButton.setEnabled(false);
	            	mListButton.setFocusable(false);
	            	
	            	mIndicator.setImageResource(R.drawable.ic_light_off);
					mSampleName.setText(name);

					startClockwiseRotate();

	            	updateProgressTimer();
	            	updateDurationTimer();

					mRecordButton.requestFocus();
	    			break;
	    			
	    		// In paused playback, play is enabled and resumes through mService.play(). Pause
	    		// is shown pressed and disabled, and the wheels stop.
	    		case RecorderService.PAUSE_STATE:
	    			mRecordButton.setImageResource(R.drawable.ic_record);
	    			mRecordButton.setEnabled(true);
	    			mRecordButton.setFocusable(true);
	    			
	    			mStopButton.setImageResource(R.drawable.ic_stop);
	            	mStopButton.setEnabled(true);
	            	mStopButton.setFocusable(true);
	            	
	            	mPlayButton.setImageResource(R.drawable.ic_play);
	            	mPlayButton.setEnabled(true);
	            	mPlayButton.setFocusable(true);
	            	
	            	mRewindButton.setImageResource(R.drawable.ic_rewind);
	            	mRewindButton.setEnabled(true);
	            	mRewindButton.setFocusable(true);
	            	
	            	mForwardButton.setImageResource(R.drawable.ic_forward);
	            	mForwardButton.setEnabled(true);
	            	mForwardButton.setFocusable(true);
	            	
	            	mPauseButton.setImageResource(R.drawable.ic_pause_p);
	            	mPauseButton.setEnabled(false);
	            	mPauseButton.setFocusable(false);
	            	
	            	mListButton.setImageResource(R.drawable.ic_list);
	            	mListButton.setEnabled(true);
	            	mListButton.setFocusable(true);
	            	
	            	mIndicator.setImageResource(R.drawable.ic_light_off);
					mSampleName.setText(name);

					stopRotate();
	            	
	            	updateProgressTimer();
	            	updateDurationTimer();

					mRecordButton.requestFocus();
	    			break;
	    			
	    		// In a paused recording, record is the only way to continue, through resume(). The
	    		// duration clock is not refreshed in this state.
	    		case RecorderService.PAUSE_RECORDER_STATE:
	    			mRecordButton.setImageResource(R.drawable.ic_record);
	    			mRecordButton.setEnabled(true);
	    			mRecordButton.setFocusable(true);
	    			
	    			mStopButton.setImageResource(R.drawable.ic_stop);
	            	mStopButton.setEnabled(true);
	            	mStopButton.setFocusable(true);
	            	
	            	mPlayButton.setImageResource(R.drawable.ic_play);
	            	mPlayButton.setEnabled(false);
	            	mPlayButton.setFocusable(false);
	            	
	            	mRewindButton.setImageResource(R.drawable.ic_rewind);
	            	mRewindButton.setEnabled(false);
	            	mRewindButton.setFocusable(false);
	            	
	            	mForwardButton.setImageResource(R.drawable.ic_forward);
	            	mForwardButton.setEnabled(false);
	            	mForwardButton.setFocusable(false);
	            	
	            	mPauseButton.setImageResource(R.drawable.ic_pause_p);
	            	mPauseButton.setEnabled(false);
	            	mPauseButton.setFocusable(false);
	            	
	            	mListButton.setImageResource(R.drawable.ic_list);
	            	mListButton.setEnabled(false);
	            	mListButton.setFocusable(false);
	            	
	            	mIndicator.setImageResource(R.drawable.ic_light_off);
					mSampleName.setText(name);

					stopRotate();
	            	updateProgressTimer();

					mStopButton.requestFocus();
	    			break;
	    			
	    		// In idle with a sample, play starts it through startPlayback. Without a sample,
	    		// play is disabled, the wheels are not stopped, and the duration digits keep their
	    		// last values.
	    		case RecorderService.IDLE_STATE:
	    			if(available) {
	    				mRecordButton.setImageResource(R.drawable.ic_record);
	    				mRecordButton.setEnabled(true);
	    				mRecordButton.setFocusable(true);
	    				
	    				mStopButton.setImageResource(R.drawable.ic_stop);
		            	mStopButton.setEnabled(false);
		            	mStopButton.setFocusable(false);
		            	
		            	mPlayButton.setImageResource(R.drawable.ic_play);
		            	mPlayButton.setEnabled(true);
		            	mPlayButton.setFocusable(true);
		            	
		            	mRewindButton.setImageResource(R.drawable.ic_rewind);
		            	mRewindButton.setEnabled(false);
		            	mRewindButton.setFocusable(false);
		            	
		            	mForwardButton.setImageResource(R.drawable.ic_forward);
		            	mForwardButton.setEnabled(false);
		            	mForwardButton.setFocusable(false);
		            	
		            	mPauseButton.setImageResource(R.drawable.ic_pause);
		            	mPauseButton.setEnabled(false);
		            	mPauseButton.setFocusable(false);
		            	
		            	mListButton.setImageResource(R.drawable.ic_list);
		            	mListButton.setEnabled(true);
		            	mListButton.setFocusable(true);
		            	
		            	mIndicator.setImageResource(R.drawable.ic_light_off);
						mSampleName.setText(name);

						stopRotate();
		            	updateProgressTimer();
		            	updateDurationTimer();
		    		} else {
		    			mRecordButton.setImageResource(R.drawable.ic_record);
	    				mRecordButton.setEnabled(true);
	    				mRecordButton.setFocusable(true);
	    				
	            		mStopButton.setImageResource(R.drawable.ic_stop);
		            	mStopButton.setEnabled(false);
		            	mStopButton.setFocusable(false);
		            	
		            	mPlayButton.setImageResource(R.drawable.ic_play);
		            	mPlayButton.setEnabled(false);
		            	mPlayButton.setFocusable(false);
		            	
		            	mRewindButton.setImageResource(R.drawable.ic_rewind);
		            	mRewindButton.setEnabled(false);
		            	mRewindButton.setFocusable(false);
		            	
		            	mForwardButton.setImageResource(R.drawable.ic_forward);
		            	mForwardButton.setEnabled(false);
		            	mForwardButton.setFocusable(false);
		            	
		            	mPauseButton.setImageResource(R.drawable.ic_pause);
		            	mPauseButton.setEnabled(false);
		            	mPauseButton.setFocusable(false);
		            	
		            	mListButton.setImageResource(R.drawable.ic_list);
		            	mListButton.setEnabled(true);
		            	mListButton.setFocusable(true);
		            	
		            	mIndicator.setImageResource(R.drawable.ic_light_off);
						mSampleName.setText(name);

		            	updateProgressTimer();
		    		}

					mRecordButton.requestFocus();
	    			break;
	    	}
	    	
	    	// These run for every state. updateListButton then overrides the list settings made
	    	// above while in GET_CONTENT mode.
	    	updateRadioButton();
    		updateListButton();
	    	updateMeter();
    	}
    }

	private void startClockwiseRotate() {
		Debug.o(new Exception(), "rotate start");
        mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.clockwise);
        mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.clockwise);
        mAnimation3 = AnimationUtils.loadAnimation(this, R.anim.clockwise);
        mAnimation4 = AnimationUtils.loadAnimation(this, R.anim.clockwise);
        
        // A linear interpolator makes every wheel turn at constant speed through each cycle.
        LinearInterpolator interpolator = new LinearInterpolator();
        mAnimation1.setInterpolator(interpolator);
        mAnimation2.setInterpolator(interpolator);
        mAnimation3.setInterpolator(interpolator);
        mAnimation4.setInterpolator(interpolator);
        
        mLargeWheel.startAnimation(mAnimation1);
        mMediumWheel.startAnimation(mAnimation2);
        mLeftWheel.startAnimation(mAnimation3);
        mRightWheel.startAnimation(mAnimation4);
	}

	private void startAntiClockwiseRotate() {
		Debug.o(new Exception(), "rotate start");
		mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.anticlockwise);
		mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.anticlockwise);
		mAnimation3 = AnimationUtils.loadAnimation(this, R.anim.anticlockwise);
		mAnimation4 = AnimationUtils.loadAnimation(this, R.anim.anticlockwise);

		LinearInterpolator interpolator = new LinearInterpolator();
		mAnimation1.setInterpolator(interpolator);
		mAnimation2.setInterpolator(interpolator);
		mAnimation3.setInterpolator(interpolator);
		mAnimation4.setInterpolator(interpolator);

		mLargeWheel.startAnimation(mAnimation1);
		mMediumWheel.startAnimation(mAnimation2);
		mLeftWheel.startAnimation(mAnimation3);
		mRightWheel.startAnimation(mAnimation4);
	}

	private void startForwardRotate() {
		
	}

	private void startRewindRotate() {
		
	}
	
	/**
	 * Used for paused playback, paused recording and idle with a sample. It clears each wheel's
	 * animation rather than playing the reset animation.
	 */
	private void stopRotate() {
		Debug.o(new Exception(), "rotate stop");
		mLargeWheel.setAnimation(null);
    	mMediumWheel.setAnimation(null);
    	mLeftWheel.setAnimation(null);
    	mRightWheel.setAnimation(null);
	}
	
	private void resetRotate() {
		Debug.o(new Exception(), "rotate reset");
		mAnimation1 = AnimationUtils.loadAnimation(this, R.anim.reset_rotate);
		mAnimation2 = AnimationUtils.loadAnimation(this, R.anim.reset_rotate);
		mAnimation3 = AnimationUtils.loadAnimation(this, R.anim.reset_rotate);
		mAnimation4 = AnimationUtils.loadAnimation(this, R.anim.reset_rotate);
		
		LinearInterpolator interpolator = new LinearInterpolator();
		mAnimation1.setInterpolator(interpolator);
		mAnimation2.setInterpolator(interpolator);
		mAnimation3.setInterpolator(interpolator);
		mAnimation4.setInterpolator(interpolator);
		
		mLargeWheel.startAnimation(mAnimation1);
		mMediumWheel.startAnimation(mAnimation2);
		mLeftWheel.startAnimation(mAnimation3);
		mRightWheel.startAnimation(mAnimation4);
	}
	
	/**
	 * Runs after the per-state settings in updateUi, so in GET_CONTENT mode the list stays
	 * disabled whatever the state.
	 */
	private void updateListButton(){
		if(mExitAfterStop) {
			mListButton.setImageResource(R.drawable.ic_list_disable);
			mListButton.setEnabled(false);
        	mListButton.setFocusable(false);
		}
	}
	
	private void updateRadioButton() {
		// Effect 1 falls back to 0 only when the feature is locked and mAdEnable equals enbale
		// exactly.
		if(!mFeatureEnable && mAdEnable.equals("enbale")) {
			mAudioEffect = 0;
		}
		// Values other than 0 and 1 leave the group's selection as it is.
		switch(mAudioEffect) {
			case 0:
				// If the check changes the selection, onCheckedChanged fires, stores the effect
				// and calls back here. The second pass finds the button already checked, so no
				// further event fires.
				RadioButton button = (RadioButton) mGroup.findViewById(R.id.nature);
				button.setChecked(true);
				break;
				
			case 1:
				button = (RadioButton) mGroup.findViewById(R.id.tomcat);
				button.setChecked(true);
				break;
		}
	}
	
    private void updateMeter() {
    	mAmplitude.update();
    }
    
    private void bindService() {
    	Debug.o(new Exception());
        Intent intent = new Intent();
        intent.setClass(this, RecorderService.class);
        // startService comes before binding, so the service keeps running after unbindService
        // until stopService is called.
        startService(intent);
        bindService(intent, this, BIND_AUTO_CREATE);
    }
    
    /**
     * After unbinding, the service is stopped only when it reports the idle state. Any other state
     * leaves it running.
     */
    private void unbindService() {
    	Debug.o(new Exception());
        // A normal unbind does not call onServiceDisconnected, so mService is still set and its
        // state can be read once more below.
        unbindService(this);
        
        if(mService != null) {
	    	try {
				if(mService.getState() == RecorderService.IDLE_STATE) {
					Intent intent = new Intent();
			    	intent.setClass(this, RecorderService.class);
			    	stopService(intent);
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
        }
    }
    
    /**
     * Back key handling by service state. Playing is left alone. Paused playback is
     * stopped, but the key still goes to the default handler. Paused recording is stopped and
     * the key is consumed. In GET_CONTENT mode the other states are stopped, which also replies
     * the result and finishes. Only the first press counts; repeats are ignored.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean handled = false;
    	Debug.o(new Exception(), "keyCode = " + keyCode + ", event = " + event);
    	switch(keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			// Without a bound service, back always goes to the default handler.
    			if(event.getRepeatCount() == 0 && mService != null) {
			    	try {
			    		int state = mService.getState();
			    		if(state != RecorderService.PLAYING_STATE) {
							if (state == RecorderService.PAUSE_STATE) {
								// This calls stopPlayback directly instead of stop(), so neither
								// updateUi nor replyResult runs before the default back handling.
								mService.stopPlayback();
							} else if (state == RecorderService.PAUSE_RECORDER_STATE) {
								stop();
								handled = true;
							} else if(mExitAfterStop) {
								// In GET_CONTENT mode, stop() replies and finishes when something
								// was stopped. From idle it returns early, and back proceeds
								// normally.
								stop();
							}
			    		}
					} catch (RemoteException ex) {
						ex.printStackTrace();
					}
    			}
    			break;
    	}
    	// Only the paused-recording case consumes the key. Every other path passes it to the
    	// default handler.
    	return handled ? handled : super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View button) {
		// performClick can still reach a disabled view, so disabled buttons are filtered here as
		// well.
		if(!button.isEnabled()) {
			return;
		}
		switch(button.getId()) {
			case R.id.play:
				play();
				break;
				
			case R.id.pause:
				pause();
				break;
				
			case R.id.record:
				record();
				break;
				
			case R.id.stop:
				stop();
				break;
				
			case R.id.more:
				showMenu();
				break;
				
			case R.id.list:
				openList();
				break;

			case R.id.forward:
				// Posting with no delay runs one seek step after this click returns. It uses the
				// same runnable instance the touch listener cancels.
				mHandler.postDelayed(mFastForward, 0);
				break;

			case R.id.rewind:
				mHandler.postDelayed(mFastRewind, 0);
				break;
		}
	}

	/**
	 * Kept as a field so that postDelayed and removeCallbacks refer to the same instance.
	 */
	private Runnable mFastForward = new Runnable() {
		@Override
		public void run() {
			fastForward();
		}
	};

	private Runnable mFastRewind = new Runnable() {
		@Override
		public void run() {
			fastRewind();
		}
	};

	private void fastForward() {
		Debug.o(new Exception());
		if (mService != null) {
			try {
				long position = mService.getPosition();
				long duration = mService.getDuration();

				// For position 58,000 and duration 60,000, the step gives 61,000, which is past
				// the end, so playback is stopped instead of seeking.
				position += DELTA;
				if (position >= duration) {
					stop();
				} else {
					mService.seekTo((int)position);
					// Redraws the digits at once. Because refreshNow removes mTimer first, this
					// does not start a second chain.
					mHandler.post(mTimer);
					// Re-posts only while the button still shows as pressed. Releasing the button
					// also removes any pending step through the touch listener.
					if (mForwardButton.isPressed()) {
						mHandler.postDelayed(mFastForward, REPEAT_INTERVAL);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void fastRewind() {
		Debug.o(new Exception());
		if (mService != null) {
			try {
				long position = mService.getPosition();
				mService.getDuration();

				// Steps back and clamps at zero. From 2,000, the step gives -1,000, which becomes
				// 0, and the repeat then stops because the position is 0.
				position -= DELTA;
				if (position <= 0) {
					position = 0;
				}
				mService.seekTo((int)position);
				mHandler.post(mTimer);
				if (mRewindButton.isPressed() && position != 0) {
					mHandler.postDelayed(mFastRewind, REPEAT_INTERVAL);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts playback from idle or continues paused playback. Any other state is ignored
	 * without starting the timer.
	 */
	private void play() {
		if(mService != null) {
			try {
				int state = mService.getState();
				if(state == RecorderService.IDLE_STATE) {
					mService.startPlayback();
				} else if(state == RecorderService.PAUSE_STATE){
					mService.play();
				} else {
					return;
				}
				// The first tick comes after TIMER_INTERVAL. refreshNow then keeps re-posting
				// while the state is playing or paused playback.
				mHandler.postDelayed(mTimer, TIMER_INTERVAL);
				updateUi();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void pause() {
		if(mService != null) {
			try {
				// Calls pause whatever the state. updateUi then shows whichever state the service
				// reports afterwards.
				mService.pause();
				mHandler.removeCallbacks(mTimer);
				updateUi();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void resume() {
		if(mService != null) {
			try {
				// Reached from record() when the recording is paused. It restarts the refresh
				// chain that pause() removed.
				mService.resume();
				mHandler.postDelayed(mTimer, TIMER_INTERVAL);
				updateUi();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void openList() {
		Intent intent = new Intent();
		// Opens RecordingsActivity. updateUi disables the list while recording or playing, and
		// always in GET_CONTENT mode.
		intent.setClass(this, RecordingsActivity.class);
		startActivity(intent);
	}
	
	private void share() {
		try {
			// Reads the current URI from the service. Without one, the record_before_share toast
			// is shown instead of the chooser.
			Uri uri = mService.getUri();
		
			if(uri != null) {
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType(AUDIO_ANY);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent = Intent.createChooser(intent, getString(R.string.share));
				try {
					// Any exception from starting the chooser is caught and only printed.
					startActivity(intent);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.record_before_share, Toast.LENGTH_LONG).show();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	private void showMenu() {
		// The activity is the item listener, so item taps arrive at onClick(DialogInterface, int).
		new AlertDialog.Builder(this).setTitle(R.string.menu).setItems(R.array.menu_items, this).create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position of the item in R.array.menu_items. Positions 1 and 2 both open the
		// app wall, and 3 and 4 do nothing.
		switch(which) {
			case MENU_ITEM_MEDIA_SHARE:
				share();
				break;
				
			case MENU_ITEM_ALL_APP:
				GdtAppwall.showAppwall();
				break;
				
			case MENU_ITEM_TOP_APP:
				GdtAppwall.showAppwall();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Stops playback when playing or paused, and recording when recording or paused. In any other
	 * state it returns early, so the UI is not refreshed and no result is replied.
	 */
	private void stop() {
		if(mService != null) {
	    	try {
	    		int state = mService.getState();
	    		switch(state) {
	    			case RecorderService.PLAYING_STATE:
	    			case RecorderService.PAUSE_STATE:
						mService.stopPlayback();
						break;
	    			
	    			case RecorderService.RECORDING_STATE:
	    			case RecorderService.PAUSE_RECORDER_STATE:
	    				mService.stopRecording();
	    				break;
	    				
	    			default:
	    				return;
	    		}
	    		// Removes any pending tick, so the refresh chain stops right after the stop.
	    		mHandler.removeCallbacks(mTimer);
	    		updateUi();
				// Runs after updateUi. In GET_CONTENT mode it returns the URI and finishes the
				// activity.
				replyResult();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * A paused recording is resumed. Otherwise any playback or recording is stopped
	 * first, then a new recording starts.
	 */
	private void record() {
		if(mService != null) {
			try {
				int state = mService.getState();
				if(state == RecorderService.PAUSE_RECORDER_STATE) {
					// A paused recording continues in the same file through resume() instead of
					// starting a new one.
					resume();
				} else {
					// Stops any playback or recording first. From idle, stop() returns without
					// doing anything.
					stop();
					
					// The limit applies to this recording only. After the reset to -1, later
					// recordings have no limit.
					mService.setMaxSize(mMaxFileSize);
					mMaxFileSize = -1;
					
					mService.startRecording();
					mHandler.postDelayed(mTimer, TIMER_INTERVAL);
					
					updateUi();
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
    
    /**
     * The one runnable for the refresh chain. Every post and removeCallbacks for the clocks uses
     * this instance.
     */
    private Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			refreshNow();
		}
	};

	private void setError(int errorCode) {
	}
	
	/**
	 * Applies only when started with ACTION_GET_CONTENT and bound to the service. The URI is read,
	 * the service is reset, and the activity finishes. A null URI is returned as RESULT_CANCELED,
	 * otherwise RESULT_OK with the URI as data.
	 */
	private void replyResult() {
		// Does nothing outside GET_CONTENT mode or without a bound service, so stop() can call it
		// unconditionally.
		if(!mExitAfterStop || mService == null) {
			return;
		}
		
		try {
			// The URI is read before reset, and the result is built from that saved value.
			Uri uri = mService.getUri();
			mService.reset();
			
			Debug.o(new Exception(), "uri = " + uri);
			if(uri == null) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK, new Intent().setData(uri));
			}
			// Finishing happens on every path, including RESULT_CANCELED when there is no URI.
			finish();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Holding a seek button schedules the first step after REPEAT_INTERVAL on ACTION_DOWN, and
     * each step re-posts while the button is pressed. ACTION_UP removes any pending step, then the
     * click posts one more. A tap shorter than 250 ms therefore gives exactly one step, from
     * onClick.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int id = view.getId();
			if (id == R.id.forward) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHandler.postDelayed(mFastForward, REPEAT_INTERVAL);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.removeCallbacks(mFastForward);
				}
			} else if (id == R.id.rewind) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHandler.postDelayed(mFastRewind, REPEAT_INTERVAL);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.removeCallbacks(mFastRewind);
				}
			}
			// Returning false lets the button handle the event too, so it shows as pressed and
			// onClick still fires on release. fastForward and fastRewind rely on that pressed
			// state.
			return false;
		}
	};

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Debug.o(new Exception(), "name = " + name + ", service = " + service);
		// From here on, the null checks in every other method pass.
		mService = IRecorderService.Stub.asInterface(service);
		
		mAmplitude.setService(mService);
		// Starts the refresh chain now that the state can be read. It ends at once if the service
		// is idle.
		mHandler.post(mTimer);
		
		// In GET_CONTENT mode the service is reset and the tick just posted is removed, so
		// updateUi shows the reset state with no clock running.
		if(mExitAfterStop) {
			try {
				mService.reset();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			mHandler.removeCallbacks(mTimer);
		}
		// Runs on every connect, including reconnects after the service was lost.
		updateUi();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Debug.o(new Exception(), "name = " + name);
		// Every method checks for null before calling the service, except share.
		mService = null;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
			case R.id.nature:
				mAudioEffect = 0;
				break;
				
			case R.id.tomcat:
                // Effect 1 is allowed when the feature is already unlocked, when the switch is
                // disable, or when mAdPoints reaches mFeaturePoints, which unlocks it for good.
                // For example, 100 points against the default 90 unlocks it. With 50, the dialog
                // shows and the previous effect is kept.
                if(mFeatureEnable) {
                    mAudioEffect = 1;
                } else {
                    if(mAdEnable.equals("disable")) {
                        mAudioEffect = 1;
                    } else {
                    	Debug.o(new Exception(), "mAdPoints = " + mAdPoints);
                        if(mAdPoints >= mFeaturePoints) {
                            mAudioEffect = 1;
                            mPreferences.edit().putBoolean("featureEnable", true).commit();
                            mFeatureEnable = true;
                        } else {
                        	showPointsDialog();
                        }
                    }
                }
				break;
		}
		// Saved on every change, including a failed unlock that keeps the old value.
		// updateRadioButton then re-checks the button for that value.
		mPreferences.edit().putInt("audioEffect", mAudioEffect).commit();
		updateRadioButton();
	}
	
	private void showPointsDialog() {
		// OK opens the app wall, and cancel only closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GdtAppwall.showAppwall();
			}
		};
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.point_alert_title)
			.setMessage(R.string.usage_alert)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, null)
			.create()
			.show();
	}
}
