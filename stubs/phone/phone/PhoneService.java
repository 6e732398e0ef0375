package phone;

import android.app.Service;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/** Part of the phone stand-in: a service that stops itself is ended by Phone. */
@Implements(Service.class)
public class PhoneService extends ShadowService {
	@RealObject
	private Service service;

	@Implementation
	@Override
	protected void stopSelf() {
		super.stopSelf();
		Phone.stopService(new ComponentName(service, service.getClass()));
	}
}
