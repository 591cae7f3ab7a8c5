// Stands in for a push-messaging library's completion listener (shrunk to w_2); kind 6, the only
// kind used here, counts the latch down.
package com.google.firebase.messaging;

import java.util.concurrent.CountDownLatch;

public final class w_2 implements Runnable {

    private final CountDownLatch latch;
    private final int kind;

    public w_2(CountDownLatch latch, int kind) {
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            latch.countDown();
        }
    }
}
