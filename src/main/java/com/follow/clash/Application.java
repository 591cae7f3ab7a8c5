package com.follow.clash;

import app.clash.AppContext;

import im.crisp.client.external.Crisp;

/**
 * The app's start: the process-wide context is set before anything reads it, then the chat
 * library is started for the app's website.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.application = this;
        Crisp.configure(this, getString(R.string.crisp_website_id));
    }
}
