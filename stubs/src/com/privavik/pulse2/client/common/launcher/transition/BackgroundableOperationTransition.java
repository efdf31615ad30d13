// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.launcher.transition;

import com.privavik.pulse2.client.common.launcher.BackgroundableOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs its operation as a job and ends the flow.
 */
public class BackgroundableOperationTransition extends Transition {

    private BackgroundableOperation operation;

    public BackgroundableOperationTransition() {
        super(null);
    }

    public void setOperation(BackgroundableOperation operation) {
        this.operation = operation;
    }

    @Override
    public IStatus perform(IProgressMonitor monitor) {
        Job job = new Job(operation.getName()) {
            @Override
            protected IStatus run(IProgressMonitor jobMonitor) {
                return operation.run(jobMonitor);
            }
        };
        job.schedule();
        try {
            job.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return job.getResult();
    }
}
