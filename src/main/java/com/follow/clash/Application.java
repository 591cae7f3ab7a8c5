package com.follow.clash;

import app.clash.AppContext;

/**
 * The app's start: the process-wide context is set before anything reads it.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.application = this;
    }
}
