/*
 * Checks a license server for product, document and message-pack updates and for server-sent
 * notifications, and shows the results as main-window notifications and as a generated HTML
 * download page. Automatic checks start at autoCheck, which may warn about license expiry and,
 * when the saved Updates configuration says a check is due, runs checkNow on a background thread.
 * Manual checks go through onCheckForUpdates and onPrepareDistribution. Components fetched by
 * getUpdates are filtered by comparing artifact id and version against local installs: message
 * packs read from the config folder, or the list from prepareInstalledComponentList. UI work
 * started on background threads goes through SwingUtils.invokeNowOrLater, and checkNow and
 * onCheckForUpdates stamp the last-checked time into the shared Updates configuration and save it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.ProductComponent;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.ApplicationManager;
import com.ixnodor.transform.design.app.ApplicationSubsystem;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.config.MessageLibraryConfiguration;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.NameVersion;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.net.ProxyManager;
import com.ixnodor.transform.util.net.ProxySettings;
import com.ixnodor.transform.util.template.TemplateUtil;
import com.volante.install.MessagePackInfo;
import com.volante.install.MessagePackInstaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CheckForUpdates {
	/**
	 * Name and artifact-id source of the first entry in prepareInstalledComponentList, the one
	 * that stands for the application itself at DesignerConstants.VERSION.
	 */
	public static final String COMPOSER = "Composer";

    /**
     * Key under which the subsystem is registered with the ApplicationManager, and the subsystem
     * set on every notification this class creates.
     */
    public static final String UPDATES_SUBSYSTEM = "Updates";

    // notifications
    public static final String UPDATES_SUBSYSTEM_CLASSIFICATION = "Updates";
    /**
     * Fixed id of the single product-update notification, so clearNotifications can remove the
     * previous list before a new one is added; displayProductUpdates also uses it as that
     * notification's link.
     */
    public static final String UPDATES_SUBSYSTEM_UPDATE_ID = "ProductUpdate";

    /**
     * Classification for notifications fetched from the server; selecting one opens its link in
     * handleNotificationCallback.
     */
    public static final String NOTIFICATION_CLASSIFICATION = "Notification";

    /**
     * Used as both classification and id of the license-expiry warning, so clearing by that pair
     * removes it; handleNotificationCallback returns false for it.
     */
    private static final String EVAL_WARNING_CLASSIFICATION = "EvaluationWarning";

    /**
     * Item limit checked in displayProductUpdates; because the check is index greater than the
     * limit, up to 21 entries are listed before the "...." line.
     */
    public static final int MAX_UPDATES_ITEM_DISPLAY = 20;

    /**
     * An expiry warning is added only when the day count from DateUtils.daysBetween is below this
     * value; otherwise older warnings are cleared.
     */
    public static final int LICENSE_WARNING_CUTOFF = 30;
    /**
     * Within this many days the warning becomes a popup on every third day, e.g. at 15, 12, 9 and
     * 6.
     */
    public static final int LICENSE_WARNING_POPUP_CUTOFF = 15;
    /**
     * At or below this day count the warning pops up every time; it is also the modulus for the
     * every-third-day rule.
     */
    private static final int LICENSE_WARNING_POPUP = 3;

    /**
     * Shared by the static helpers, such as removeOlderPacks, as well as by instance methods.
     */
    protected static Log log = LogFactory.getLog(CheckForUpdates.class);

    /**
     * Source of the main window, the notification manager, the saved configuration and the feature
     * check used by checkFeatureListApplicable.
     */
    private IApplication application;

    /**
     * Supplies the add-ins, format plugins and code generators that filterExecutables compares
     * against when excludeInstalled is true.
     */
    CartridgeDesigner cartridgeDesigner;
    
    /**
     * Registration happens at construction, so the notification callback exists before autoCheck
     * can post any notification.
     */
    CheckForUpdates(IApplication application, CartridgeDesigner cartridgeDesigner) {
        this.application = application;
        this.cartridgeDesigner = cartridgeDesigner;
        registerSubsystem(application);
    }

    /**
     * Adds the Updates subsystem only if none is registered yet. The anonymous subsystem captures
     * this instance, so with several instances every callback runs on the first instance that
     * registered.
     */
    private synchronized void registerSubsystem(IApplication application) {
        ApplicationManager applicationManager = application.getApplicationManager();
        ApplicationSubsystem updates = applicationManager.getApplicationSubsystem(UPDATES_SUBSYSTEM);
        if (updates == null) {
            applicationManager.addApplicationSubsystem(new ApplicationSubsystem(UPDATES_SUBSYSTEM) {
                public boolean onHandleNotificationSelected(IApplication application, Notification notification) {
                    return handleNotificationCallback(application, notification);
                }
            });
        }
    }

    /**
     * Dispatches a selected notification by classification. Updates runs a full manual check and
     * returns true. Notification opens its link when it is not empty and returns true. Any other
     * classification, including the expiry warning, returns false. The wait cursor is reset in
     * finally on every path.
     */
    private boolean handleNotificationCallback(IApplication application, Notification notification) {
        application.getMainWindow().showWaitCursor(true);
        try {
            if (UPDATES_SUBSYSTEM_CLASSIFICATION.equals(notification.getNotificationClassification())) {
                onCheckForUpdates(application);
                return true;
            } else if (NOTIFICATION_CLASSIFICATION.equals(notification.getNotificationClassification())) {
                String link = notification.getLink();
                if (StringUtils.isNotEmpty(link)) {
                    DesktopUtil.openURL(link);
                }
            } else {
                return false;
            }
        } finally {
            application.getMainWindow().showWaitCursor(false);
        }
        return true;
    }

    /**
     * The due/not-due result is read once, before anything changes the last-checked time, and then
     * passed on. The network work runs on its own thread, so save here can run before that thread
     * ends; the thread saves again through setLastChecked.
     */
    public void autoCheck() {
        boolean check = shouldCheck();
        checkLicenseExpiry(check);
        if (check) {
            doAutoCheck();
        }
        save();
    }

    /**
     * Reports the product key, license id and version with an empty last argument; both checked
     * exceptions are swallowed so a failed report never stops the update check that follows on the
     * same thread.
     */
    private void updateUsage() {
        try {
            DesignerApp.updateUsageInfo(DesignerApp.getProductKey(), DesignerApp.getLicenseId(), DesignerApp.getVersionString(), "");
        } catch (IOException e) {
            // ignored, usage reporting is best effort
        } catch (LicenseException e) {
            // ignored, usage reporting is best effort
        }
    }

    /**
     * Check if evaluation period is almost over. We want to warn in advance.
     */
    static volatile boolean sessionEvalWarningChecked = false;

    static {
        // Registers the Updates configuration and its settings panel when the class loads. Every
        // getConfig("Updates") cast in this class relies on that registration.
        initConfig();
    }

    /**
     * Set only after verifyServerLicense succeeds, so an offline IOException leaves it false and
     * the server license is verified again on the next check.
     */
    static boolean licenseChecked = false;

    /**
     * Runs once per JVM session because the static flag is set before anything else, even when no
     * expiry date is known. Example: with a day count of 12, the count is below 30, so a warning
     * is added; 12 is at most 15 and 12 % 3 is 0, so it pops up. At 13 it is added without a
     * popup. At 2, or at zero or below, it always pops up.
     */
    private void checkLicenseExpiry(boolean notificationCheckPending) {
        if (!sessionEvalWarningChecked) {
            sessionEvalWarningChecked = true;
            if (DesignerApp.getLicenseValidTill() != null) {
                final Date licenseValidTill = DesignerApp.getLicenseValidTill();
                final int days = DateUtils.daysBetween(licenseValidTill, DateUtils.getDatePart(new Date()));
                final boolean shouldWarn = (days <= LICENSE_WARNING_POPUP || (days <= LICENSE_WARNING_POPUP_CUTOFF) && (days % LICENSE_WARNING_POPUP) == 0);
                // The notification is built inside invokeNowOrLater because autoCheck may be
                // called off the event thread; days and licenseValidTill are final so the Runnable
                // can capture them.
                if (days < LICENSE_WARNING_CUTOFF) {
                    SwingUtils.invokeNowOrLater(new Runnable() {
                        public void run() {
                            String message = "Your " + DesignerConstants.APPLICATION_NAME + " license expires in " + days + " days (" + DateUtils.formatInternational(licenseValidTill)
                                    + ")";
                            Notification notification = new Notification(DesignerConstants.APPLICATION_NAME + " License", message);
                            notification.setSubsystem(UPDATES_SUBSYSTEM);
                            notification.setNotificationClassification(EVAL_WARNING_CLASSIFICATION);
                            notification.setLink(null);
                            notification.setTime(new Date().getTime());
                            notification.setNotificationId(EVAL_WARNING_CLASSIFICATION);
                            notification.setShowAsPopup(shouldWarn);
                            notification.setIcon(SwingUtils.getImage("/images/volante32.png", this));
                            application.getMainWindow().addNotification(notification);
                        }
                    });
                } else {
                    // there are (or may be) previous notifications with
                    // this id. clear them.
                    NotificationManager notificationManager = application.getNotificationManager();
                    notificationManager.clearNotifications(UPDATES_SUBSYSTEM, EVAL_WARNING_CLASSIFICATION, EVAL_WARNING_CLASSIFICATION);
                }
            }
        }
    }

    /**
     * Usage reporting and checkNow run one after the other on a new, non-daemon thread, so the
     * caller returns at once and the network calls never block it.
     */
    public void doAutoCheck() {
        Thread th = new Thread(new Runnable() {
            public void run() {
                log.info("Update Designer usage");
                updateUsage();
                log.info("Check for updates & notifications");
                checkNow();
            }
        });
        th.start();
    }

    /**
     * Proxy settings are loaded and applied before the network calls, and the status text is
     * cleared in finally even if the check throws.
     */
    public void onCheckForUpdates() {
        application.getMainWindow().setStatusText("Checking for updates ...");
        try {
            ProxyManager.initProxy(ProxySettings.loadProxySettings());
            onCheckForUpdates(application);
        } finally {
            application.getMainWindow().setStatusText("");
        }
    }

    /**
     * Same proxy setup as onCheckForUpdates, but it only builds the distribution page and does not
     * stamp the last-checked time.
     */
    public void onPrepareDistribution() {
        application.getMainWindow().setStatusText("Preparing Distribution ...");
        try {
            ProxyManager.initProxy(ProxySettings.loadProxySettings());
            onGetDistribution(application);
        } finally {
            application.getMainWindow().setStatusText("");
        }
    }

    /**
     * Manual check of every category with installed components excluded. Found updates are listed
     * without a popup. The distribution page is built in every case, so with no updates the user
     * gets the "already have the latest version" dialog. Notifications are then fetched on a
     * separate thread, which stamps the last-checked time in finally.
     */
    public void onCheckForUpdates(IApplication application) {
        log.debug("onCheckForUpdates");
        final UpdatesConfiguration updatesConfiguration = (UpdatesConfiguration) ConfigurationManager.getInstance().getConfig("Updates");
        IMainWindow mainWindow = application.getMainWindow();
        mainWindow.showWaitCursor(true);
        try {
            final JFrame frameWindow = (JFrame) mainWindow.getFrameWindow();

            try {
                final List allUpdates = getUpdates(true, true, true);

                if (allUpdates.size() > 0) {
                    displayProductUpdates(allUpdates, false);
                }

                // Passes the full list, message packs, executables and documents, so the page
                // offers everything that getUpdates returned.
                prepareDistributionUpdate((JComponent) frameWindow.getContentPane(), allUpdates);

                Thread th = new Thread() {
                    public void run() {
                        try {
                            checkNotifications(updatesConfiguration);
                        } catch (Exception e) {
                            // ignored, notifications are optional
                        } finally {
                            setLastChecked(updatesConfiguration);
                        }
                    }
                };
                th.start();
            } catch (Exception e) {
                // The last-checked time is stamped here too, so a failed manual check still counts
                // as a check.
                setLastChecked(updatesConfiguration);
                DetailMessagePane.showDetailErrorMessage(frameWindow, "Unexpected error while checking for updates.\n" + e.getMessage(), e);
            }
        } finally {
            mainWindow.showWaitCursor(false);
        }
    }

    /**
     * Passes excludeInstalled as false, so both installed lists stay empty, every status comes out
     * NOT_INSTALLED, and all licensed executables, documents and message packs appear on the page,
     * not just newer ones.
     */
    public void onGetDistribution(IApplication application) {
        log.debug("onGetDistribution");
        final IMainWindow mainWindow = application.getMainWindow();
        mainWindow.showWaitCursor(true);
        try {
            final JFrame frameWindow = (JFrame) mainWindow.getFrameWindow();

            try {
                final List allUpdates = getUpdates(true, true, false);
                prepareDistributionUpdate((JComponent) frameWindow.getContentPane(), allUpdates);
            } catch (Exception e) {
                DetailMessagePane.showDetailErrorMessage(frameWindow, "Unexpected error while checking for updates.\n" + e.getMessage(), e);
            }
        } finally {
            mainWindow.showWaitCursor(false);
        }
    }

    /**
     * Runs on the background thread from doAutoCheck. The saved product and message-pack switches
     * choose the categories. With no updates, a stale product-update notification is cleared. The
     * UI work goes through invokeNowOrLater. Checked exceptions are only logged, and in that case
     * the last-checked time is not stamped, so the next start retries.
     */
    private void checkNow() {
        try {
            final UpdatesConfiguration updatesConfiguration = (UpdatesConfiguration) ConfigurationManager.getInstance().getConfig("Updates");
            final List updates = getUpdates(updatesConfiguration.isProductUpdates(), updatesConfiguration.isMessagePackUpdates(), true);

            if (updates.size() > 0) {
                SwingUtils.invokeNowOrLater(new Runnable() {
                    public void run() {
                        setLastChecked(updatesConfiguration);
                        displayProductUpdates(updates, true);
                    }
                });
            } else {
                application.getNotificationManager().clearNotifications(UPDATES_SUBSYSTEM, UPDATES_SUBSYSTEM_CLASSIFICATION, UPDATES_SUBSYSTEM_UPDATE_ID);
            }
            // Notifications are fetched with the last-checked time from before this check, so the
            // stamp must come after this call or the new notifications would be skipped.
            checkNotifications(updatesConfiguration);
            setLastChecked(updatesConfiguration);
        } catch (LicenseException e) {
            log.info(e.getMessage(), e);
        } catch (IOException e) {
            log.info(e.getMessage(), e);
        } catch (InterruptedException e) {
            log.info(e.getMessage(), e);
        }
    }

    /**
     * Does nothing unless other notifications are enabled. Asks for notifications since the last
     * check, or since the default start date when there was none. A notification is shown only if
     * it lists no features or at least one listed feature is licensed. The sleeps space out
     * popups: 1 second before the first and 2.5 seconds before each one after index 0.
     */
    private void checkNotifications(final UpdatesConfiguration updatesConfiguration) throws IOException, LicenseException, InterruptedException {
        if (updatesConfiguration.isOtherNotifications()) {
            Date lastChecked = updatesConfiguration.getLastChecked();
            long time = (lastChecked == null) ? UpdatesConfiguration.getDefaultCheckStartDate().getTime() : lastChecked.getTime();
            List notifications = getNotifications(time);
            if (notifications.size() > 0) {
                Thread.sleep(1000);
                for (int i = 0; i < notifications.size(); i++) {
                    final com.ixnodor.license.Notification licNotification = (com.ixnodor.license.Notification) notifications.get(i);
                    String features = licNotification.getFeatures();
                    // A null or empty feature list means the notification applies to everyone.
                    if (!StringUtils.isNotEmpty(features) || checkFeatureListApplicable(features)) {
                        if (i > 0) {
                            Thread.sleep(2500);
                        }
                        SwingUtils.invokeNowOrLater(new Runnable() {
                            public void run() {
                                Notification notification = new Notification(licNotification.getTitle(), licNotification.getMessage());
                                notification.setSubsystem(UPDATES_SUBSYSTEM);
                                notification.setNotificationClassification(NOTIFICATION_CLASSIFICATION);
                                notification.setLink(licNotification.getLink());
                                notification.setTime(licNotification.getTime());
                                notification.setNotificationId(licNotification.getId());
                                notification.setShowAsPopup(true);
                                notification.setIcon(SwingUtils.getImage("/images/volante32.png", this));
                                // Any earlier notification with the same server id is removed
                                // first, so a notification sent again replaces the old entry
                                // instead of adding a second copy.
                                application.getNotificationManager().clearNotifications(UPDATES_SUBSYSTEM, NOTIFICATION_CLASSIFICATION, notification.getNotificationId());
                                application.getMainWindow().addNotification(notification);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The list is trimmed, split on semicolons, and each entry is trimmed and prefixed before
     * application.check. For "a; b", a is checked first and b only if a fails. The first success
     * ends the loop, and a list with no entries returns false.
     */
    private boolean checkFeatureListApplicable(String features) {
        boolean oneFeatureApplicable = false;
        features = StringUtils.trim(features);
        String[] split = StringUtils.split(features, ';');
        for (int j = 0; j < split.length; j++) {
            String permName = split[j];
            String fullName = "volante.composer." + permName.trim();
            // TODO should check LicenseManager and cache
            // features as a set like the check method.
            if (application.check(fullName)) {
                oneFeatureApplicable = true;
                break;
            }
        }
        return oneFeatureApplicable;
    }

    /**
     * Builds one text notification listing the update names. Executables whose file name contains
     * "Documentation" are skipped and do not use up a letter. Message packs are listed only if
     * fewer than MAX_UPDATES_ITEM_DISPLAY entries were already used. The list is re-filtered here,
     * so documents in allUpdates never appear in the text.
     */
    private void displayProductUpdates(List allUpdates, boolean showPopup) {
        List<ProductComponent> messagePacks = filterMessagePacks(allUpdates);
        List<ProductComponent> execs = filterExecutables(allUpdates, true, "Executable", true);
        // If both filtered lists are empty, no notification is added and any older product-update
        // notification is left in place.
        if (execs.size() == 0 && messagePacks.size() == 0) {
            return;
        }

        String message = "";
        // The heading reads "Product", "Message Pack" or "Product & Message Pack", followed by "
        // updates are available. ".
        if (execs.size() > 0) {
            message += "Product";
        }
        if (messagePacks.size() > 0) {
            if (message.length() > 0) {
                message += " & ";
            }
            message += "Message Pack";
        }
        message += " updates are available. ";
        message += "\n";

        int index = 0;
        if (execs.size() > 0) {
            // Section headings are added only when both kinds are present; with one kind the list
            // follows the first line directly.
            if (messagePacks.size() > 0) {
                message += "Product Components \n";
            }
            for (int i = 0; i < execs.size(); i++) {
                if (index > MAX_UPDATES_ITEM_DISPLAY) {
                    message += "....\n";
                    break;
                }
                ProductComponent productComponent = execs.get(i);
                if (!productComponent.getFileName().contains("Documentation")) {

                    String releaseDate = productComponent.getReleaseDate();
                    releaseDate = DateUtils.yyyymmddToShortDisplayDate(releaseDate);

                    String s = StringUtils.rightStr(productComponent.getName(), "::").trim() + " " + productComponent.getVersion() + " (" + releaseDate + ")";

                    message += toCharNumbering(index) + ") " + s + "\n";
                    index++;
                }
            }
        }

        if (messagePacks.size() > 0 && index < MAX_UPDATES_ITEM_DISPLAY) {
            if (execs.size() > 0) {
                message += "Message Packs \n";
            }
            for (int i = 0; i < messagePacks.size(); i++) {
                if (index > MAX_UPDATES_ITEM_DISPLAY) {
                    message += "....\n";
                    break;
                }
                ProductComponent productComponent = messagePacks.get(i);

                String releaseDate = productComponent.getReleaseDate();
                releaseDate = DateUtils.yyyymmddToShortDisplayDate(releaseDate);
                String s = productComponent.getName() + " " + productComponent.getVersion() + " (" + releaseDate + ")";

                message += toCharNumbering(i) + ") " + s + "\n";
                index++;
            }
        }

        NotificationManager notificationManager = application.getNotificationManager();
        // Clearing by the fixed id first keeps at most one product-update notification in the
        // window.
        notificationManager.clearNotifications(UPDATES_SUBSYSTEM, UPDATES_SUBSYSTEM_CLASSIFICATION, UPDATES_SUBSYSTEM_UPDATE_ID);
        Notification notification = new Notification("Product Updates", message);
        notification.setSubsystem(UPDATES_SUBSYSTEM);
        notification.setNotificationClassification(UPDATES_SUBSYSTEM_CLASSIFICATION);
        notification.setNotificationId(UPDATES_SUBSYSTEM_UPDATE_ID);
        notification.setLink(UPDATES_SUBSYSTEM_UPDATE_ID);
        // Automatic checks pass true so the list pops up; manual checks pass false, since the
        // distribution page opens anyway.
        if (showPopup) {
            notification.setShowAsPopup(true);
        }
        notification.setIcon(SwingUtils.getImage("/images/updates32.gif", this));
        application.getMainWindow().addNotification(notification);
    }

    /**
     * Maps 0 to 'a', 1 to 'b' and so on, because 97 is the character code of 'a'; so index 3 gives
     * 'd'.
     */
    private char toCharNumbering(int index) {
        return (char) (97 + index);
    }

    /**
     * Besides the configuration, registers UpdatesConfigPanel as the settings UI for
     * UpdatesConfiguration, both by class name.
     */
    static void initConfig() {
        ConfigurationManager.getInstance().addConfiguration(new UpdatesConfiguration());
        ConfigurationManagerUIImpl.getInstance().register(UpdatesConfiguration.class.getName(), UpdatesConfigPanel.class.getName());
    }

    /**
     * The Never frequency returns false without consulting the configuration; any other frequency
     * lets UpdatesConfiguration decide from its own state.
     */
    public static synchronized boolean shouldCheck() {
        UpdatesConfiguration updatesConfiguration = (UpdatesConfiguration) ConfigurationManager.getInstance().getConfig("Updates");
        UpdatesConfiguration.Frequency frequency = updatesConfiguration.getFrequency();
        if (frequency == UpdatesConfiguration.Frequency.Never) {
            return false;
        }

        return updatesConfiguration.shouldCheckForUpdate();
    }

    /**
     * since is a millisecond time value, from the last check or the default start date, as
     * computed by checkNotifications.
     */
    public List getNotifications(long since) throws IOException, LicenseException {
        List notifications = DesignerApp.getNotifications(DesignerApp.getProductKey(), DesignerApp.getLicenseId(), since);
        return notifications;
    }

    /**
     * Makes a single server query and filters it locally. The result holds message packs first,
     * then executables, then documents, depending on which flags are set. With excludeInstalled
     * false, every matching component counts as not installed and is included.
     */
    public List getUpdates(boolean executable, boolean messagepack, boolean excludeInstalled) throws IOException, LicenseException {
        log.debug("onCheckForUpdates");

        List allComponentUpdates = onCheckForAllUpdates();
        List allUpdates = new ArrayList();

        if (messagepack) {
            List messagePacks = filterMessagePacks(allComponentUpdates, true, excludeInstalled);
            allUpdates.addAll(messagePacks);
        }

        if (executable) {
            List executables = filterExecutables(allComponentUpdates, true, "Executable", excludeInstalled);
            allUpdates.addAll(executables);
            List documents = filterExecutables(allComponentUpdates, true, "Document", excludeInstalled);
            allUpdates.addAll(documents);
        }
        return allUpdates;
    }

    private void setLastChecked(UpdatesConfiguration updatesConfiguration) {
        updatesConfiguration.setLastChecked(new Date());
        save();
    }

    private void save() {
        UpdatesConfiguration updatesConfiguration = (UpdatesConfiguration) ConfigurationManager.getInstance().getConfig("Updates");
        updatesConfiguration.save(application.getConfig());
    }

    /**
     * Verifies the server license before the query. The empty component type here differs from the
     * other queries, which pass "Message Pack" or a given type.
     */
    public static List onCheckForAllUpdates() throws IOException, LicenseException {
        String qualifier = DesignerConstants.RELEASE_STATUS; // will check only
        // release
        // versions

        checkLicense();

        List allProducts = DesignerApp.getProductComponentsForProductKey(DesignerApp.getProductKey(), getCurrentPlatform(), "", qualifier);
        return allProducts;
    }

    /**
     * Only a LicenseException reaches the caller; an IOException is treated as being offline and
     * the check passes.
     */
    private static void checkLicense() throws LicenseException {
        if (!licenseChecked) {
            try {
                DesignerApp.verifyServerLicense();
                licenseChecked = true;
            } catch (IOException e) {
                // ignore, offline
            } catch (LicenseException e) {
                throw e;
            }
        }
    }

    /**
     * Always excludes installed packs; includeNotInstalled decides whether packs with no installed
     * copy are listed too.
     */
    public List onCheckForMessagePackUpdates(boolean includeNotInstalled) throws IOException, LicenseException {
        String qualifier = DesignerConstants.RELEASE_STATUS; // will check
        // only
        // release
        // versions
        List products = DesignerApp.getProductComponentsForProductKey(DesignerApp.getProductKey(), getCurrentPlatform(), "Message Pack", qualifier);
        return filterMessagePacks(products, includeNotInstalled, true);
    }

    private List<ProductComponent> filterMessagePacks(List products) {
        return filterMessagePacks(products, true, true);
    }

    /**
     * Keeps components of type "Message Pack" that are either not installed, when
     * includeNotInstalled is set, or installed at an earlier version. When excludeInstalled is
     * false the installed list stays empty, so every pack is NOT_INSTALLED. Older duplicates are
     * then dropped by removeOlderPacks.
     */
    private static List<ProductComponent> filterMessagePacks(List products, boolean includeNotInstalled, boolean excludeInstalled) {
        List installedPacks = new ArrayList();

        if (excludeInstalled) {
            // Installed packs are read from the shared config folder when one is set, otherwise
            // from the home config folder.
            MessagePackInstaller messagePackInstaller = new MessagePackInstaller(getConfigFolder());
            installedPacks = messagePackInstaller.readInstalledPacks();
        }

        List<ProductComponent> availablePacks = new ArrayList<ProductComponent>();

        for (int i = 0; i < products.size(); i++) {
            ProductComponent productComponent = (ProductComponent) products.get(i);
            if ("Message Pack".equals(productComponent.getComponentType())) {
                int messagePackInstallationStatus = getMessagePackInstallationStatus(productComponent, installedPacks);
                if (messagePackInstallationStatus == NOT_INSTALLED && includeNotInstalled) {
                    availablePacks.add(productComponent);
                } else if (messagePackInstallationStatus == INSTALLED_EARLIER_VERSION) {
                    availablePacks.add(productComponent);
                }
            }
        }

        availablePacks = removeOlderPacks(availablePacks);

        return availablePacks;
    }

    /**
     * Keeps the input order and returns a new list; each entry is kept only if isLatestRelease
     * accepts it against the whole input list.
     */
    public static List removeOlderPacks(List productComponents) {
        List messagePacks = new ArrayList();
        for (int i = 0; i < productComponents.size(); i++) {
            ProductComponent productComponent = (ProductComponent) productComponents.get(i);
            if (!isLatestRelease(productComponent, productComponents)) {
                log.debug("Ignoring older component " + productComponent);
            } else {
                messagePacks.add(productComponent);
            }

        }
        return messagePacks;
    }

    /**
     * A component is rejected as soon as another entry matchesVersion it and does not report
     * isLaterRelease for it; otherwise it is kept. The test uses reference identity, so an equal
     * but separate object in the list still counts as another entry.
     */
    public static boolean isLatestRelease(ProductComponent productComponent, List messagePacks) {
        for (int j = 0; j < messagePacks.size(); j++) {
            ProductComponent component = (ProductComponent) messagePacks.get(j);
            if (component != productComponent) {
                if (component.matchesVersion(productComponent) && !component.isLaterRelease(productComponent)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null or empty shared-config setting falls back to the "designer" folder under the home
     * config.
     */
    static String getConfigFolder() {
        MessageLibraryConfiguration messageLibraryConfiguration = (MessageLibraryConfiguration) ConfigurationManager.getInstance().getConfig(
                "Message Library");

        String shared = messageLibraryConfiguration.getSharedConfig();
        if (StringUtils.isEmpty(shared)) {
            return HomeUtils.getConfig("designer");
        } else {
            return shared;
        }
    }

    /**
     * Documents are queried with an empty platform, while other types use the current OS platform,
     * before the same filtering as filterExecutables.
     */
    public List onCheckForUpdatesExecutables(boolean includeNotInstalled, String productComponentType, boolean excludeInstalled) throws IOException, LicenseException {
        String currentPlatform = getCurrentPlatform();
        if ("Document".equals(productComponentType)) {
            currentPlatform = "";
        }

        String qualifier = DesignerConstants.RELEASE_STATUS; // will check
        // only
        // release
        // versions
        List products = DesignerApp.getProductComponentsForProductKey(DesignerApp.getProductKey(), currentPlatform, productComponentType, qualifier);
        return filterExecutables(products, includeNotInstalled, productComponentType, excludeInstalled);
    }

    /**
     * Same rules as filterMessagePacks, but components are matched against the application's own
     * installed add-ins, plugins and generators, and only the given component type is kept; older
     * duplicates are not removed.
     */
    private List filterExecutables(List products, boolean includeNotInstalled, String productComponentType, boolean excludeInstalled) {
        List installed = new ArrayList();
        if (excludeInstalled) {
            installed = prepareInstalledComponentList(cartridgeDesigner);
        }

        List availableProducts = new ArrayList();

        for (int i = 0; i < products.size(); i++) {
            ProductComponent productComponent = (ProductComponent) products.get(i);
            if (productComponentType.equals(productComponent.getComponentType())) {
                int productComponentInstallationStatus = getProductComponentInstallationStatus(productComponent, installed);
                if (productComponentInstallationStatus == NOT_INSTALLED && includeNotInstalled) {
                    availableProducts.add(productComponent);
                } else if (productComponentInstallationStatus == INSTALLED_EARLIER_VERSION) {
                    availableProducts.add(productComponent);
                }
            }
        }
        return availableProducts;
    }

    /**
     * The name is lower-cased, mapped to its license feature name, and dots become dashes: if the
     * mapping returns "a.b.c", the artifact id is "a-b-c".
     */
    static String computeArtifactId(String name) {
        String licFeatureName = CartridgeDesigner.getLicenseNameFor(name.toLowerCase());
        String artifactId = licFeatureName.replace('.', '-');
        return artifactId;
    }

    /**
     * Lists the application itself at DesignerConstants.VERSION, then format plugins, add-ins and
     * code generators, each with its version string. Code generators are named by their language.
     * An add-in with no version info gets an empty version string.
     */
    public static List prepareInstalledComponentList(CartridgeDesigner cartridgeDesigner) {
        List addins = cartridgeDesigner.getDesigner().getAddins();
        List plugins = cartridgeDesigner.getFormatPlugins();
        List cgs = cartridgeDesigner.getCodeGenerators();

        List installed = new ArrayList();

        installed.add(new NameVersionImpl(COMPOSER, computeArtifactId(COMPOSER), DesignerConstants.VERSION, null));

        for (Iterator iter = plugins.iterator(); iter.hasNext();) {
            CartridgeDesigner.FormatPlugin plugin = (CartridgeDesigner.FormatPlugin) iter.next();
            VersionInfo versionInfo = plugin.getVersionInfo();
            String name = plugin.getName();
            installed.add(new NameVersionImpl(name, computeArtifactId(name), versionInfo.toString(), null));
        }

        for (Iterator iter = addins.iterator(); iter.hasNext();) {
            Designer.AddinInfo addin = (Designer.AddinInfo) iter.next();
            addin.getVersionInfo();
            String name = addin.getName();
            VersionInfo addinVersionInfo = addin.getVersionInfo();
            String addinVersion = (addinVersionInfo != null) ? addinVersionInfo.toString() : "";
            installed.add(new NameVersionImpl(name, computeArtifactId(name), addinVersion, null));
        }

        for (Iterator iter = cgs.iterator(); iter.hasNext();) {
            CGManager cg = (CGManager) iter.next();
            VersionInfo versionInfo = cg.getVersionInfo();
            String name = cg.getLanguage();
            installed.add(new NameVersionImpl(name, computeArtifactId(name), versionInfo.toString(), null));
        }

        return installed;
    }

    /**
     * Status codes returned by the two getXxxInstallationStatus methods; INSTALLED means the
     * installed copy is the same or newer, so that component is not offered.
     */
    public final static int NOT_INSTALLED = 0;
    public final static int INSTALLED = 1;
    public final static int INSTALLED_EARLIER_VERSION = 2;

    /**
     * Starts as NOT_INSTALLED and looks at every installed pack with the same artifact id. For the
     * same version, the installed classifier is compared as a string with the release date, and
     * greater or equal means INSTALLED. For a different version, a higher installed version means
     * INSTALLED, otherwise INSTALLED_EARLIER_VERSION. The scan continues so a later match can
     * still set INSTALLED.
     */
    private static int getMessagePackInstallationStatus(ProductComponent productComponent, List installedPacks) {
        int status = NOT_INSTALLED;
        String releaseDate = productComponent.getReleaseDate();
        for (int i = 0; i < installedPacks.size(); i++) {
            MessagePackInfo messagePackInfo = (MessagePackInfo) installedPacks.get(i);
            if (messagePackInfo.getArtifactId().equals(productComponent.getArtifactId())) {
                if (messagePackInfo.getVersion().equals(productComponent.getVersion())) {
                    String installedReleaseDate = messagePackInfo.getClassifier();
                    // If both are yyyymmdd strings, string order matches date order: "20200115" is
                    // at least "20191231", so that pack counts as installed.
                    if (installedReleaseDate.compareTo(releaseDate) >= 0) {
                        status = INSTALLED;
                        break;
                    }
                } else if (new VersionInfo(messagePackInfo.getVersion()).compareTo(new VersionInfo(productComponent.getVersion()), true) > 0) {
                    status = INSTALLED;
                    break;
                } else {
                    status = INSTALLED_EARLIER_VERSION;
                }
            }
        }
        return status;
    }

    /**
     * Looks at every installed entry with the same artifact id. The first entry whose version is
     * equal or higher ends the scan with INSTALLED; an entry with a lower version sets
     * INSTALLED_EARLIER_VERSION but the scan goes on. No match leaves NOT_INSTALLED.
     */
    private static int getProductComponentInstallationStatus(ProductComponent productComponent, List installed) {
        int status = NOT_INSTALLED;
        String availableVersionStr = productComponent.getVersion();
        VersionInfo availableVersion = new VersionInfo(availableVersionStr);
        for (int i = 0; i < installed.size(); i++) {
            NameVersion nameVersion = (NameVersion) installed.get(i);
            if (nameVersion.getArtifactId().equals(productComponent.getArtifactId())) {
                VersionInfo installedVersion = new VersionInfo(nameVersion.getVersion());
                if (installedVersion.compareTo(availableVersion, true) >= 0) {
                    status = INSTALLED;
                    break;
                } else {
                    status = INSTALLED_EARLIER_VERSION;
                }
            }
        }
        return status;
    }

    private static String getCurrentPlatform() {
        // Any system that is neither Windows nor macOS is reported as "linux".
        return (ExecUtil.isWindows()) ? "windows" : (ExecUtil.isMAC_OSX()) ? "mac" : "linux";
    }

    /**
     * Groups the components by type and replaces null descriptions with "". If there are no
     * executables, message packs or documents, it shows an information dialog and stops. Otherwise
     * it renders the bundled HTML template with the license data and the lists, writes it to a
     * temp file and opens it in the desktop's default viewer.
     */
    private static void prepareDistributionUpdate(JComponent cmp, List productComponents) {
        Map licenseAuthorization = null;
        try {
            licenseAuthorization = new HashMap();

            SwingUtils.showWaitCursor(cmp, true);

            List<ProductComponent> messagePacks = ProductComponent.getProductComponents(productComponents, "Message Pack");
            fixDescription(messagePacks);
            // Message packs are sorted before rendering, so the page lists them in the order
            // ProductComponent.sortMessagePacks gives.
            ProductComponent.sortMessagePacks(messagePacks);

            List documents = ProductComponent.getProductComponents(productComponents, "Document");
            fixDescription(documents);

            List executables = ProductComponent.getProductComponents(productComponents, "Executable");
            fixDescription(executables);

            if (executables.size() == 0 && messagePacks.size() == 0 && documents.size() == 0) {
                JOptionPane.showMessageDialog(cmp, "You already have the latest version of " + DesignerConstants.APPLICATION_NAME + ", Plugins and Message Packs you have licensed.",
                        "Update Info", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Solutions are passed to the template but do not count in the emptiness check above.
            List solutions = ProductComponent.getProductComponents(productComponents, "Solution");

            // These property keys are the names the template uses, so renaming one changes what
            // the page can render.
            Map properties = new HashMap();
            licenseAuthorization.put("productKey", DesignerApp.getProductKey());
            licenseAuthorization.put("productName", DesignerConstants.APPLICATION_NAME);
            licenseAuthorization.put("versionString", DesignerConstants.VERSION);
            licenseAuthorization.put("customer", DesignerApp.getClientId());
            licenseAuthorization.put("productShortName", DesignerConstants.APPLICATION_SHORT_NAME);
            properties.put("licenseAuthorization", licenseAuthorization);
            properties.put("executables", executables);
            properties.put("messagepacks", messagePacks);
            properties.put("documents", documents);
            properties.put("solutions", solutions);
            properties.put("platforms", new String[] { getCurrentPlatform() });
            properties.put("IOUtil", new IOUtil());

            InputStream stream = CheckForUpdates.class.getResourceAsStream("prepare-distribution-update-page.html");
            String template = IOUtil.readStreamAsString(stream);
            String content = TemplateUtil.applyTemplate(template, properties);

            // The cursor is restored before the file is written and opened; finally restores it
            // again on every path, including errors and the early return.
            SwingUtils.showWaitCursor(cmp, false);

            String tempFileName = "designer-updates";

            if ("VPF".equals(DesignerConstants.APPLICATION_SHORT_NAME))
            	tempFileName = "vpf-updates";
            	
            // createTempFile adds a unique suffix to the prefix, so repeated checks never
            // overwrite a page that is still open.
            File tempFile = File.createTempFile(tempFileName, ".html");
            IOUtil.write(tempFile.getAbsolutePath(), content);

            DesktopUtil.openDocument(tempFile.getAbsolutePath());

            // deleteOnExit is registered after the document is opened, so the file stays until the
            // JVM ends.
            tempFile.deleteOnExit();
        } catch (LicenseException e) {
            DetailMessagePane.showDetailErrorMessage(cmp, "Error generating distribution page", e);
            return;
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(cmp, "Error generating distribution page", e);
            return;
        } finally {
            SwingUtils.showWaitCursor(cmp, false);
        }
    }

    /**
     * Any null description becomes "", so the template always gets a string for every component of
     * the given list.
     */
    private static void fixDescription(List<ProductComponent> messagePacks) {
        for (int i = 0; i < messagePacks.size(); i++) {
            ProductComponent productComponent = messagePacks.get(i);
            String description = productComponent.getDescription();
            if (description == null) {
                productComponent.setDescription("");
            }
        }
    }

}
