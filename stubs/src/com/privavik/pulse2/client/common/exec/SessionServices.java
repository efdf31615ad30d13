// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.exec;

import java.util.Date;

/**
 * The stand-in server's time is this machine's clock.
 */
public class SessionServices {

    public static Date getServerTime() {
        return new Date();
    }
}
