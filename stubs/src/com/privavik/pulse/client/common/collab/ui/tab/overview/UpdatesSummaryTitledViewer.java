// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.tab.overview;

import com.privavik.pulse.client.contrib.ui.provisional.tablesection.CheckboxTitledTableViewer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A titled section for a group of updates: a check box for the whole group, and a child table of
 * its changes.
 */
public class UpdatesSummaryTitledViewer {

    private final Section section;
    private final Composite body;
    private final Button groupCheck;
    private CheckboxTitledTableViewer child;

    public UpdatesSummaryTitledViewer(Composite parent, FormToolkit toolkit) {
        section = toolkit.createSection(parent, Section.TITLE_BAR);
        body = toolkit.createComposite(section);
        body.setLayout(new GridLayout(1, false));
        groupCheck = toolkit.createButton(body, "Apply these changes", SWT.CHECK);
        groupCheck.setSelection(true);
        section.setClient(body);
    }

    public void setCheckboxEnabled(boolean enabled) {
        groupCheck.setEnabled(enabled);
    }

    public Composite getParentForChild() {
        return body;
    }

    public void setChildTitledViewer(CheckboxTitledTableViewer child) {
        this.child = child;
    }

    public String getTitle() {
        return section.getText();
    }

    public void setTitle(String title) {
        section.setText(title);
    }

    public void setContentProvider(IStructuredContentProvider provider) {
        child.getViewer().setContentProvider(provider);
    }

    public void setLabelProvider(ITableLabelProvider provider) {
        if (provider != null) {
            child.getViewer().setLabelProvider(provider);
        }
    }

    public void setComparator(ViewerComparator comparator) {
        child.getViewer().setComparator(comparator);
    }

    public Control getControl() {
        return section;
    }

    public void setInput(Object input) {
        child.setInput(input);
    }
}
