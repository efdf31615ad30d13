// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.model;

public enum UserEnablementType {
    FREELANCE
}
