// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.provisional.tablesection;

import com.privavik.pulse.client.common.collab.ui.tab.overview.UpdatesSummaryTitledViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Scrolls a column of the titled sections made in its content, in the order added or by title.
 */
public class TitledViewersScrolledComposite extends ScrolledComposite {

    private final Composite content;
    private boolean sortByTitle;

    public TitledViewersScrolledComposite(Composite parent, FormToolkit toolkit) {
        super(parent, SWT.V_SCROLL);
        content = toolkit.createComposite(this);
        content.setLayout(new GridLayout(1, false));
        setContent(content);
        setExpandHorizontal(true);
        setExpandVertical(true);
        toolkit.adapt(this);
    }

    public void setSortSectionsByTitle(boolean sortByTitle) {
        this.sortByTitle = sortByTitle;
    }

    public void addTitledSection(UpdatesSummaryTitledViewer section) {
        if (sortByTitle) {
            for (Control other : content.getChildren()) {
                if (((Section) other).getText().compareTo(section.getTitle()) > 0) {
                    section.getControl().moveAbove(other);
                    break;
                }
            }
        }
        setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        content.layout(true);
    }
}
