// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.launcher.ui.wizard;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.PendingChanges;
import com.privavik.pulse2.client.common.launcher.IBackgroundableOperationAware;
import com.privavik.pulse2.client.common.launcher.State;
import com.privavik.pulse2.client.common.launcher.state.WorkspaceAndSoftwareUpdatesState;
import com.privavik.pulse2.client.common.launcher.state.WorkspaceUpdateState;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The launcher stand-in: a wizard over the accepted pending changes whose pages are contributed to
 * the extension point "launcherPages", one for each state.
 */
public class FlowWizard extends Wizard implements IBackgroundableOperationAware {

    private final LazyBlueprint blueprint;
    private FlowWizardPage next;
    private WizardDialog dialog;

    public FlowWizard(LazyBlueprint blueprint) {
        this.blueprint = blueprint;
        setWindowTitle("Apply Pending Changes");
        setForcePreviousAndNextButtons(true);
    }

    /**
     * With software changes alone no page is contributed: they are applied at once.
     */
    public void open(Shell shell) {
        PendingChanges pending = blueprint.getTransientContext().getPendingChanges();
        if (!pending.hasAcceptedWorkspaceChanges()) {
            IStatus status = pending.applySoftwareUpdates(new NullProgressMonitor());
            blueprint.getTransientContext().resetPendingChanges(true, false);
            MessageDialog.openInformation(shell, getWindowTitle(), status.getMessage());
            return;
        }
        addPage(pageFor(pending.hasAcceptedSoftwareChanges() ? new WorkspaceAndSoftwareUpdatesState(blueprint, this)
                : new WorkspaceUpdateState(blueprint, this)));
        dialog = new WizardDialog(shell, this) {
            @Override
            public void updateButtons() {
                super.updateButtons();
                getButton(IDialogConstants.FINISH_ID).setText(((FlowWizardPage) getCurrentPage()).getFinishButtonText());
            }
        };
        dialog.open();
    }

    private FlowWizardPage pageFor(State state) {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.privavik.pulse2.client.targetcfg.ui.launcherPages")) {
            if (state.getClass().getName().equals(element.getAttribute("state"))) {
                try {
                    FlowWizardPage page = (FlowWizardPage) element.createExecutableExtension("class");
                    page.setState(state);
                    return page;
                } catch (CoreException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No launcher page for " + state.getClass().getName());
    }

    void moveTo(State target) {
        if (target == null) {
            next = null;
            dialog.getShell().getDisplay().asyncExec(dialog::close);
        } else {
            next = pageFor(target);
            addPage(next);
        }
    }

    FlowWizardPage getNextPage() {
        return next;
    }

    @Override
    public boolean canFinish() {
        return ((FlowWizardPage) dialog.getCurrentPage()).canFinish();
    }

    @Override
    public boolean performFinish() {
        return ((FlowWizardPage) dialog.getCurrentPage()).performFinish();
    }
}
