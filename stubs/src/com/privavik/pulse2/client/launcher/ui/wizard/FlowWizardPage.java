// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.launcher.ui.wizard;

import com.privavik.pulse2.client.common.launcher.State;
import com.privavik.pulse2.client.common.launcher.TransitionFailedException;
import com.privavik.pulse2.client.common.launcher.transition.Transition;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page of the launcher's flow for one state; Next and Finish run the page's transition.
 */
public abstract class FlowWizardPage extends WizardPage {

    private State state;

    protected FlowWizardPage() {
        super("flow");
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    public abstract boolean canFinish();

    protected abstract void setControlsEnabled(boolean enabled);

    public boolean performNext() {
        return true;
    }

    public boolean performFinish() {
        return true;
    }

    public String getFinishButtonText() {
        return IDialogConstants.FINISH_LABEL;
    }

    public boolean canFlipToPreviousPage() {
        return true;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return canFlipToPreviousPage() ? super.getPreviousPage() : null;
    }

    @Override
    public IWizardPage getNextPage() {
        return performNext() ? ((FlowWizard) getWizard()).getNextPage() : null;
    }

    /**
     * Fails with the transition's status unless it is OK; the flow then moves to its target.
     */
    protected IStatus performTransition(Transition transition) throws TransitionFailedException {
        setErrorMessage(null);
        setControlsEnabled(false);
        IStatus status;
        try {
            status = transition.perform(new NullProgressMonitor());
        } finally {
            setControlsEnabled(true);
        }
        if (status == null || !status.isOK()) {
            throw new TransitionFailedException(status);
        }
        ((FlowWizard) getWizard()).moveTo(transition.getTarget());
        return status;
    }
}
