/*
 * Draws a drawable clipped to a circle in the centre of a square view and, while rotation is on,
 * turns it 5 degrees per step. onDraw builds the round bitmap on first use and keeps it until
 * setRotateDrawable supplies a new drawable. After drawing, onDraw posts the view itself as a
 * Runnable 10 ms later. run then advances mDegree and invalidates only while ifRotate is set,
 * which triggers the next onDraw. startRotate and stopRotate just set that flag and redraw.
 */
package com.cyvonia.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class RotateView extends View implements Runnable {
    private static final String TAG = "RotateView";
    /**
     * Read by run to decide whether the angle advances.
     */
    private boolean ifRotate = false;
    /**
     * Set when a new drawable arrives so the next onDraw rebuilds the cached bitmap.
     */
    private boolean mRotateChanged = false;
    /**
     * Current angle in degrees, kept in 0..355 by run.
     */
    private int mDegree;
    private Bitmap mRotateBitmap;
    private Drawable mRotateDrawable;
    private Matrix mRotateMatrix;

    public RotateView(final Context context) {
        this(context, null);
    }

    public RotateView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRotateMatrix = new Matrix();
        mDegree = 0;
    }

    public void setRotateDrawable(Drawable drawable) {
        // A null or identical drawable is ignored; postInvalidate lets this be called from any
        // thread.
        if (drawable != null && drawable != mRotateDrawable) {
            mRotateDrawable = drawable;
            mRotateChanged = true;
            postInvalidate();
        }
    }

    public void setRotateResource(int resId) {
        Resources r = getContext().getResources();
        Drawable drawable = r.getDrawable(resId);
        setRotateDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides take the smaller spec size, e.g. 400x300 gives 300x300; if that is 0, 300x300
        // is used. Spec modes are not consulted.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (width > height) {
            width = height;
        }

        if (height > width) {
            height = width;
        }

        if (width == 0 || height == 0) {
            width = 300;
            height = 300;
        }

        setMeasuredDimension(width, height);
        
        Debug.o(TAG,"mWidth = " + width + ", mHeight = " + height);
    }

    /**
     * Renders the drawable at its smaller intrinsic side, capped by maxWidth and maxHeight, then
     * copies it through a circle mask. For example, 200x160 intrinsic with caps of 150 gives a
     * 150x150 result.
     */
    private Bitmap drawable2RoundBitmap(Drawable drawable, int maxWidth,
            int maxHeight) {
        Debug.o(TAG,"maxWidth = " + maxWidth + ", maxHeight = " + maxHeight);
        int offsetX = 0;
        int offsetY = 0;

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width > height) {
            width = height;
            offsetX += (width - height) / 2;
        }

        if (height > width) {
            height = width;
            offsetY += (height - width) / 2;
        }

        if (width > maxWidth) {
            width = maxWidth;
            offsetX += (width - maxWidth) / 2;
        }

        if (height > maxHeight) {
            height = maxHeight;
            offsetY += (height - maxHeight) / 2;
        }

        // Opaque drawables use the smaller RGB_565 for the intermediate bitmap; others need
        // ARGB_8888 to keep alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(offsetX, offsetY, width, height);
        Debug.o(TAG,"offsetX = " + offsetX
                + ", offsetY = " + offsetY
                + ", width = " + width
                + ", height = " + height);
        drawable.draw(canvas);

        // Mask the square bitmap with a filled circle to make it round
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final float roundPx = width / 2;

        paint.setAntiAlias(true);
        // The canvas is cleared, a filled circle is drawn, then SRC_IN keeps bitmap pixels only
        // where the circle covers; the circle colour only marks coverage and does not show.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mRotateDrawable != null) {
            if (mRotateBitmap == null || mRotateChanged) {
                // Capped to the view size so the bitmap fits inside it.
                int maxWidth = Math.min(mRotateDrawable.getIntrinsicWidth(),
                        getWidth());
                int maxHeight = Math.min(mRotateDrawable.getIntrinsicWidth(),
                        getHeight());
                mRotateBitmap = drawable2RoundBitmap(mRotateDrawable, maxWidth,
                        maxHeight);
                mRotateChanged = false;
            }

            // Centres the bitmap, e.g. a 150 px view and a 100 px bitmap give an offset of 25.
            int offsetX = (getWidth() - mRotateBitmap.getWidth()) / 2;
            int offsetY = (getHeight() - mRotateBitmap.getHeight()) / 2;
            // Rotates about the view centre so the image spins in place.
            canvas.rotate(mDegree, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(mRotateBitmap, offsetX, offsetY, null);

            // Reposted after every draw while a drawable is set; run decides whether the angle
            // changes.
            postDelayed(this, 10);
        }
    }

    @Override
    public void run() {
        if (ifRotate) {
            // Wraps at a full turn: 355 + 5 = 360 becomes 0.
            mDegree += 5;
            mDegree %= 360;
            postInvalidate();
        }
    }

    public void startRotate() {
        ifRotate = true;
        postInvalidate();
    }

    public void stopRotate() {
        ifRotate = false;
        postInvalidate();
    }
}
