/*
 * Builds a selectable, scrollable text view from the RemoteMessage passed in the intent, with no
 * layout resource.
 */
package com.lanmezo.extras.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows a push message (extra "extra.message"): its id, then one "key: value" line per data entry.
 */
public class FcmMessageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final RemoteMessage message = getIntent().getParcelableExtra("extra.message");
		final StringBuilder text = new StringBuilder();
		// Without the extra, the screen simply stays empty.
		if (message != null) {
			text.append(message.getMessageId());
			// Entries appear in the data map's own iteration order. A null message id is appended
			// as the text "null".
			for (Map.Entry<String, String> entry : message.getData().entrySet()) {
				text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
			}
		}
		final TextView view = new TextView(this);
		view.setTextIsSelectable(true);
		view.setText(text);
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
