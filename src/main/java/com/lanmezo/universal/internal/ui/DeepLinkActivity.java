/*
 * Initialises Universal with this activity, hands the launching intent to startFromIntent and
 * finishes in the same onCreate. Init runs first on every launch, before the intent is handled.
 */
package com.lanmezo.universal.internal.ui;

import android.app.Activity;
import android.os.Bundle;

import app.universal.Universal;

/**
 * Opened by a deep link (VIEW): hands it to {@link Universal#startFromIntent} and closes, without a screen of its own.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Universal.init(this);
        Universal.startFromIntent(getIntent());
        finish();
    }
}
