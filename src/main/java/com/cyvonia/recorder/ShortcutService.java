/*
 * Shows a floating, draggable RotateView over other apps and drives it from broadcasts. onCreate
 * prepares the window parameters and view and registers a receiver. The show and hide actions add
 * or remove the view, tracked by isShowing, and the rotation actions start or stop the spin and
 * set isRecording. Dragging the view moves its window, a confirmed single tap opens
 * RecorderActivity, and onDestroy unregisters the receiver and removes the view.
 */
package com.cyvonia.recorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ShortcutService extends Service implements View.OnTouchListener {
	/**
	 * Mirrors the last rotation broadcast received.
	 */
	private boolean isRecording = false;
	/**
	 * Guards addView and removeView, since the window manager rejects adding a view twice or
	 * removing one that is not attached.
	 */
	private boolean isShowing = false;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	/**
	 * Last raw touch point in screen coordinates, with a fixed 25 px subtracted from y.
	 */
	private float x;
	private float y;
	/**
	 * Touch point inside the view at ACTION_DOWN; it is subtracted so the same spot of the view
	 * stays under the finger while dragging.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
    private GestureDetector mGestureDetector = null;
	private RotateView mView;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Debug.o(new Exception(),"action = " + action);
            if (action.equals(RecorderManager.ACTION_ROTATION_START)){
                startRotate();
                isRecording = true;
            }else if(action.equals(RecorderManager.ACTION_ROTATION_STOP)){
                stopRotate();
                isRecording = false;
            }else if(action.equals(RecorderManager.ACTION_SHORTCUT_SHOW)){
                showShortcut();
            }else if(action.equals(RecorderManager.ACTION_SHORTCUT_HIDE)){
                hideShortcut();
            }
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
        Debug.o(new Exception());
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();

		// TYPE_PHONE draws above other apps; NOT_FOCUSABLE leaves key input to the windows behind,
		// and KEEP_SCREEN_ON holds while it is shown.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Top-left gravity makes x and y absolute offsets from the screen corner, which
		// updateWindowPosition relies on.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	
		wmParams.x = 0;
		wmParams.y = 0;
	
		wmParams.format = PixelFormat.RGBA_8888;
		mView = new RotateView(this);
		mView.setRotateResource(R.drawable.ic_wheel_m);
		
		// Fixed 150x150 px window; RotateView's onMeasure keeps its content square inside it.
		wmParams.width = 150;
		wmParams.height = 150;
		
		mView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this, mGestureListener);
		
		// Registered here and unregistered in onDestroy.
		IntentFilter f = new IntentFilter();
		f.addAction(RecorderManager.ACTION_ROTATION_START);
		f.addAction(RecorderManager.ACTION_ROTATION_STOP);
		f.addAction(RecorderManager.ACTION_SHORTCUT_SHOW);
		f.addAction(RecorderManager.ACTION_SHORTCUT_HIDE);
		registerReceiver(mReceiver, f);
	
	}
	
    private void startRotate(){
        if (mView != null){
            mView.startRotate();
        }
    }
    
    private void stopRotate(){
        if (mView != null){
            mView.stopRotate();
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is controlled only through broadcasts.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.o(new Exception(),"flags = " + flags + ", startId = " + startId);
		// Not recreated by the system after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Debug.o(new Exception());
		unregisterReceiver(mReceiver);
		// Removes the floating view only if it is still shown.
		hideShortcut();
	}
	
	private void showShortcut(){
		if (!isShowing){
			wm.addView(mView, wmParams);
			isShowing = true;
		}
	}
	
	private void hideShortcut(){
		if (isShowing){
			wm.removeView(mView);
			isShowing = false;
		}
	}
	
	private void startRecording(){
        // Asks RecorderService to record using the standard record-sound action.
        Intent i = new Intent(this, RecorderService.class);
        i.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        startService(i);
	}
	
	private void stopRecording(){
        // Asks RecorderService to stop, with the app's own stop action.
        Intent i = new Intent(this, RecorderService.class);
        i.setAction(RecorderManager.ACTION_STOP_RECORD);
        startService(i);
	}
	
	private void updateWindowPosition() {
		// Window corner is the raw finger point minus the grip point, e.g. finger at (400, 575)
		// after the y shift, gripping at (30, 40), puts the window at (370, 535).
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		try {
			// Caught so a late update after the view is removed does not stop the service.
			wm.updateViewLayout(mView, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY() - 25;  //25是系统状态栏的高度
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        	    //获取相对View的坐标，即以此View左上角为原点
        	    mTouchStartX =  event.getX();
        	    mTouchStartY =  event.getY();
        	    break;
        	case MotionEvent.ACTION_MOVE:
        	    // Small moves are ignored: offsets of 6 and 8 px give a distance of exactly 10,
        	    // which is not above 10, so the window stays put.
        	    float dx = Math.abs(mTouchStartX-event.getX());
        	    float dy = Math.abs(mTouchStartY-event.getY());
        		float distance = FloatMath.sqrt(dx * dx + dy * dy);
        		if (distance > 10f) {
        			updateWindowPosition();
        		}
        	    break;
        	case MotionEvent.ACTION_UP:
        	    mTouchStartX = 0;
        	    mTouchStartY = 0;
        	    break;
        }

		// Drag handling above runs for every event first; the gesture detector then sees the same
		// event, and its result is returned.
		return mGestureDetector.onTouchEvent(event);
    }
    
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            Debug.o(new Exception(), "MotionEvent : " + e);
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Debug.o(new Exception(), "MotionEvent : " + e);
            Intent i = new Intent(ShortcutService.this, RecorderActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
            // existing RecorderActivity in that task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed and do nothing; onSingleTapConfirmed is not called for
            // them.
            return true;
        }
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };
}
