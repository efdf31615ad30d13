// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class TransitionFailedException extends CoreException {

    private static final long serialVersionUID = 1L;

    public TransitionFailedException(IStatus status) {
        super(status);
    }
}
