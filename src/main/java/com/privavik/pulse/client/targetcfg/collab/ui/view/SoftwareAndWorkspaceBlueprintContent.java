/*
 * Builds the control-center form for the running client blueprint and handles user switching and
 * migration for it. initialize blocks until the client activator is ready, stores the blueprint's
 * realm and user in CommonCollabUIServices and reads two property scopes while posting progress
 * text. createControlCenterControl lays out a ManagedForm with header labels, a run dashboard, a
 * tab folder whose pages fill on first selection, and side and bottom sections, then calls
 * activeBlueprint. That sets a LazyBlueprint as input at low fidelity, trims tabs, listens for
 * changes and schedules PrepareForHighFidelityJob, which raises fidelity and finally starts a
 * monitor that form disposal stops.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.view;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.IChangeUserHandler;
import com.privavik.pulse.client.common.collab.ui.IUserChangedListener;
import com.privavik.pulse.client.common.collab.ui.LazyBlueprintDirectHostsService;
import com.privavik.pulse.client.common.collab.ui.internal.CommonCollabUIActivator;
import com.privavik.pulse.client.common.collab.ui.section.general.AboutThisProfileSectionPart;
import com.privavik.pulse.client.common.collab.ui.section.general.BigButtonViewer;
import com.privavik.pulse.client.common.collab.ui.section.general.PendingChangesSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.AbstractClientBlueprintTab;
import com.privavik.pulse.client.contrib.ui.blueprint.ClientBlueprintTabFormPart;
import com.privavik.pulse.client.contrib.ui.blueprint.ClientBlueprintTabsService;
import com.privavik.pulse.client.contrib.ui.blueprint.ILazyBlueprintListener;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprintsMonitor;
import com.privavik.pulse.client.contrib.ui.blueprint.TransientContext;
import com.privavik.pulse.client.contrib.ui.widget.ReflectedLabel;
import com.privavik.pulse.client.targetcfg.collab.ui.actions.RunLazyBlueprintAction;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.CollabUIActivator;
import com.privavik.pulse2.client.common.OnlineStatusService;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.ClientCatalogServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintBranding;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirementScope;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableGroup;
import com.privavik.pulse2.client.common.provisioning.changes.ClientBlueprintSelectableItem;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;
import com.privavik.pulse2.client.updatesite.injector.UpdateSitesCacheService;
import com.privavik.pulse2.common.ui.BrowserServices;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * initialize registers this object as the change-user handler, so CommonCollabUIServices routes
 * user changes and migrations here.
 */
