// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section.general;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The Run button: runs the registered run action; shown while accepted changes are pending.
 */
public class BigButtonViewer {

    private final Composite control;
    private final Button button;
    private Runnable layoutRunnable;

    public BigButtonViewer(Composite parent, int style, FormToolkit toolkit) {
        control = toolkit.createComposite(parent, style);
        control.setLayout(new GridLayout(1, false));
        button = toolkit.createButton(control, "Run", SWT.PUSH);
        button.setToolTipText("Apply the accepted pending changes");
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CommonCollabUIServices.getInstance().getRunLazyBlueprintAction().run();
            }
        });
    }

    public Control getControl() {
        return control;
    }

    public void setImage(Image image) {
        button.setImage(image);
    }

    public void setLayoutRunnable(Runnable layoutRunnable) {
        this.layoutRunnable = layoutRunnable;
    }

    public void setShown(boolean shown) {
        if (control.getVisible() != shown) {
            control.setVisible(shown);
            if (layoutRunnable != null) {
                layoutRunnable.run();
            }
        }
    }
}
