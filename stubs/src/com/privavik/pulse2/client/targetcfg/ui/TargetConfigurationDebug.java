// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.targetcfg.ui;

public class TargetConfigurationDebug {

    public static final boolean DEBUG = Boolean.getBoolean("com.privavik.pulse2.client.targetcfg.ui.debug");
}
