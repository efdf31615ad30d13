// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.model.properties;

/**
 * The system-scope properties: keys "system.*" of the data file.
 */
public class SystemOverrideScope extends PropertyScope {

    public SystemOverrideScope() {
        super("system.", null);
    }
}
