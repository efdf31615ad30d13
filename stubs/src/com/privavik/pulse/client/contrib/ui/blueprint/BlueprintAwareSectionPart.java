// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import com.privavik.pulse.client.contrib.ui.sizzle.SizzleSection;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section of the Center whose input is a LazyBlueprint: it refreshes on the blueprint's events,
 * for the requirements it finds interesting.
 */
public abstract class BlueprintAwareSectionPart extends SectionPart {

    public enum FidelityAware {
        FULLY_AWARE, NOT_AWARE
    }

    public enum RefreshTrigger {
        INPUT, STRUCTURE, STATE, REQUIREMENT
    }

    private LazyBlueprint blueprint;
    private final ILazyBlueprintListener listener = new ILazyBlueprintListener() {
        public void lazyBlueprintStructuralChange(LazyBlueprint lazyBlueprint) {
            refreshLater(lazyBlueprint, RefreshTrigger.STRUCTURE, null, null);
        }

        public void lazyBlueprintStateChange(LazyBlueprint lazyBlueprint) {
            refreshLater(lazyBlueprint, RefreshTrigger.STATE, null, null);
        }

        public void lazyBlueprintRequirementRemoved(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
                ClientBlueprintRequirement req) {
            requirementEvent(lazyBlueprint, scope, req);
        }

        public void lazyBlueprintRequirementChanged(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
                ClientBlueprintRequirement req) {
            requirementEvent(lazyBlueprint, scope, req);
        }

        public void lazyBlueprintRequirementAdded(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
                ClientBlueprintRequirement req) {
            requirementEvent(lazyBlueprint, scope, req);
        }

        public void lazyBlueprintSelectItemChanged(LazyBlueprint lazyBlueprint, ClientBlueprintSelectableItem item) {
        }

        public void lazyBlueprintSelectItemsUpdatedForGroup(LazyBlueprint lazyBlueprint,
                ClientBlueprintSelectableGroup group) {
        }
    };

    public BlueprintAwareSectionPart(Composite parent, FormToolkit toolkit, FidelityAware fidelityAware, boolean titleBar) {
        super(new SizzleSection(parent, titleBar ? Section.TITLE_BAR : Section.NO_TITLE));
        toolkit.adapt(getSection(), true, true);
        getSection().setTitleBarForeground(toolkit.getColors().getColor(IFormColors.TITLE));
    }

    @Override
    public SizzleSection getSection() {
        return (SizzleSection) super.getSection();
    }

    public Composite getContentsParent() {
        return getSection();
    }

    public LazyBlueprint getBlueprint() {
        return blueprint;
    }

    @Override
    public boolean setFormInput(Object input) {
        if (input instanceof LazyBlueprint) {
            if (blueprint != null) {
                blueprint.removeListener(listener);
            }
            blueprint = (LazyBlueprint) input;
            blueprint.addListener(listener);
            refresh(blueprint, RefreshTrigger.INPUT, null, null);
        }
        return false;
    }

    private void requirementEvent(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement req) {
        if (isInterestingRequirement(lazyBlueprint, scope, req)) {
            refreshLater(lazyBlueprint, RefreshTrigger.REQUIREMENT, scope, req);
        }
    }

    private void refreshLater(final LazyBlueprint lazyBlueprint, final RefreshTrigger trigger,
            final ClientBlueprintRequirementScope scope, final ClientBlueprintRequirement req) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (!getSection().isDisposed()) {
                    refresh(lazyBlueprint, trigger, scope, req);
                    getSection().getParent().layout(true, true);
                }
            }
        });
    }

    @Override
    public void dispose() {
        if (blueprint != null) {
            blueprint.removeListener(listener);
        }
        super.dispose();
    }

    protected abstract boolean isInterestingRequirement(LazyBlueprint blueprint, ClientBlueprintRequirementScope scope,
            ClientBlueprintRequirement clientRequirement);

    protected abstract void refresh(LazyBlueprint blueprint, RefreshTrigger refreshTrigger,
            ClientBlueprintRequirementScope requirementScope, ClientBlueprintRequirement clientRequirement);
}
