/*
 * Shows an RSS news section whose feed address comes from a property, resolved once against either
 * the form input's blueprint scope or a system override scope. setFormInput and refresh both go
 * through setupFeed, which acts only on its first call. When the input is a LazyBlueprint,
 * setupFeed also registers a listener on the blueprint's monitor. That listener schedules a feed
 * reload when the online state changes and the client was recently online. dispose removes the
 * listener before calling the superclass.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.view;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprintsAdapter;
import com.privavik.pulse.client.contrib.ui.provisional.blueprint.RSSFeedSectionPart;
import com.privavik.pulse2.client.common.OnlineStatusService;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.model.properties.PropertyScope;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class InTheNewsSectionPart extends RSSFeedSectionPart {
    
    /**
     * Set after the first setupFeed, so later inputs or refreshes neither change the feed nor add
     * a second listener.
     */
    private boolean feedSet = false;
    private LazyBlueprint blueprint;
    private LazyBlueprintsAdapter blueprintListener;

    public InTheNewsSectionPart(Composite parent, FormToolkit toolkit) {
        super(parent, toolkit, true);
        getSection().setText("In The News");
    }
    
    /**
     * Goes through the same one-shot path, so after the first setup it does nothing.
     */
    public void refresh() {
        setupFeed(getManagedForm().getInput());
    }
    
    @Override
    public boolean setFormInput(Object input) {
        // The superclass sees the input first, and its result is returned unchanged.
        boolean result = super.setFormInput(input);
        setupFeed(input);
        return result;
    }
    
    private void setupFeed(Object input) {
        if(feedSet) {
            return;
        }
        // Default scope used when the input is null or not a blueprint.
        PropertyScope scope = new SystemOverrideScope();
        if(input instanceof LazyBlueprint) {
            blueprint = (LazyBlueprint) input;
            scope = blueprint.getPropertyScope();
            blueprintListener = new LazyBlueprintsAdapter() {
                    @Override
                    public void lazyBlueprintsOnlineStateChanged() {
                        // A reload happens only when the client counts as recently online, so a
                        // change to offline triggers no fetch.
                        if(OnlineStatusService.wasRecentlyOnline()) {
                            createLoadFeedJob().schedule();
                        }
                    }
                };
            blueprint.getMonitor().addListener(blueprintListener);
        }
        // The property is looked up in the chosen scope, with a built-in address as the fallback.
        String rssFeedUrl = PropertyServices.getProperty("com.privavik.pulse.client.news.rss.feed",
          scope, "http://vendor.example/blog/?feed=rss2");
        setRSSFeed(rssFeedUrl);
        feedSet = true;
    }
    
    @Override
    public void dispose() {
        // Both fields are set together in setupFeed, so a null in either means no listener was
        // registered.
        if(blueprint!=null && blueprintListener!=null) {
            blueprint.getMonitor().removeListener(blueprintListener);
            blueprint = null;
            blueprintListener = null;
        }
        super.dispose();
    }
    
}
