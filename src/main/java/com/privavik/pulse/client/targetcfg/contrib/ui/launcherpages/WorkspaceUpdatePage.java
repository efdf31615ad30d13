/*
 * Final launcher wizard page that lists the accepted workspace updates, with one read-only titled
 * table per group, and applies them when the user presses Update. createControl collects the
 * groups from the state's pending changes, orders them by group ID and builds each section with a
 * label provider chosen from the group's collaboration topic contributor. performFinish hands a
 * WorkspaceUpdateOperation to the state's backgroundable-operation transition. The page's state
 * must be a WorkspaceUpdateState whose accepted changes are a PendingChanges, since both are cast
 * without checks.
 */
package com.privavik.pulse.client.targetcfg.contrib.ui.launcherpages;

import com.privavik.pulse.client.common.collab.ui.tab.collaboration.TwoColumnProvider;
import com.privavik.pulse.client.common.collab.ui.tab.overview.ManagedChangesLabelProvider;
import com.privavik.pulse.client.common.collab.ui.tab.overview.SelectableGroupContentProvider;
import com.privavik.pulse.client.common.collab.ui.tab.overview.UpdatesSummaryTitledViewer;
import com.privavik.pulse.client.contrib.ui.blueprint.CollaborationTopicContributorService;
import com.privavik.pulse.client.contrib.ui.blueprint.ICollaborationTopicContributor;
import com.privavik.pulse.client.contrib.ui.blueprint.IUserSelectableCollaborationTopicContributor;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.PendingChanges;
import com.privavik.pulse.client.contrib.ui.provisional.tablesection.CheckboxTitledTableViewer;
import com.privavik.pulse.client.contrib.ui.provisional.tablesection.TitledViewersScrolledComposite;
import com.privavik.pulse2.client.common.launcher.TransitionFailedException;
import com.privavik.pulse2.client.common.launcher.state.WorkspaceUpdateState;
import com.privavik.pulse2.client.common.launcher.transition.BackgroundableOperationTransition;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintBranding;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.launcher.ui.BlueprintLabel;
import com.privavik.pulse2.client.launcher.ui.LauncherUIActivator;
import com.privavik.pulse2.client.launcher.ui.wizard.FlowWizardPage;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.model.properties.PropertyScope;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkspaceUpdatePage extends FlowWizardPage {

	private Composite container;

	public WorkspaceUpdateState getWorkspaceUpdateState() {
		return (WorkspaceUpdateState) getState();
	}

	protected String getClientBlueprintTitle() {
		ClientBlueprint blueprint = getWorkspaceUpdateState().getBlueprint();
		// The title stays a dash when there is no blueprint or no branding requirement; when
		// several branding entries exist the loop keeps overwriting, so the last one in the merged
		// requirements wins.
		String title = "-";
		if (blueprint != null) {
			for (Object o : blueprint.getMergedRequirements(false)) {
				if (o instanceof ClientBlueprintBranding) {
					ClientBlueprintBranding branding = (ClientBlueprintBranding) o;
					title = branding.getTitle();
				}
			}
		}
		return title;
	}

	/**
	 * Finishing depends only on page completion; Next, Back and performNext are all disabled, so
	 * Update is the only way forward.
	 */
	@Override
	public boolean canFinish() {
		return isPageComplete();
	}

	protected void setControlsEnabled(boolean enabled) {
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public boolean canFlipToPreviousPage() {
		return false;
	}

	@Override
	public boolean performNext() {
		return false;
	}

	public void createControl(Composite parent) {
		PropertyScope scope = getState().getScope();
		setTitle("Update Workspace");
		setDescription("The following changes will be made to the workspace.");
		container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 8;
		container.setLayout(layout);

		// The blueprint label is shown unless the show-blueprint property in the state's scope is
		// false; the default is true.
		if (PropertyServices.getProperty("com.privavik.pulse.launcher.show.blueprint", scope, true)) {
			BlueprintLabel blueprintLabel = new BlueprintLabel(container);
			blueprintLabel.setBlueprint(getWorkspaceUpdateState().getBlueprint());
			GridData blueprintLabelLayout = new GridData(SWT.FILL, SWT.TOP, true, false);
			blueprintLabelLayout.horizontalIndent = 8;
			blueprintLabel.setLayoutData(blueprintLabelLayout);
		}

		final FormToolkit toolkit = new FormToolkit(container.getDisplay());
		// The toolkit and its colours and fonts belong to this page.
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		Composite sectionsComposite = toolkit.createComposite(container, SWT.BORDER);
		sectionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout sectionsLayout = new GridLayout(1, false);
		sectionsLayout.marginHeight = 8;
		sectionsLayout.marginWidth = 8;
		sectionsLayout.verticalSpacing = 8;
		sectionsComposite.setLayout(sectionsLayout);

		TitledViewersScrolledComposite titledViewers = new TitledViewersScrolledComposite(sectionsComposite,
				toolkit);
		// The composite is told to sort its sections by title, which may differ from the group ID
		// order in which they are added below.
		titledViewers.setSortSectionsByTitle(true);

		GridData titledViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The height hint gives the scrolled area an initial height of 300 pixels, while the grid
		// data still lets it grow to fill spare space.
		titledViewerData.heightHint = 300;
		titledViewers.setLayoutData(titledViewerData);
		Composite content = (Composite) titledViewers.getContent();

		// The TreeSet compares only group IDs, so it both orders the groups and drops duplicates:
		// adding groups with IDs b, a, b yields two sections, a then b.
		SortedSet<ClientBlueprintSelectableGroup> groups = new TreeSet<ClientBlueprintSelectableGroup>(
				new Comparator<ClientBlueprintSelectableGroup>() {
					public int compare(ClientBlueprintSelectableGroup group1, ClientBlueprintSelectableGroup group2) {
						return group1.getGroupID().compareTo(group2.getGroupID());
					}
				});
		// Only groups that have accepted workspace updates get a section; an empty result leaves
		// the scrolled area with no sections.
		PendingChanges pendingChanges = (PendingChanges) getWorkspaceUpdateState().getAcceptedChanges();
		groups.addAll(pendingChanges.getGroupsWithAcceptedWorkspaceUpdates());

		for (ClientBlueprintSelectableGroup group : groups) {
			createControl(group.getGroupID(), content, titledViewers, pendingChanges.getLazyBlueprint(),
					toolkit);
		}
	}

	/**
	 * Builds one group's section: an updates-summary table with checkboxes disabled, holding a
	 * two-column child table that is also read-only. Its rows come from a content provider for the
	 * group applied to the lazy blueprint input and are sorted by the default viewer comparator.
	 * The section is registered with the scrolled composite last, after its input is set.
	 */
	private void createControl(String group, Composite parent, TitledViewersScrolledComposite titledViewers,
			LazyBlueprint lazyBlueprint, FormToolkit toolkit) {

		TwoColumnProvider columnProvider = new TwoColumnProvider();
		UpdatesSummaryTitledViewer tableViewer = new UpdatesSummaryTitledViewer(parent, toolkit);
		tableViewer.setCheckboxEnabled(false);
		CheckboxTitledTableViewer childViewer = new CheckboxTitledTableViewer(tableViewer.getParentForChild(),
				toolkit, columnProvider, false);
		childViewer.setCheckboxesEnabled(false);
		tableViewer.setChildTitledViewer(childViewer);
		tableViewer.setTitle(PendingChanges.getGroupTitle(group));
		tableViewer.setContentProvider(new SelectableGroupContentProvider(group));
		ITableLabelProvider labelProvider = getLabelProvider(group);
		tableViewer.setLabelProvider(labelProvider);
		tableViewer.setComparator(new ViewerComparator());
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		tableViewer.setInput(lazyBlueprint);

		titledViewers.addTitledSection(tableViewer);
	}

	/**
	 * Picks the row labels for a group. A managed contributor gets the managed-changes provider,
	 * and a user-selectable one gets its presentation's provider if that is not null. Anything
	 * else, including a contributor lookup that throws CoreException (logged at SEVERE), yields
	 * null.
	 */
	private ITableLabelProvider getLabelProvider(String group) {
		ICollaborationTopicContributor collaborationTopicContributor = null;
		try {
			collaborationTopicContributor = CollaborationTopicContributorService.getCollaborationTopicContributor(group);
		} catch (CoreException e) {
			Logger.getLogger(this.getClass().getName())
					.log(Level.SEVERE, "Could not get collaboration topic contributor " + group, e);
		}
		if (collaborationTopicContributor != null) {
			if (collaborationTopicContributor.isManaged()) {
				return new ManagedChangesLabelProvider();
			}
			if (collaborationTopicContributor instanceof IUserSelectableCollaborationTopicContributor) {
				ITableLabelProvider provider = ((IUserSelectableCollaborationTopicContributor) collaborationTopicContributor)
						.getPresentation().labelProvider;
				if (provider != null) {
					return provider;
				}
			}
		}
		return null;
	}

	/**
	 * The operation receives the state's blueprint, accepted changes and backgroundable-aware
	 * callback, with this page's state as its parent, and runs when the transition is performed. A
	 * failure is shown as the page's error message and logged; either way false is returned.
	 */
	@Override
	public boolean performFinish() {
		WorkspaceUpdateState workspaceUpdateState = getWorkspaceUpdateState();

		BackgroundableOperationTransition transition = workspaceUpdateState.viaBackgroundableOperation();
		transition.setOperation(new WorkspaceUpdateOperation(workspaceUpdateState.getBlueprint(),
				workspaceUpdateState.getAcceptedChanges(), workspaceUpdateState.getBackgroundableAware(),
				getWorkspaceUpdateState()));
		try {
			performTransition(transition);
		} catch (TransitionFailedException e) {
			setErrorMessage(e.getStatus().getMessage());
			LauncherUIActivator.getDefault().getLog().log(e.getStatus());
		}
		
		return false;
	}

	/**
	 * Relabels the wizard's finish button for this page.
	 */
	@Override
	public String getFinishButtonText() {
		return "Update";
	}
}
