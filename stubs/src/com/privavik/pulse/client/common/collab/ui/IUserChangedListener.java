// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui;

public interface IUserChangedListener {

    void userChanged(int newUserId);
}
