/*
 * Draws a horizontal level bar: a background drawable across the full view width, and a foreground
 * drawable clipped to a width in proportion to the recorder service's maximum amplitude. Each
 * onDraw fetches the amplitude from the service given to setService. With no service, the last
 * stored value is drawn, and reset sets it back to zero.
 */
package com.cyvonia.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;

public class AmplitudeIndicatorView extends View {
	private static final int ANIMATION_INTERVAL = 70;
	private static final int IMAGE_HEIGHT = 20;
	private static final int IMAGE_WIDTH = 400;

	private Drawable mBackground = null;
	private Drawable mForeground = null;
	private int mAmplitude = 0;

	private IRecorderService mService;

	public AmplitudeIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public AmplitudeIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		mBackground = context.getResources().getDrawable(
				R.drawable.ic_wave_bg);
		mForeground = getContext().getResources().getDrawable(
				R.drawable.ic_wave_fg);
		mService = null;
		mAmplitude = 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (mService != null) {
				// If the remote call fails, the previous amplitude stays in place for this frame.
				mAmplitude = mService.getMaxAmplitude();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mBackground.setBounds(0, 0, getWidth(), IMAGE_HEIGHT);
		mBackground.draw(canvas);

		mForeground.setBounds(0, 0, getWidth(), IMAGE_HEIGHT);
		// The foreground is clipped to width × amplitude / 32768, which treats the amplitude as a
		// 16-bit magnitude. For a 400-pixel view and an amplitude of 16384 the bar shows 200
		// pixels, and an amplitude of 0 hides it.
		canvas.clipRect(0, 0, getWidth() * mAmplitude / (1<<15), IMAGE_HEIGHT);
		mForeground.draw(canvas);

		// redraw indicator if is recording
		try {
			if (mService != null && mService.getState() == RecorderService.RECORDING_STATE) {
				// Each draw schedules the next one 70 ms later while the service is recording.
				// Otherwise redraws stop until update, reset or setService invalidates again.
				postInvalidateDelayed(ANIMATION_INTERVAL);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

	}

	public void setService(IRecorderService service) {
		mService = service;
		invalidate();
	}

	public void update() {
		invalidate();
	}

	public void reset() {
		mAmplitude = 0;
		invalidate();
	}
}
