package phone;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Part of the phone stand-in: MediaRecorder writes its output file as a device would, an AMR-WB
 * file that grows by one 6.60 kbit/s frame (18 bytes, payload left zero) every 20 ms. Like a
 * device, stop throws when no audio has come yet.
 */
@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {
	private static final byte FRAME_HEADER = 0x04;
	private static final int FRAME_BYTES = 18;
	private static final int TICK_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean framed;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			write(frames(TICK_MS / 20));
			framed = true;
			handler.postDelayed(this, TICK_MS);
		}
	};

	@Implementation
	@Override
	protected void start() {
		super.start();
		write("#!AMR-WB\n".getBytes());
		handler.postDelayed(tick, TICK_MS);
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		handler.removeCallbacks(tick);
		if (!framed) {
			throw new RuntimeException("stop failed.");
		}
	}

	private static byte[] frames(int count) {
		byte[] bytes = new byte[count * FRAME_BYTES];
		for (int i = 0; i < bytes.length; i += FRAME_BYTES) {
			bytes[i] = FRAME_HEADER;
		}
		return bytes;
	}

	private void write(byte[] bytes) {
		try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
