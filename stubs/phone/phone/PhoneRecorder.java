package phone;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Part of the phone stand-in: MediaRecorder writes its output file as a device with a silent
 * microphone would, an AMR-WB file whose frames are all NO_DATA, one byte for every 20 ms.
 */
@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {
	private static final byte NO_DATA_FRAME = 0x7C;
	private static final int TICK_MS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			write(noData(TICK_MS / 20));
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
	}

	private static byte[] noData(int frames) {
		byte[] bytes = new byte[frames];
		Arrays.fill(bytes, NO_DATA_FRAME);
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
