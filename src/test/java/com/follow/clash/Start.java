package com.follow.clash;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command (README, "Start"): the app under Robolectric from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + ": package "
                + app.getPackageName() + ", label \"" + app.getApplicationInfo().loadLabel(app.getPackageManager()) + "\"");
    }
}
