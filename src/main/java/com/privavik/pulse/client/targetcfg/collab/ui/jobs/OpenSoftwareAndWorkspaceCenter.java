/*
 * Command handler that takes the user to the software and workspace center perspective. It closes
 * the intro part if one is open, then either resets the center perspective when it is already
 * active or switches the active page to it and resets it, and finally hides the intro view if it
 * is on the page.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.jobs;

import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;

public class OpenSoftwareAndWorkspaceCenter extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IIntroPart introPart = PlatformUI.getWorkbench().getIntroManager().getIntro();
		if (introPart != null)
			PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
		
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		IPerspectiveDescriptor activePerspective = activePage.getPerspective();
		IPerspectiveDescriptor perspectiveById = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(SoftwareAndWorkspaceCenterPerspectiveFactory.ID);
		// Descriptors are compared by reference, so this relies on the registry handing back the
		// same instance the page holds.
		if (perspectiveById == activePerspective) {
			activePage.resetPerspective();
			return null;
		}
		
		activePage.setPerspective(perspectiveById);
		// Resetting after the switch puts back the layout built by the perspective factory,
		// discarding any earlier user rearrangement.
		activePage.resetPerspective();

		// hide intro view
		IWorkbenchPart part;
		for (IViewReference viewRef : activePage.getViewReferences()) {
			// Passing false leaves views that were never restored alone, so their part is null and
			// the instanceof check below skips them.
			part = viewRef.getPart(false);
			if (viewRef.getId().equals("org.eclipse.ui.internal.introview")) {
				if (part instanceof IViewPart) {
					activePage.hideView((IViewPart) part);
				}
			}
		}
		
		return null;
	}

}
