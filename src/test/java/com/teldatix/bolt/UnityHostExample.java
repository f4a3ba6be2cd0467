/*
 * Drives MainActivity under Robolectric from a script of calls and prints what each call sets off.
 * run binds the billing service and launches the activity. Then, for each script line, it
 * dispatches through call and reports a running vibration. It lets settle drain the main looper,
 * started services and AsyncTask threads, and prints new "Unity" log lines and a newly posted
 * notification. printed and shown carry over between lines, so each message and notification is
 * reported once.
 */
package com.teldatix.bolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingService;
import com.skplanet.dodo.ReceiptVerifyServer;
import com.teldatix.bolt.common.KakaoManager;
import com.teldatix.bolt.push.GCMManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part for MainActivity. Android launches the activity; then, as the game's
 * scripts would, it makes each call of the file named by -Dcalls (a line: the method's name, then its
 * arguments, tab-separated; "\n" in an argument is a line break). It prints every Unity message, each
 * vibration and each notification posted. Run by name (see README); plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Same string as GCMRegistrar.ACTION_RECEIVE, so a receiver declared for GCM messages takes
	 * this broadcast as a push.
	 */
	static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Test
	public void run() throws Exception {
		// Without -Dcalls, Paths.get gets null and the run fails with a NullPointerException
		// before anything starts.
		List<String> calls = Files.readAllLines(Paths.get(System.getProperty("calls")));
		// Registered before launch, so a bindService made while the activity starts already finds
		// the store.
		bindStore(new PlayBillingService(RuntimeEnvironment.getApplication()));
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		GCMManager.getInstance().addListener(registered -> System.out.println("  push registration status: " + registered));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Count of Unity messages already printed; unityMessages returns every message since
		// launch, so printing resumes from here.
		int printed = 0;
		// Last notification printed, compared by identity: one posted again under id 0 is a new
		// object and is printed again.
		Notification shown = null;
		for (String line : calls) {
			// Blank lines and lines starting with # are skipped as script comments.
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			// The replace comes before the split, so a line holding the name A, a tab, x\ny, a tab
			// and 5 gives ["A", x + line break + y, "5"]; a tab can never sit inside an argument.
			String[] parts = line.replace("\\n", "\n").split("\t");
			call(activity, parts);
			// Read before settle runs the looper on, so it shows the state the call itself left.
			if (shadowOf(vibrator).isVibrating()) System.out.println("  vibrates " + shadowOf(vibrator).getMilliseconds() + " ms");
			settle();
			List<String> messages = unityMessages();
			for (; printed < messages.size(); printed++) System.out.println("  Unity " + messages.get(printed));
			// Only the notification with id 0 and no tag is watched; others go unprinted.
			Notification latest = shadowOf(notifications).getNotification(0);
			if (latest != null && latest != shown) {
				shown = latest;
				System.out.println("  notification: " + latest.extras.getString(Notification.EXTRA_TITLE) + ": " + latest.extras.getString(Notification.EXTRA_TEXT));
			}
		}
		// Ends the activity in lifecycle order, so its pause, stop and destroy handlers run too.
		controller.pause().stop().destroy();
	}

	/** As the game's scripts call MainActivity, or as GCM calls the push package. */
	static void call(MainActivity activity, String[] parts) throws Exception {
		// The three push names are matched first; any other name is looked up by reflection.
		switch (parts[0]) {
		case "GCMManager.register":
			// A missing argument throws ArrayIndexOutOfBoundsException; any text but "true", in
			// any case, gives false.
			GCMManager.getInstance().register(activity, Boolean.parseBoolean(parts[1]));
			return;
		case "GCMManager.unregister":
			GCMManager.getInstance().unregister(activity);
			return;
		case "gcm-message":
			// Sent as GCM would send it: aimed at the app's package, in its category, with the
			// text as the message extra.
			activity.sendBroadcast(new Intent(GCM_RECEIVE).setPackage(activity.getPackageName())
					.addCategory(activity.getPackageName()).putExtra("message", parts[1]));
			return;
		}
		// Only MainActivity's own methods are searched, not inherited ones; the first with the
		// name and argument count wins, and getDeclaredMethods gives no set order among same-count
		// overloads.
		for (Method method : MainActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
				Object[] args = new Object[parts.length - 1];
				for (int i = 0; i < args.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					// long and int parameters are parsed, all others get the raw string: a (int,
					// String) method given "7" and "hi" gets 7 and "hi". Non-numeric text throws
					// NumberFormatException, and a parameter a String cannot fill makes invoke
					// throw IllegalArgumentException.
					args[i] = type == long.class ? Long.parseLong(parts[i + 1]) : type == int.class ? Integer.valueOf(parts[i + 1]) : parts[i + 1];
				}
				// Lets private and package-level methods be called too.
				method.setAccessible(true);
				// An exception thrown inside the method comes out wrapped in
				// InvocationTargetException and ends the run.
				method.invoke(activity, args);
				return;
			}
		}
		throw new IllegalArgumentException("MainActivity has no " + parts[0] + " with " + (parts.length - 1) + " arguments");
	}

	/** Binds Play's billing service as the device's store would. */
	static void bindStore(PlayBillingService store) {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands store as the binder to a bindService for this component name.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	/** Android launches MainActivity, on a device whose ANDROID_ID is -Dandroid.id; T store's verify server runs here. */
	static ActivityController<MainActivity> launch() throws Exception {
		// start runs only once per JVM, so every launch shares one server and its URL.
		System.setProperty("tstore.verify.url", ReceiptVerifyServer.start());
		Application app = RuntimeEnvironment.getApplication();
		// Set before setup, so anything the activity reads while being created already sees it;
		// the built-in default applies without -Dandroid.id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("android.id", "9774d56d682e549c"));
		// A new process has no Kakao client, which is static.
		Field client = KakaoManager.class.getDeclaredField("kakao");
		client.setAccessible(true);
		// Cleared before setup, so a client left by an earlier launch in this JVM is not reused.
		client.set(null, null);
		// setup runs create, start, postCreate and resume, and makes the activity visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Lets the delayed posts, threads, tasks and started services of the last call finish: until nothing is logged for three rounds and no task works. */
	static void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// At least 6 rounds, then on until 3 quiet rounds in a row, never past 40. If logs change
		// up to round 7 and rounds 8 to 10 are quiet, the loop ends after 11 rounds. Each round
		// sleeps 150 ms and moves the looper 2.1 s, so 40 rounds cost 6 s of real time.
		for (int round = 0, quiet = 0; round < 6 || (quiet < 3 && round < 40); round++) {
			int logged = ShadowLog.getLogs().size();
			// Real time for background threads, which idleFor does not advance.
			Thread.sleep(150);
			// Runs every main-looper task due within the next 2.1 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			// Robolectric only records startService calls. Each recorded intent with a component
			// is built into a fresh service, created and started once, so a service started twice
			// is built twice; implicit intents are dropped.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
				if (started.getComponent() == null) continue;
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
						.create().startCommand(0, 1);
			}
			boolean working = false;
			// Android names its AsyncTask pool threads "AsyncTask #n". Only a RUNNABLE one counts,
			// so a waiting or blocked task does not hold off the end.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				working |= thread.getName().startsWith("AsyncTask") && thread.getState() == Thread.State.RUNNABLE;
			}
			// Any new log line or running task in this round resets the quiet count.
			quiet = working || ShadowLog.getLogs().size() != logged ? 0 : quiet + 1;
		}
	}

	/** The Unity messages sent so far, as "GameObject.Method: message". */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}
}
