/*
 * Shows a tips feed section whose feed address is read once from a property. The property is
 * looked up in the scope of the form's blueprint input, or in a system override scope when the
 * input is not a blueprint. Either refresh or setFormInput triggers that setup, and whichever runs
 * first fixes the feed. For a blueprint input, a listener on the blueprint's monitor reloads the
 * feed when the online state changes, and dispose detaches it.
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

public class TipsAndTricksSectionPart extends RSSFeedSectionPart {
	private boolean feedSet;
	private LazyBlueprint blueprint;
	private LazyBlueprintsAdapter blueprintListener;

	public TipsAndTricksSectionPart(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit, true);
		getSection().setText("Tips and Tricks");
	}

	public void refresh() {
		setupFeed(getManagedForm().getInput());
	}

	public boolean setFormInput(Object input) {
		boolean result = super.setFormInput(input);
		setupFeed(input);
		return result;
	}

	private void setupFeed(Object input) {
		// Setup runs only once: if refresh runs first with an input that is not a blueprint, a
		// later blueprint input no longer changes the scope or adds the listener.
		if (feedSet) {
			return;
		}
		PropertyScope scope = new SystemOverrideScope();
		if (input instanceof LazyBlueprint) {
			blueprint = (LazyBlueprint) input;
			scope = blueprint.getPropertyScope();
			blueprintListener = new LazyBlueprintsAdapter() {
				@Override
				public void lazyBlueprintsOnlineStateChanged() {
					if (OnlineStatusService.wasRecentlyOnline()) {
						createLoadFeedJob().schedule();
					}
				}
			};
			blueprint.getMonitor().addListener(blueprintListener);
		}
		setRSSFeed(
				PropertyServices.getProperty(
						"com.privavik.pulse.client.tips.rss.feed", scope,
						"http://feeds.example/tips.rss"));
		feedSet = true;
	}

	public void dispose() {
		if (blueprint != null && blueprintListener != null) {
			blueprint.getMonitor().removeListener(blueprintListener);
			blueprint = null;
			blueprintListener = null;
		}
		super.dispose();
	}

}
