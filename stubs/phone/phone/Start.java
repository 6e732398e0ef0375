package phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Part of the phone stand-in: starts the app as the launcher does, prints each view with an id
 * (its text, or whether it is enabled) and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Phone.boot();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Phone.launch(launcher).get();
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		print(screen);

		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void print(View view) {
		if (view.getId() > 0x7f000000) {
			String name = view.getResources().getResourceEntryName(view.getId());
			String state = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
					: view.isEnabled() ? "enabled" : "disabled";
			if (view instanceof CompoundButton) {
				state += ((CompoundButton) view).isChecked() ? ", checked" : ", not checked";
			}
			if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
				int image = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
				state += ", shows " + view.getResources().getResourceEntryName(image);
			}
			System.out.println("  " + name + " (" + view.getClass().getSimpleName() + "): " + state);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
