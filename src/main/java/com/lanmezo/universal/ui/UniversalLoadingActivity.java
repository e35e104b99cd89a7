package com.lanmezo.universal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.call.event.Subscribe;
import app.universal.Universal;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;

import net.midanex.sdk.Call;
import net.midanex.sdk.event.call.StatusEvent;

/**
 * Shown while a call is being set up (session, connection, ringing); closes once the call is active or has ended, or
 * the scenario ended. Back cancels the call step.
 */
public class UniversalLoadingActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UniversalLoadingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.universal_loading_activity);
        Universal.register(this);
        Scenario scenario = Universal.instance.scenarios.scenario;
        if (scenario == null || scenario.status == Scenario.Status.ENDED) finish();
    }

    @Override
    protected void onDestroy() {
        Universal.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        if (event.status == Call.CallStatus.ACTIVE || event.status == Call.CallStatus.ENDED) finish();
    }

    @Subscribe
    public void onScenarioStatus(Scenario.StatusEvent event) {
        if (event.status == Scenario.Status.ENDED) finish();
    }

    @Override
    public void onBackPressed() {
        Step step = Universal.instance.scenarios.getCurrentStep();
        if (step != null) step.cancel();
        super.onBackPressed();
    }
}
