// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.provisional.blueprint;

import com.privavik.pulse.client.contrib.ui.blueprint.BlueprintAwareSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;
import com.privavik.pulse2.common.ui.BrowserServices;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the items of an RSS feed as links; the feed is read in a job. A relative feed URL is
 * relative to the data file.
 */
public class RSSFeedSectionPart extends BlueprintAwareSectionPart {

    private final FormToolkit toolkit;
    private final Composite items;
    private String feed;

    public RSSFeedSectionPart(Composite parent, FormToolkit toolkit, boolean titleBar) {
        super(parent, toolkit, FidelityAware.FULLY_AWARE, titleBar);
        this.toolkit = toolkit;
        items = toolkit.createComposite(getSection());
        items.setLayout(new GridLayout(1, false));
        getSection().setClient(items);
    }

    public void setRSSFeed(String feed) {
        this.feed = feed;
        createLoadFeedJob().schedule();
    }

    public Job createLoadFeedJob() {
        Job job = new Job("Load " + feed) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                final List<String[]> entries = new ArrayList<String[]>();
                try (InputStream in = ClientBlueprintServices.getDataFile().getAbsoluteFile().toURI().resolve(feed).toURL().openStream()) {
                    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                            .getElementsByTagName("item");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element item = (Element) nodes.item(i);
                        entries.add(new String[] { text(item, "title"), text(item, "link") });
                    }
                } catch (Exception e) {
                    entries.clear();
                    entries.add(new String[] { "The feed could not be read.", null });
                }
                if (!items.isDisposed()) {
                    items.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            showEntries(entries);
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        return job;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private void showEntries(List<String[]> entries) {
        if (items.isDisposed()) {
            return;
        }
        for (Control c : items.getChildren()) {
            c.dispose();
        }
        for (String[] entry : entries) {
            if (entry[1] == null) {
                toolkit.createLabel(items, entry[0], SWT.WRAP);
                continue;
            }
            Hyperlink link = toolkit.createHyperlink(items, entry[0], SWT.WRAP);
            link.setHref(entry[1]);
            link.addHyperlinkListener(new BrowserServices());
            link.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }
        getSection().getParent().layout(true, true);
    }

    @Override
    protected boolean isInterestingRequirement(LazyBlueprint blueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement clientRequirement) {
        return false;
    }

    @Override
    protected void refresh(LazyBlueprint blueprint, RefreshTrigger refreshTrigger,
            ClientBlueprintRequirementScope requirementScope, ClientBlueprintRequirement clientRequirement) {
    }
}
