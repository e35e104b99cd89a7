/*
 * Background worker for the debug report notification actions, matched by the action string on the
 * incoming intent. It can post a dump, build and send a dump, or clear everything.
 */
package com.lanmezo.extras.debug;

import app.extras.debug.ClearLogcatTask;
import app.extras.debug.Feature;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanmezo.corporate.R;

public class DebugIntentService extends IntentService {
	/**
	 * Action names are prefixed with the class name, so they cannot clash with other apps'
	 * actions.
	 */
	public static final String
		ACTION_CLEAR = DebugIntentService.class.getName() + ".CLEAR",
		ACTION_DUMP = DebugIntentService.class.getName() + ".DUMP",
		ACTION_DUMP_AND_SEND = DebugIntentService.class.getName() + ".DUMP_AND_SEND";

	public DebugIntentService() {
		super("DebugIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_DUMP.equals(action)) {
			Reporter.notifyDump(this);
		} else if (ACTION_DUMP_AND_SEND.equals(action)) {
			new DumpAndSend(this).run();
		} else if (ACTION_CLEAR.equals(action)) {
			// Clear runs three steps: it empties the logcat on a background executor, turns off
			// the MEDIA feature, and removes the report notification.
			AsyncTask.execute(new ClearLogcatTask());
			Feature.MEDIA.setEnabled(this, false);
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE))
				.cancel(R.id.universal_extras_debug_report_notification_id);
		}
	}
}
