// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common;

/**
 * Online means the stand-in server's data file could be read; "recently" is within five minutes.
 */
public class OnlineStatusService {

    private static volatile long lastOnline;

    public static void setOnline(boolean online) {
        lastOnline = online ? System.currentTimeMillis() : 0;
    }

    public static boolean wasRecentlyOnline() {
        return System.currentTimeMillis() - lastOnline < 5 * 60 * 1000;
    }
}
