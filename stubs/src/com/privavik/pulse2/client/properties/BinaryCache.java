// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.properties;

import java.util.concurrent.CountDownLatch;

/**
 * Ready once the platform bundle has started.
 */
public class BinaryCache {

    private static final CountDownLatch initialized = new CountDownLatch(1);

    public static void initialized() {
        initialized.countDown();
    }

    public static void waitForInitialization() throws InterruptedException {
        initialized.await();
    }
}
