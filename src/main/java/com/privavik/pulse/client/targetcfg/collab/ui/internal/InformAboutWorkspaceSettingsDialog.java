/*
 * A modal JFace dialog that tells the user workspace configuration settings are ready and offers
 * to open the Software and Workspace Center. An icon sits to the left of a wrapped message. open()
 * returns OK when "Show Center" is pressed, and the caller uses that to decide whether to open the
 * Center.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InformAboutWorkspaceSettingsDialog extends Dialog {
    public boolean dontShowAgain;

    protected InformAboutWorkspaceSettingsDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Sets the GridLayout to two columns so the icon and the message share one row, with 8 pixels
     * between them.
     */
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        getShell().setText("Workspace Configuration Ready to Apply");

        ((GridLayout) area.getLayout()).numColumns = 2;
        ((GridLayout) area.getLayout()).horizontalSpacing = 8;

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 404;
        area.setLayoutData(gd);

        Label logo = new Label(area, SWT.NONE);
        // Top alignment keeps the icon level with the first line of the message when the text
        // wraps to several lines.
        gd = new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1);
        logo.setLayoutData(gd);
        logo.setImage(CollabUIActivator.getImage("/icons/workspace_settings_notify.png"));

        Label label = new Label(area, SWT.WRAP);

        // The message is built by concatenation. The embedded "\n\n" puts a blank line between the
        // explanation and the question inside the wrapping label.
        String strWorkspaceSetting = "To continue setting up your software, you have workspace configuration settings " +
        "ready to be applied.  These settings can include preferences and team projects and are ";
        strWorkspaceSetting = strWorkspaceSetting + "part of this software's shared configuration\n\n";
        strWorkspaceSetting = strWorkspaceSetting + "Would you like to go the Software and Workspace Center now to finish applying your ";
        strWorkspaceSetting = strWorkspaceSetting + "workspace settings for this software?";

        label.setText(strWorkspaceSetting);

        gd = new GridData(SWT.FILL, SWT.TOP, true, true);
        // A 300 pixel width hint within the 404 pixel area makes the long message wrap instead of
        // widening the dialog.
        gd.widthHint = 300;
        label.setLayoutData(gd);

        return area;
    }

    /**
     * OK is relabeled "Show Center" as the default button, and Cancel becomes "Not Now".
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Show Center", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Not Now", false);
    }
}
