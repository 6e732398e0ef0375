package phone;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the phone stand-in: managed dialogs are made as Android makes them, through
 * onCreateDialog(int, Bundle) and onPrepareDialog, which Robolectric's own shadow skips.
 */
@Implements(Activity.class)
public class PhoneActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return Shadow.directlyOn(activity, Activity.class, "showDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
	}
}