public class SoftwareAndWorkspaceBlueprintContent implements
		IChangeUserHandler {
	private static final Logger LOGGER = Logger
			.getLogger(SoftwareAndWorkspaceBlueprintContent.class.getName());

	/**
	 * The folder's item indices must stay aligned with pages, because the selection listener looks
	 * a page up by folder index.
	 */
	private CTabFolder folder;
	protected ReflectedLabel header;
	protected ReflectedLabel version;
	/**
	 * Holds one form part per shown tab, in folder order. updateVisibleTabs removes an entry
	 * together with its tab item, so the two orders keep matching.
	 */
	protected List<ClientBlueprintTabFormPart> pages;
	/**
	 * Set by activeBlueprint. The header text, the banner and tab filtering all read it, so
	 * activeBlueprint must have run before them.
	 */
	protected LazyBlueprint thisBlueprint;
	/**
	 * Created in createControlCenterControl. Every other method that touches the form assumes that
	 * call has already happened.
	 */
	private ManagedForm managedForm;
	private BigButtonViewer runViewer;
	/**
	 * The background job writes this on the display thread once fidelity is high, and the form's
	 * dispose listener stops and clears it. It stays null if the form is disposed first.
	 */
	protected LazyBlueprintsMonitor blueprintMonitor;

	/**
	 * Blocks the calling thread, polling every 500 ms until the activator reports it is
	 * initialized. Label updates go through asyncExec, so if this runs on the display thread they
	 * only appear after it returns.
	 */
	public void initialize(final ReflectedLabel label) throws CoreException {
		// wait for pulse2targetcfg to initialize
		while (!PulseActivator.getDefault().isInitialized()) {
			try {
				// An interrupt is swallowed and polling continues, so the loop only ends once
				// initialization finishes.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// do nothing
			}
		}

		// now capture the correct identity for the operating environment
        ClientBlueprint clientBlueprint =
            ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
        // A null result means there is no metadata for the installed software. The unchecked
        // exception ends initialization before any service state is set.
        if (clientBlueprint == null) {
            throw new IllegalStateException("Could not retrieve metadata for installed software; unable to proceed.");
        }
		// The realm ID is set first because getRealmScope, read below, depends on it.
		CommonCollabUIServices services = CommonCollabUIServices.getInstance();
		services.setActiveRealmID(clientBlueprint.getRealmID());
		services.setChangeUserHandler(this);
		services.setRunLazyBlueprintAction(new RunLazyBlueprintAction());

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				label.setText("Loading Software and Workspace Center... 40%");
			}
		});
		// The returned value is not used; the call is made only for the read itself. The
		// blueprint's own scope is read the same way next.
		PropertyServices.getProperty("force", CommonCollabUIServices
				.getInstance().getRealmScope(), null);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				label.setText("Loading Software and Workspace Center... 50%");
			}
		});
		PropertyServices.getProperty("force",
				clientBlueprint.getPropertyScope(), null);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				label.setText("Loading Software and Workspace Center... 75%");
			}
		});
		// The user ID is recorded last, after both property reads.
		services.setUserID(clientBlueprint.getUserID());
	}

	/**
	 * Must be called on the display thread, since it creates widgets. Returns null for a disposed
	 * parent; otherwise it returns the managed form's scrolled form after activeBlueprint has set
	 * its input.
	 */
	public Control createControlCenterControl(Composite formParent) {
		if (formParent.isDisposed())
			return null;

		managedForm = new ManagedForm(formParent);
		managedForm.setContainer(this);
		// Stops the monitor started by PrepareForHighFidelityJob. The null check covers a form
		// disposed before the job reached that step.
		managedForm.getForm().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (blueprintMonitor != null) {
					blueprintMonitor.stop();
					blueprintMonitor = null;
				}
			}
		});

		Composite parent = managedForm.getForm().getBody();
		FormToolkit toolkit = getManagedForm().getToolkit();

		// Five columns. Row one holds the header, the version, the dashboard, a separator spanning
		// three rows and the logo. Row two holds the tab folder over three columns plus the side
		// container spanning two rows. Row three holds the bottom split over three columns.
		final GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 4;
		layout.marginWidth = 9;
		layout.marginTop = 2;
		layout.marginBottom = 4;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 2;
		parent.setLayout(layout);

		header = new ReflectedLabel(parent);
		// Each RGB component of the gradient start color is halved with integer division, so (201,
		// 120, 60) becomes (100, 60, 30). The header and version share this darker shade.
		Color headerColor = new Color(parent.getDisplay(),
				toolkit.getColors().getColor(
						IFormColors.H_GRADIENT_START).getRed() / 2,
				toolkit.getColors().getColor(
						IFormColors.H_GRADIENT_START).getGreen() / 2,
				toolkit.getColors().getColor(
						IFormColors.H_GRADIENT_START).getBlue() / 2);
		header.setForeground(headerColor);
		header.setBackground(parent.getBackground());
		final GridData headerLabelLayoutData = new GridData(SWT.FILL,
				SWT.CENTER, false, false);
		header.setLayoutData(headerLabelLayoutData);
		// The header is twice the base size and bold; the version below is 1.5 times the base size
		// and keeps its style.
		growFont(header, 2, true);

		version = new ReflectedLabel(parent);
		version.setForeground(headerColor);
		version.setBackground(parent.getBackground());
		final GridData versionLayoutData = new GridData(SWT.FILL, SWT.BOTTOM,
				true, false);
		version.setLayoutData(versionLayoutData);
		growFont(version, 1.5f, false);

		// for the run dashboard in blueprint control center
		Composite dashboard = toolkit.createComposite(parent);
		// The dashboard holds the run viewer and then the close link.
		final GridLayout dashboardLayout = new GridLayout(3, false);
		dashboardLayout.marginHeight = 0;
		dashboardLayout.marginWidth = 0;
		dashboardLayout.horizontalSpacing = 4;
		dashboardLayout.marginBottom = 4;
		dashboard.setLayout(dashboardLayout);
		GridData hLayoutData = null;

		// run dashboard
		runViewer = new BigButtonViewer(dashboard, SWT.NONE, toolkit);
		GridData runLayoutData = new GridData(SWT.RIGHT, SWT.CENTER,
				true, false);
		runViewer.getControl().setLayoutData(runLayoutData);
		// The run viewer starts hidden and is handed to the pending-changes section built below.
		// Its layout runnable re-lays out the whole form body.
		runViewer.getControl().setVisible(false);
		runViewer.setLayoutRunnable(new Runnable() {
			@Override
			public void run() {
				parent.layout(true);
			}
		});
		runViewer
				.setImage(CommonCollabUIActivator
						.getImage("/icons/actions24/runblueprint.png"));

		hLayoutData = new GridData(SWT.CENTER, SWT.FILL, false, false);
		hLayoutData.heightHint = 24;
		// The casts rely on the viewer's control being a Composite with a GridLayout. The vertical
		// separator created next is added inside that composite.
		Composite runButtons = (Composite) runViewer.getControl();
		GridLayout runButtonsLayout = (GridLayout) runButtons.getLayout();
		runButtonsLayout.numColumns = 3;
		runButtonsLayout.marginBottom = 0;
		final Control vsep1 = toolkit.createSeparator(
				runButtons, SWT.VERTICAL);
		vsep1.setLayoutData(hLayoutData);

		// close ControlCenter
		final ImageHyperlink closeCenter = toolkit.createImageHyperlink(
				dashboard, SWT.NONE);
		closeCenter.setImage(CollabUIActivator
				.getImage("/icons/closecenter.png"));
		hLayoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		closeCenter.setLayoutData(hLayoutData);
		closeCenter.setToolTipText("Return to Workbench");
		// Closes the active page's current perspective without saving parts and without closing
		// the page.
		closeCenter.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// close collab center perspective
				PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.closePerspective(
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow()
										.getActivePage().getPerspective(),
								false, false);
			}
		});

		// The separator spans three rows, so it divides the left block from the logo and side
		// container in every row.
		final Control vsep2 = toolkit.createSeparator(parent, SWT.VERTICAL);
		hLayoutData = new GridData(SWT.CENTER, SWT.FILL, false, false);
		hLayoutData.verticalSpan = 3;
		vsep2.setLayoutData(hLayoutData);

		// PULSE logo
		final Label logo = toolkit.createLabel(parent, null);
		logo.setImage(CommonCollabUIActivator
				.getImage("/icons/pulse-logo-small.png"));
		final GridData logoLayoutData = new GridData(SWT.CENTER, SWT.CENTER,
				false, false);
		logo.setLayoutData(logoLayoutData);

		// The folder spans three columns and gets preferred size hints of 200 by 200.
		this.folder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		GridData tabFolderLayoutData = new GridData(GridData.FILL,
				GridData.FILL, true, true);
		tabFolderLayoutData.heightHint = 200;
		tabFolderLayoutData.widthHint = 200;
		tabFolderLayoutData.horizontalSpan = 3;
		folder.setLayoutData(tabFolderLayoutData);
		final FormColors colors = toolkit.getColors();
		final Color selection = colors.getColor(IFormColors.H_GRADIENT_START);
		final Color selection2 = colors.getColor(IFormColors.H_GRADIENT_END);
		// The selected-tab background is a vertical gradient from the start color to the end color
		// at 75%, then holds the end color through 100%.
		folder.setSelectionBackground(new Color[] { selection, selection2,
				selection2 }, new int[] { 75, 100 }, true);
		folder.setSimple(false);
		growFont(folder, 1.5f, false);
		toolkit.adapt(folder);

		final List<AbstractClientBlueprintTab> tabs;
		try {
			// A CoreException here is logged and rethrown unchecked, which aborts the whole form
			// build.
			tabs = ClientBlueprintTabsService.getTabsForScope();
		} catch (CoreException e) {
			LOGGER.log(Level.SEVERE, "Fatal error loading tab data", e);
			throw new IllegalStateException("Fatal error loading tab data", e);
		}
		pages = new ArrayList<ClientBlueprintTabFormPart>(tabs.size());
		// Hidden tabs get no item and no page. Each shown tab gets an item whose control is an
		// empty composite. The item stores the tab under the "clientBlueprintTab" key for
		// updateVisibleTabs and the form part as its default data, and the part joins the managed
		// form so it receives input and refreshes.
		for (final AbstractClientBlueprintTab tab : tabs) {
			if (!tab.isVisible()) {
				continue;
			}
			final CTabItem cti = new CTabItem(folder, SWT.NONE);
			cti.setText(tab.getName());
			Composite content = toolkit.createComposite(folder, SWT.NONE);
			GridLayout fillLayout = new GridLayout(1, true);
			fillLayout.marginHeight = 0;
			fillLayout.marginWidth = 0;
			content.setLayout(fillLayout);
			cti.setControl(content);
			cti.setData("clientBlueprintTab", tab);
			final ClientBlueprintTabFormPart formPart = tab
					.createFormPart();
			pages.add(formPart);
			cti.setData(formPart);
			formPart.setTab(cti);
			formPart.initialize(getManagedForm());
			getManagedForm().addPart(formPart);
		}
		{
			// Only the first page is filled eagerly. If no tab is shown, pages.get(0) throws
			// IndexOutOfBoundsException.
			ClientBlueprintTabFormPart p = pages.get(0);
			p.createContents((Composite) p.getTab().getControl());
			folder.setSelection(0);
		}
		// Fills a page the first time it is selected, detected by its composite having no
		// children. It then lays the page out and refreshes the form so the new controls show
		// current data.
		folder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final ClientBlueprintTabFormPart page = pages.get(folder
						.getSelectionIndex());
				Composite content = (Composite) page.getTab().getControl();
				if (content.getChildren().length == 0) {
					page.createContents(content);
					content.layout(true);
					getManagedForm().refresh();
				}
			}
		});

		Composite sideContainer = toolkit
				.createComposite(parent);
		GridLayout sideContainerLayout = new GridLayout(1, false);
		sideContainerLayout.marginHeight = 0;
		sideContainerLayout.marginWidth = 0;
		sideContainerLayout.verticalSpacing = 5;
		sideContainer.setLayout(sideContainerLayout);
		// The side container is one column wide and two rows tall, with a preferred width of 200.
		GridData sideContainerLayoutData = new GridData(SWT.FILL, SWT.FILL,
				false, false, 1, 2);
		sideContainerLayoutData.widthHint = 200;
		sideContainer.setLayoutData(sideContainerLayoutData);

		Label banner;
		// When the private-label property is true, the side column shows a getting-started section
		// and no banner. Otherwise an empty banner label is created here and filled after
		// activeBlueprint runs. The tips and news sections are added in both cases.
		if (PropertyServices
				.getBooleanProperty(
						"com.privavik.pulse.common.running.privatelabel", new SystemOverrideScope(), false)) {
			GettingStartedSectionPart gettingStarted = new GettingStartedSectionPart(
					sideContainer, toolkit);
			gettingStarted.getSection().setLayoutData(
					new GridData(SWT.FILL, SWT.TOP,
							true, false));

			getManagedForm().addPart(gettingStarted);
			banner = null;
		} else {
			banner = new Label(sideContainer, SWT.NONE);
		}
		TipsAndTricksSectionPart tipsAndTricks = new TipsAndTricksSectionPart(
				sideContainer, toolkit);
		tipsAndTricks.getSection().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		getManagedForm().addPart(tipsAndTricks);

		InTheNewsSectionPart inTheNews = new InTheNewsSectionPart(
				sideContainer, toolkit);
		inTheNews.getSection().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		getManagedForm().addPart(inTheNews);

		// Spans the three left columns. Its two columns hold the about-this-profile and
		// pending-changes sections side by side with identical size hints.
		Composite bottomSplit = toolkit.createComposite(parent);
		GridLayout bottomSplitLayout = new GridLayout(2, false);
		bottomSplitLayout.marginWidth = 0;
		bottomSplitLayout.marginHeight = 0;
		bottomSplit.setLayout(bottomSplitLayout);
		bottomSplit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				3, 1));

		AboutThisProfileSectionPart aboutThisProfile = new AboutThisProfileSectionPart(
				bottomSplit, toolkit);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.heightHint = 120;
		layoutData.widthHint = 100;
		layoutData.verticalIndent = 4;
		aboutThisProfile.getSection().setLayoutData(layoutData);
		getManagedForm().addPart(aboutThisProfile);

		// The pending-changes section receives runViewer, the dashboard's hidden run control.
		PendingChangesSectionPart pendingChanges = new PendingChangesSectionPart(
				bottomSplit, toolkit, runViewer);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.heightHint = 120;
		layoutData.widthHint = 100;
		layoutData.verticalIndent = 4;
		pendingChanges.getSection().setLayoutData(layoutData);
		getManagedForm().addPart(pendingChanges);

        // Runs after every part is added, so the setInput inside reaches them all. It also runs
        // before the banner code, which reads thisBlueprint.
        activeBlueprint();

		if (banner != null) {
			// A binary property in the blueprint's scope may hold custom banner image bytes;
			// without it the bundled image is used.
			final byte[] customBanner = PropertyServices
					.getBinaryProperty(
							"com.privavik.pulse.client.banner.image",
							thisBlueprint.getPropertyScope(), null);
			final Image image;
			if (customBanner == null) {
				image = CollabUIActivator.getImage("icons/banner-sdc.png");
			} else {
				image = ImageDescriptor.createFromImageData(
						new ImageData(new ByteArrayInputStream(customBanner)))
						.createImage();
				// Unlike the bundled image, the custom one is the banner's own.
				banner.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
			}

			banner.setImage(image);
			banner.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			banner.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					// The URL property is read on each click, so a changed value takes effect
					// without rebuilding. A malformed URL or a browser failure is logged and
					// reported in a dialog.
					String url = PropertyServices.getStringProperty(
							"com.privavik.pulse.client.banner.url",
							thisBlueprint.getPropertyScope(),
							"http://vendor.example/sdc");
					try {
						BrowserServices.openURL(new URL(url));
					} catch (Exception ex) {
						LOGGER.log(Level.WARNING, "Unable to open browser", ex);
						MessageDialog.openInformation(banner.getShell(),
								"Unable to Open Browser", "Failed to open:\n"
										+ url);
					}
				}
			});
			final GridData bannerLayoutData = new GridData(SWT.CENTER,
					SWT.CENTER, true, false);
			// The label's size hints equal the image bounds, so the banner shows the image at its
			// own size.
			bannerLayoutData.widthHint = image.getBounds().width;
			bannerLayoutData.heightHint = image.getBounds().height;
			banner.setLayoutData(bannerLayoutData);
		}

		// Disposing this form runs both the monitor-stop hook and the listener-removal hook.
		return managedForm.getForm();
	}

	private ManagedForm getManagedForm() {
		return this.managedForm;
	}

	/**
	 * Fetches the blueprint again in client-only mode, wraps it with LazyBlueprint.goLazy, and
	 * converts a CoreException to IllegalStateException. Needs createControlCenterControl to have
	 * built the form and pages first.
	 */
	public void activeBlueprint() {
        LazyBlueprint live;
        try {
            live = LazyBlueprint.goLazy(
                ClientBlueprintServices.getThisBlueprint(
                    ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor()));
        } catch (CoreException ce) {
            throw new IllegalStateException(ce);
        }
        // Starts at low fidelity; PrepareForHighFidelityJob later raises it to medium and then
        // high.
        live.getTransientContext().setFidelity(TransientContext.BlueprintFidelity.LOW);
        LazyBlueprintDirectHostsService.enableFor(live);

        /*
         * do a quick online check
         */
        live.getMonitor().checkOnline(true, new NullProgressMonitor());

        // Comes after a blocking online check. thisBlueprint is assigned after setInput and
        // refresh but before updateHeaderText and updateVisibleTabs, which both read it.
        getManagedForm().setInput(live);
        getManagedForm().refresh();
        thisBlueprint = live;
        updateHeaderText();

        updateVisibleTabs();

        // UI work is posted with asyncExec, so callbacks may arrive on any thread. A structural
        // change updates the header and refreshes each page's form unless it is disposed. A
        // changed requirement updates the header only if it is branding. All other events are
        // ignored.
        ILazyBlueprintListener l = new ILazyBlueprintListener() {

            public void lazyBlueprintStructuralChange(
                    final LazyBlueprint lazyBlueprint) {
                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        updateHeaderText();
                        for (ClientBlueprintTabFormPart p : pages) {
                            IManagedForm mf = p.getManagedForm();
                            if (!mf.getForm().isDisposed()) {
                                mf.refresh();
                            }
                        }
                    }
                });

            }

            // Left empty, so the state-change calls made by PrepareForHighFidelityJob have no
            // effect on this listener.
            public void lazyBlueprintStateChange(LazyBlueprint lazyBlueprint) {
            }

            public void lazyBlueprintRequirementRemoved(
                    LazyBlueprint lazyBlueprint,
                    ClientBlueprintRequirementScope scope,
                    ClientBlueprintRequirement req) {
            }

            public void lazyBlueprintRequirementChanged(
                    final LazyBlueprint lazyBlueprint,
                    ClientBlueprintRequirementScope scope,
                    ClientBlueprintRequirement requirement) {
                if (requirement instanceof ClientBlueprintBranding) {
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run() {
                            updateHeaderText();
                        }
                    });
                }
            }

            public void lazyBlueprintRequirementAdded(LazyBlueprint lazyBlueprint, ClientBlueprintRequirementScope cs,
                    ClientBlueprintRequirement req) {
            }

            public void lazyBlueprintSelectItemChanged(LazyBlueprint lazyBlueprint, ClientBlueprintSelectableItem item) {
            }

            public void lazyBlueprintSelectItemsUpdatedForGroup(LazyBlueprint lazyBlueprint,
                    ClientBlueprintSelectableGroup group) {
            }
        };

        live.addListener(l);
        // The listener updates this form's widgets, so it is removed when the form is disposed.
        getManagedForm().getForm().addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                live.removeListener(l);
            }
        });

        // raise fidelity in the background
        new PrepareForHighFidelityJob(live).schedule();

    }

	/**
	 * Iterates over a copy because pages is changed inside the loop. Each tab whose shouldShowFor
	 * returns false loses both its page entry and its item, which keeps pages aligned with the
	 * folder indices.
	 */
	private void updateVisibleTabs() {
		List<ClientBlueprintTabFormPart> need = new ArrayList<ClientBlueprintTabFormPart>(
				pages);
		for (ClientBlueprintTabFormPart candidate : need) {
			CTabItem citm = candidate.getTab();
			AbstractClientBlueprintTab tab = (AbstractClientBlueprintTab) citm
					.getData("clientBlueprintTab");
			if (!tab.shouldShowFor(thisBlueprint)) {
				pages.remove(candidate);
				citm.dispose();
			}
		}
	}

	/**
	 * isAssignableFrom is asked of each page's class, so a page matches when its class is c or a
	 * superclass of c. For example, if c extends page class P, a P page matches. The last match
	 * wins, and the caller must pass a class that some page matches.
	 */
	public <T extends ClientBlueprintTabFormPart> void openTab(Class<T> c) {
		ClientBlueprintTabFormPart match = null;
		for (ClientBlueprintTabFormPart tab : pages) {
			if (tab.getClass().isAssignableFrom(c)) {
				match = tab;
			}
		}

		folder.setSelection(match.getTab());
	}

	/**
	 * Scales only the first FontData entry and truncates the result. For example, 9 pt × 1.5 =
	 * 13.5 becomes 13, and 10 pt × 2 becomes 20. The new font is disposed with the control.
	 */
	private void growFont(Control control, double scalingFactor,
			boolean bold) {
		Font f = control.getFont();
		FontData[] fds = f.getFontData();
		int newSize = (int) (fds[0].getHeight() * scalingFactor);
		final Font font = new Font(f.getDevice(), fds[0].getName(), newSize,
				bold ? fds[0].getStyle() | SWT.BOLD : fds[0].getStyle());
		control.setFont(font);
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	/**
	 * Must run on the display thread, since it sets label text. Uses the last BASE-scope branding
	 * requirement, which must exist. For example, base title "Studio" and current title "Studio"
	 * on a non-lineup blueprint give the property header or "Control Your Software", while current
	 * title "Studio Pro" gives "Manage Studio Pro".
	 */
	private void updateHeaderText() {
		ClientBlueprintBranding baseBranding = null;

		for (Object c : thisBlueprint
				.getRequirementsByScope(ClientBlueprintRequirementScope.BASE)) {
			if (c instanceof ClientBlueprintBranding) {
				baseBranding = (ClientBlueprintBranding) c;
			}
		}

		String candidateTitle = baseBranding.getTitle();
		String blueprintTitle = thisBlueprint.getBranding().getTitle();

		if (thisBlueprint.isLineupBased()
				|| !candidateTitle.equals(blueprintTitle)) {

			header.setText("Manage " + thisBlueprint.getBranding().getTitle());
		} else {
			String headerText = PropertyServices
					.getStringProperty(
							"com.privavik.pulse.launcher.software.and.workspace.blueprint.content.header",
							thisBlueprint.getPropertyScope(),
							"Control Your Software");
			header.setText(headerText);
		}

		// The version label shows getOneMetaPublicVersion whichever header branch ran.
		version.setText(thisBlueprint.getOneMetaPublicVersion());

	}

	/**
	 * Stores the new user ID, then notifies each registered listener in turn. The scope token and
	 * monitor are not used here.
	 */
	@Override
	public void changeUser(int newUserId, String userScopeToken,
			IProgressMonitor monitor) {
		CommonCollabUIServices.getInstance().setUserID(newUserId);
		for (IUserChangedListener ucl : CommonCollabUIServices.getInstance()
				.getUserChangedListeners()) {
			ucl.userChanged(newUserId);
		}
	}

	/**
	 * Migrates every blueprint known to the old user's monitor to the new ID. An IOException is
	 * logged and the loop moves on to the next blueprint.
	 */
	@Override
	public void migrateUser(int existingId, int newId, String userScopeToken,
			IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor);
		sm.beginTask("Migrating profiles", 5);
		try {
            LazyBlueprint[] allBlueprintsUnsafe = LazyBlueprintsMonitor.getMonitorForUser(existingId).getBlueprints();
			if (allBlueprintsUnsafe == null || allBlueprintsUnsafe.length == 0)
				return;

			// The initial 5 ticks are replaced by one tick per blueprint, and a failed migration
			// leaves its tick unused. done runs in finally, so it also runs on the early return
			// when there are no blueprints.
			sm.setWorkRemaining(allBlueprintsUnsafe.length);
            for (LazyBlueprint s : allBlueprintsUnsafe) {
				try {
					s.migrateUser(newId, userScopeToken);
					sm.worked(1);
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE,
							"Could not migrate " + s.getPrimaryID()
									+ " to user id " + newId, e);
				}
			}
		} finally {
			sm.done();
		}
	}

    /**
     * Wait for local properties to load as they contain critical information such as branding. Try to get the blueprint
     * up to date if possible to ensure catalog is current.
     */
    private class PrepareForHighFidelityJob extends Job {

        private LazyBlueprint blueprint;

        /**
         * Runs as a system job named "fidelity", so progress views do not present it as a user
         * job.
         */
        public PrepareForHighFidelityJob(LazyBlueprint blueprint) {
            super("fidelity");
            setSystem(true);
            this.blueprint = blueprint;
        }

        /**
         * Order of steps: load properties, sync unless orphaned, load the catalog, set medium
         * fidelity and refresh; then refresh update sites when recently online, set high fidelity,
         * notify listeners, refresh and start the monitor. A CoreException in the first block
         * skips ahead to the update-site step, and high fidelity is set after either CoreException
         * handler.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            LOGGER.log(Level.INFO, "Starting fidelity preparation for blueprint details");

            /*
             * wait for properties to load
             */
            try {
                PropertyServices.loadPropertiesForScope(blueprint.getPropertyScope());

                /*
                 * is the blueprint current -- skip if orphaned from the server
                 */
                try {
                    // Any exception from the sync is ignored, so an offline client still loads its
                    // catalog and reaches medium fidelity.
                    if (!blueprint.isOrphanedFromServer()) {
                        blueprint.syncNow(true);
                    }
                } catch (Exception e) {
                    // unable to sync with online server
                }

                /*
                 * load the catalog
                 */
                ClientCatalogServices.getCatalogForBlueprint(blueprint);

                /*
                 * mark the catalog as ready for display now
                 */
                blueprint.getTransientContext().setFidelity(
                        TransientContext.BlueprintFidelity.MEDIUM);

                /*
                 * reflect new state to UI
                 */
                if (header.isDisposed()) {
                    return Status.OK_STATUS;
                }
                // The header is checked before getDisplay because getDisplay throws SWTException
                // on a disposed widget. The runnable checks again, since the form can be disposed
                // before it runs.
                header.getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (header.isDisposed()) {
                            return;
                        }
                        getManagedForm().refresh();
                    }
                });

            } catch (CoreException e) {
                LOGGER.log(Level.WARNING, "An error occurred checking for newer blueprint content", e);
            }

            /*
             * check if there are new update sites for this blueprint if connected to the network
             */
            try {
                // Update sites are refreshed only when the online service reports recent
                // connectivity. A CoreException is logged and the job continues.
                if (OnlineStatusService.wasRecentlyOnline()) {
                    UpdateSitesCacheService.getInstance().refreshIfNeeded(blueprint.getUpdateSiteURIs(),
                            true, monitor);
                } else {
                    LOGGER.log(Level.INFO, "No connectivity to server, not checking for "
                            + "newer update site metadata");
                }
            } catch (CoreException e) {
                LOGGER.log(Level.WARNING, "An error occurred checking for newer update site metadata", e);
            }

            /*
             * mark the model as ready for operations
             */
            blueprint.getTransientContext().setFidelity(TransientContext.BlueprintFidelity.HIGH);

            /*
             * reflect new state to other UI models
             */
            for (ILazyBlueprintListener l : blueprint.getAllListeners()) {
                // Listeners are called on this job thread, not the display thread, after high
                // fidelity is set.
                l.lazyBlueprintStateChange(blueprint);
            }

            /*
             * update the UI with any new findings
             */
            if (header.isDisposed()) {
                return Status.OK_STATUS;
            }
            header.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    // If the form is gone by now, no monitor is started, so the dispose listener
                    // has nothing to stop.
                    if (getManagedForm().getForm().isDisposed()) {
                        return;
                    }
                    getManagedForm().refresh();

                    /*
                     * start focusing on the active blueprint being shown; on the display thread,
                     * like the form's dispose listener that stops it
                     */
                    blueprintMonitor = LazyBlueprintsMonitor.getMonitorForUser(blueprint.getUserID());
                    // The monitor is limited to this blueprint's primary ID before it is started.
                    blueprintMonitor.setMonitorSingleBlueprintWithID(blueprint.getPrimaryID());
                    blueprintMonitor.start();
                }
            });

            return Status.OK_STATUS;
        }
    }
}
