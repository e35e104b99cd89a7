/*
 * Reads a Survey from the intent and, when it is usable, loads its url in a WebView with a close
 * button. Otherwise the activity finishes without a layout.
 */
package com.lanmezo.universal.internal.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.internal.model.Survey;

/**
 * Shows the end-of-call survey page (extra "extra.survey"); the close button leaves it.
 */
public class SurveyActivity extends AppCompatActivity {

    public static final String EXTRA_SURVEY = "extra.survey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Survey survey = (Survey) getIntent().getSerializableExtra(EXTRA_SURVEY);
        // A missing extra or a survey that fails isValid finishes at once. The return is needed
        // because finish does not end onCreate, and the layout would otherwise still be set.
        if (survey == null || !survey.isValid()) {
            finish();
            return;
        }
        setContentView(R.layout.universal_survey_activity);
        WebView page = findViewById(R.id.universal_survey_page);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // a browser.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(survey.url);
        findViewById(R.id.universal_survey_close).setOnClickListener(v -> finish());
    }
}
