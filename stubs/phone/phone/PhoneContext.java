package phone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the phone stand-in: a context's service calls for the app's own services go to Phone,
 * which runs the services, instead of only being recorded.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneContext extends ShadowContextImpl {
	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		return intent.getComponent() == null ? super.startService(intent) : Phone.startService(intent);
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent) {
		return intent.getComponent() == null ? super.stopService(intent) : Phone.stopService(intent.getComponent());
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		if (intent.getComponent() == null) {
			return super.bindService(intent, connection, flags);
		}
		Phone.bindService(intent, connection);
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		Phone.unbindService(connection);
	}
}
