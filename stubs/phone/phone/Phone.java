package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the phone's part in running the app, which Robolectric does not play: it mounts
 * external storage, registers the media provider stand-in, gives MediaPlayer each recording's
 * duration from its media row, creates the app's services when they are started or bound and
 * hands them their intents (through PhoneContext and PhoneService), ends them when they are
 * stopped and unbound, and starts activities from intents as the manifest resolves them.
 */
public class Phone {
	private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private static final Map<ComponentName, IBinder> binders = new HashMap<>();
	private static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();
	private static final Set<ComponentName> started = new HashSet<>();
	private static final Set<ComponentName> rebind = new HashSet<>();
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private static int startId;

	public static void boot() {
		services.clear();
		binders.clear();
		connections.clear();
		started.clear();
		rebind.clear();
		activities.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
	}

	/** The running instance of an app service, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(new ComponentName(app(), cls));
		return c == null ? null : cls.cast(c.get());
	}

	/**
	 * Starts the activity the intent resolves to. An instance already in the stack takes the intent
	 * in onNewIntent when the intent clears the top or the activity is singleTop and on top.
	 */
	public static ActivityController<? extends Activity> launch(Intent intent) {
		ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
		int top = activities.size() - 1;
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		for (int i = top; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			boolean singleTop = i == top && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
			if (c.get().getClass().getName().equals(info.name) && (clearTop || singleTop)) {
				while (activities.size() > i + 1) {
					activities.remove(activities.size() - 1).pause().stop().destroy();
				}
				if (i == top) {
					c.pause();
				} else {
					c.restart();
				}
				return c.newIntent(intent).resume();
			}
		}
		ActivityController<? extends Activity> previous = top < 0 ? null : activities.get(top);
		if (previous != null) {
			previous.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				load(info.name).asSubclass(Activity.class), intent).setup();
		if (previous != null) {
			previous.stop();
		}
		activities.add(c);
		return c;
	}

	static ComponentName startService(Intent intent) {
		ComponentName cn = intent.getComponent();
		post(() -> {
			started.add(cn);
			controller(cn, intent).withIntent(intent).startCommand(0, ++startId);
		});
		return cn;
	}

	static boolean stopService(ComponentName cn) {
		post(() -> {
			started.remove(cn);
			endIfUnused(cn);
		});
		return services.containsKey(cn);
	}

	static void bindService(Intent intent, ServiceConnection connection) {
		ComponentName cn = intent.getComponent();
		post(() -> {
			Service service = controller(cn, intent).get();
			IBinder binder = binders.get(cn);
			if (binder == null) {
				binder = service.onBind(intent);
				binders.put(cn, binder);
			} else if (rebind.remove(cn)) {
				service.onRebind(intent);
			}
			connections.put(connection, cn);
			connection.onServiceConnected(cn, binder);
		});
	}

	static void unbindService(ServiceConnection connection) {
		post(() -> {
			ComponentName cn = connections.remove(connection);
			if (cn != null && !connections.containsValue(cn)) {
				if (services.get(cn).get().onUnbind(new Intent().setComponent(cn))) {
					rebind.add(cn);
				}
				endIfUnused(cn);
			}
		});
	}

	private static void endIfUnused(ComponentName cn) {
		if (services.containsKey(cn) && !started.contains(cn) && !connections.containsValue(cn)) {
			services.remove(cn).destroy();
			binders.remove(cn);
			rebind.remove(cn);
		}
	}

	private static ServiceController<? extends Service> controller(ComponentName cn, Intent intent) {
		ServiceController<? extends Service> c = services.get(cn);
		if (c == null) {
			// Put first: create() idles the main looper, which may run a bind to the same service.
			c = Robolectric.buildService(load(cn.getClassName()).asSubclass(Service.class), intent);
			services.put(cn, c);
			c.create();
		}
		return c;
	}

	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		try (Cursor c = app().getContentResolver().query(table, new String[] { "_id", "duration" },
				null, null, null)) {
			while (c.moveToNext()) {
				Uri row = ContentUris.withAppendedId(table, c.getLong(0));
				if (DataSource.toDataSource(app(), row).equals(source)) {
					return new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0);
				}
			}
		}
		return null;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
