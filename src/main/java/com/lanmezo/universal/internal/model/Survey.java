/*
 * Holds the URL of the end-of-call survey page, built from the usecase's survey. It checks that
 * the URL is an http or https URL, and adds the session reference and the device language as query
 * parameters.
 */
package com.lanmezo.universal.internal.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.core.universal.session.CallSession;

import com.lanmezo.universal.agent.Usecase;

import java.io.Serializable;

/**
 * The end-of-call survey shown by SurveyActivity: a web page of the usecase, told which session it is about.
 */
public class Survey implements Serializable {

    public String url;

    public Survey(String url) {
        this.url = url;
    }

    /** Null without a usecase survey. */
    public static Survey with(Usecase.Survey survey) {
        return survey == null ? null : new Survey(survey.url);
    }

    /**
     * isEmpty covers null as well as the empty string.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    /** Adds the session's reference and the device language to the page's URL. */
    public void update(Context context, CallSession session) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (session.getReference() != null) builder.appendQueryParameter("reference", session.getReference());
        // Each call appends the parameters again, so calling update twice repeats both; without a
        // reference, only lang is added.
        url = builder.appendQueryParameter("lang", context.getResources().getConfiguration().locale.getLanguage()).build().toString();
    }
}
