// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.provisional.tablesection;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A two-column table of checkable rows; with checkboxes disabled every row stays checked.
 */
public class CheckboxTitledTableViewer {

    protected final CheckboxTableViewer viewer;
    private boolean checkboxesEnabled = true;

    public CheckboxTitledTableViewer(Composite parent, FormToolkit toolkit, ITableLabelProvider labelProvider, boolean headers) {
        viewer = CheckboxTableViewer.newCheckList(parent, SWT.FULL_SELECTION | SWT.BORDER);
        toolkit.adapt(viewer.getTable(), false, false);
        viewer.getTable().setHeaderVisible(headers);
        new TableColumn(viewer.getTable(), SWT.LEFT).setWidth(220);
        new TableColumn(viewer.getTable(), SWT.LEFT).setWidth(220);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (labelProvider != null) {
            viewer.setLabelProvider(labelProvider);
        }
        viewer.addCheckStateListener(e -> {
            if (!checkboxesEnabled) {
                viewer.setChecked(e.getElement(), true);
            }
        });
    }

    public void setCheckboxesEnabled(boolean enabled) {
        checkboxesEnabled = enabled;
    }

    public CheckboxTableViewer getViewer() {
        return viewer;
    }

    public Control getControl() {
        return viewer.getTable();
    }

    public void setInput(Object input) {
        viewer.setInput(input);
        if (!checkboxesEnabled) {
            viewer.setAllChecked(true);
        }
    }
}
