// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.provisional.tablesection;

import com.privavik.pulse.client.common.collab.ui.tab.overview.UpdatesSummaryTitledViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Scrolls a column of titled sections, in the order added or by title.
 */
public class TitledViewersScrolledComposite extends ScrolledComposite {

    private final Composite content;
    private final List<UpdatesSummaryTitledViewer> sections = new ArrayList<UpdatesSummaryTitledViewer>();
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
        sections.add(section);
        if (sortByTitle) {
            for (UpdatesSummaryTitledViewer other : sections) {
                if (other != section && other.getTitle().compareTo(section.getTitle()) > 0) {
                    section.getControl().moveAbove(other.getControl());
                    break;
                }
            }
        }
        setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        content.layout(true);
    }
}
