// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IChangeUserHandler {

    void changeUser(int newUserId, String userScopeToken, IProgressMonitor monitor);

    void migrateUser(int existingId, int newId, String userScopeToken, IProgressMonitor monitor);
}
