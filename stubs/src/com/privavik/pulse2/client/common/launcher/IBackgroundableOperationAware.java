// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher;

/**
 * What hosts a backgroundable operation (the launcher's wizard).
 */
public interface IBackgroundableOperationAware {
}
