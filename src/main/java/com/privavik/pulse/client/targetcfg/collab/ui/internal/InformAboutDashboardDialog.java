/*
 * A modal JFace dialog that asks whether to open the Software and Workspace Center. It shows
 * explanatory text, a screenshot image and a "Don't show this message again" checkbox. The caller
 * compares open()'s return value with OK, then reads dontShowAgain to decide whether to store the
 * skip preference.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InformAboutDashboardDialog extends Dialog {
    /**
     * False by default, and updated by the checkbox listener on every toggle. It keeps its last
     * value whichever button closes the dialog.
     */
    public boolean dontShowAgain;

    protected InformAboutDashboardDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Casts the superclass area and its layout, which assumes JFace builds a Composite with a
     * GridLayout. It then stacks the widgets in a single column.
     */
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        getShell().setText("Go to the Software and Workspace Center?");


        ((GridLayout) area.getLayout()).numColumns = 1;
        ((GridLayout) area.getLayout()).verticalSpacing = 4;
        
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Width hints of 400 for the area and 380 for the wrapping labels make the text wrap
        // instead of stretching the dialog to one long line.
        gd.widthHint = 400;
        area.setLayoutData(gd);
        
        Label text = new Label(area, SWT.WRAP);
        text.setText("The Software and Workspace Center allows you to tailor your configuration, " +
                     "share your workspace with others, and configure launch arguments; you can "+
                     "even access your configuration from other systems.");
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 380;
        text.setLayoutData(gd);

        Label logo = new Label(area, SWT.NONE);
        gd = new GridData(SWT.CENTER, SWT.FILL, true, false);
        logo.setLayoutData(gd);
        logo.setImage(CollabUIActivator.getImage("/icons/dashboard-screenshot.png"));
        
        Label label = new Label(area, SWT.WRAP);
        label.setText("Would you like to go the Software and Workspace Center now?  You can always access it later via Help > Software and Workspace Center.");
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 380;
        label.setLayoutData(gd);
        
        final Button selectionButton = new Button(area, SWT.CHECK);
        selectionButton.setText("Don't show this message again");
        // Both the selection and default-selection events copy the checkbox's current state, so
        // the field follows keyboard and mouse toggles alike.
        selectionButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                dontShowAgain = selectionButton.getSelection();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                dontShowAgain = selectionButton.getSelection();
            }
        });

        return area;
    }
    
    /**
     * OK is relabeled "Show Center" and is the default button, so pressing Enter makes open()
     * return OK.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	createButton(parent, IDialogConstants.OK_ID, "Show Center", true);
    	createButton(parent, IDialogConstants.CANCEL_ID, "No Thanks", false);
    }
}
