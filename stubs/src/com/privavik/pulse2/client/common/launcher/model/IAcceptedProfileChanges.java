// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IAcceptedProfileChanges {

    IStatus applyWorkspaceUpdates(IProgressMonitor monitor);
}
