/*
 * Keeps one process-wide session with a local license server over REST, at the URL in the
 * designer.local.license.url system property. acquireLicense posts an acquire request and stores
 * the returned token and license fields. Unless keepAlive is set, it also starts one background
 * thread that sends a heartbeat every minute. Every request builds its headers from the stored
 * token, so heartbeat, release and feature calls carry an Authorization header only after an
 * acquire succeeds. Failed heartbeats raise a shared counter until a later run drops the session
 * and acquires again, and failures are reported to registered AbstractLocalLicenseEvent listeners.
 */
package com.ixnodor.license.lg.rest.locallicense;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.LicenseMessage;
import com.ixnodor.license.lg.manager.GlobalResource;
import com.ixnodor.license.lg.rest.RestLicenseInvokerUtil;
import com.ixnodor.license.lg.rest.locallicense.request.AcquireLicenseRequest;
import com.ixnodor.license.lg.rest.locallicense.response.AcquireLicenseResponse;
import com.ixnodor.license.lg.rest.locallicense.response.ActionResponse;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.VersionConstants;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.util.misc.BASE64Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalLicenseGeneratorConnector {

    private static final Log log = LogFactory.getLog(LocalLicenseGeneratorConnector.class);
    /**
     * Minutes, used both as the first delay and as the gap between the end of one heartbeat and
     * the start of the next.
     */
    private static final long HEARTBEAT_INTERVAL = 1;
    private static final String REQUEST_ID = "requestId";
    /**
     * Non-null once an acquire has succeeded; while set, acquireLicense sends a heartbeat instead
     * of a new acquire, and each request carries it as a bearer token.
     */
    private String sessionToken;
    private String licenseType;
    private String clientId;
    private String localLicenseKey;
    private String validTill;
    private boolean expired;
    private AcquireLicenseRequest acquireLicenseRequest;

    /**
     * Counts heartbeat failures since the last successful acquire; it is reset only there, so
     * successful heartbeats in between do not lower it.
     */
    private AtomicInteger retry = new AtomicInteger();
    private AtomicInteger acquireRetry = new AtomicInteger();

    /**
     * Created at most once, on the first successful acquire without keepAlive, and never replaced.
     */
    private ScheduledExecutorService scheduledExecutorService;

    protected RestLicenseInvokerUtil restLicenseInvokerUtil = new RestLicenseInvokerUtil();

    private List<AbstractLocalLicenseEvent> listeners = new ArrayList<>();

    protected static LocalLicenseGeneratorConnector instance;

    public static synchronized LocalLicenseGeneratorConnector getInstance() {
        if (instance == null) {
            instance = new LocalLicenseGeneratorConnector();
        }
        return instance;
    }

    protected LocalLicenseGeneratorConnector() {
    }

    public boolean acquireLicense(String applicationTitle, String localLicenseId, String clientId, Boolean headless) throws LicenseException {
        return acquireLicense(applicationTitle, localLicenseId, clientId, headless, false);
    }


    /**
     * Returns true when a new session is obtained or, if one already exists, when a heartbeat on
     * it succeeds; a failed heartbeat here gives false, not an exception. Also returns false when
     * no server URL is set or the reply has no token, and throws LicenseException only when the
     * acquire call fails with IOException.
     */
    public boolean acquireLicense(String applicationTitle, String localLicenseId, String localClientId, Boolean headless, Boolean keepAlive) throws LicenseException {
        if (sessionToken != null) {
            try {
                heartbeat();
                return true;
            } catch (LicenseException | IOException e) {
                return false;
            }
        }
        try {
            String requestUUID = UUID.randomUUID().toString();
            Map<String, String> headers = getDefaultSessionHeaders();
            headers.put(REQUEST_ID, requestUUID);

            AcquireLicenseRequest licenseRequest = new AcquireLicenseRequest();
            licenseRequest.setProductId(VersionConstants.PRODUCT_ID);
            licenseRequest.setProductVersion(VersionConstants.VERSION);
            licenseRequest.setClientId(localClientId);
            licenseRequest.setApplicationName(applicationTitle);
            licenseRequest.setLocalLicenseKey(localLicenseId);
            licenseRequest.setHeadless(headless);
            licenseRequest.setKeepAlive(keepAlive);
            // The URL is re-read from the system property on every request, so an unset or empty
            // property leaves the base URL null and this method returns false.
            updateRestInvoker();
            if (StringUtils.isEmpty(this.restLicenseInvokerUtil.getBaseURL())) {
                return false;
            }
            AcquireLicenseResponse response = this.restLicenseInvokerUtil.invokeRestCall("/license/acquire", "POST",
                    "application/xml", headers, licenseRequest, AcquireLicenseResponse.class);
            // A missing or empty token counts as failure and nothing is stored.
            if (!StringUtils.isNotEmpty(response.getSessionToken())) return false;
            this.sessionToken = response.getSessionToken();
            this.licenseType = response.getLicenseType();
            this.validTill = response.getValidTill();
            this.expired = response.isExpired();
            this.acquireLicenseRequest = licenseRequest;
            this.clientId = acquireLicenseRequest.getClientId();
            this.localLicenseKey = acquireLicenseRequest.getLocalLicenseKey();
            // Both counters start over for the new session, which also ends the re-acquire loop in
            // the scheduled heartbeat.
            acquireRetry.set(0);
            retry.set(0);
            // With keepAlive true no heartbeat is scheduled; a later acquire without it does so.
            // The null check stops re-acquires made by the heartbeat itself from starting a second
            // scheduler.
            if (scheduledExecutorService == null && !keepAlive) {
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // The task keeps these first arguments and reuses them for every later re-acquire
                // it makes.
                Runnable runnable = getHeartBeatRunnable(applicationTitle, localLicenseId, localClientId, headless);
                scheduledExecutorService.scheduleWithFixedDelay(runnable,
                        HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.MINUTES);
            }
            return true;
        } catch (IOException e) {
            throw new LicenseException(LicenseMessage.LOCAL_LICENSE_INVALID, "Unable to connect to local license server");
        }
    }

    private Runnable getHeartBeatRunnable(final String applicationTitle, final String localLicenseId, final String clientId, final boolean headless) {
        return new Runnable() {
            @Override
            public void run() {
                // Failures are counted and passed to listeners but not rethrown, so the scheduler
                // keeps running the task.
                try {
                    heartbeat(applicationTitle, localLicenseId, clientId, headless);
                } catch (LicenseException e) {
                    log.error("Heartbeat failed");
                    fireHeartbeatEventError(e);
                    retry.incrementAndGet();
                } catch (IOException e) {
                    fireHeartbeatEventError(e);
                    log.error("Unable to connect to Local License Manager");
                    retry.incrementAndGet();
                }
            }
        };
    }

    private void heartbeat(String applicationTitle, String localLicenseId, String clientId, boolean headless) throws LicenseException, IOException {
        // After repeated heartbeat failures, drop the session and acquire a new one
        if (retry.get() > 3) {
            try {
                // Clearing the token makes acquireLicense skip its heartbeat shortcut and send a
                // fresh acquire; after four failed heartbeats retry is 4, so the fifth run lands
                // here, and if that acquire returns false retry stays above 3 and each later run
                // tries again.
                sessionToken = null;
                licenseType = null;
                acquireLicenseRequest = null;
                acquireLicense(applicationTitle, localLicenseId, clientId, headless);
            } catch (LicenseException ex) {
                // Only a thrown LicenseException is reported, to each listener's onAcquire; a
                // false return is not.
                fireAcquireEventError(ex);
            }
        } else {
            heartbeat();
        }
    }

    /**
     * Success means only that the call did not throw; the response is not read.
     */
    private void heartbeat() throws LicenseException, IOException {
        String requestUUID = UUID.randomUUID().toString();
        Map<String, String> headers = getDefaultSessionHeaders();
        headers.put(REQUEST_ID, requestUUID);
        updateRestInvoker();
        this.restLicenseInvokerUtil.invokeRestCall("/license/heartbeat", "POST", null, headers, null, null);
    }

    /**
     * Posts to the release endpoint with the session headers but no request id, and returns true
     * whenever the call does not throw.
     */
    public boolean releaseLicense() throws LicenseException, IOException {
        Map<String, String> headers = getDefaultSessionHeaders();
        updateRestInvoker();
        this.restLicenseInvokerUtil.invokeRestCall("/license/release", "POST", null, headers, null, null);
        return true;
    }

    /**
     * Returns the feature payload only after its signature checks out; a null response, a failed
     * check or an IOException all end in LicenseException.
     */
    public String getFeatures() throws LicenseException {
        try {
            String requestUUID = UUID.randomUUID().toString();
            Map<String, String> headers = getDefaultSessionHeaders();
            headers.put(REQUEST_ID, requestUUID);
            updateRestInvoker();
            ActionResponse actionResponse = this.restLicenseInvokerUtil.invokeRestCall("/license/features", "GET", null, headers,
                    null, ActionResponse.class);
            if (actionResponse == null || !verifyResponseData(actionResponse)) {
                throw new LicenseException("Invalid features obtained from Local License Manager");
            }
            return actionResponse.getPayload();
        } catch (IOException e) {
            throw new LicenseException("Unable to connect to local license server");
        }
    }

    /**
     * The algorithm comes from the response header and the PublicKey is read by Java
     * deserialization from the floating.pub resource; the signed data is the payload in the
     * platform default charset, and the signature is Base64. Setup errors are wrapped in
     * LicenseException, while a mismatch returns false.
     */
    private boolean verifyResponseData(ActionResponse actionResponse) throws LicenseException {
        try {
            InputStream resourceAsStream = new GlobalResource().getResourceStream("floating.pub");
            Signature signature = Signature.getInstance(actionResponse.getHeader().getAlg());
            ObjectInputStream objectInputStream = new ObjectInputStream(resourceAsStream);
            PublicKey privateKey = (PublicKey) objectInputStream.readObject();
            signature.initVerify(privateKey);
            byte[] bytes = actionResponse.getPayload().getBytes();
            signature.update(bytes);
            return signature.verify(new BASE64Decoder().decodeBuffer(actionResponse.getSignature()));
        } catch (NoSuchAlgorithmException | IOException | ClassNotFoundException | InvalidKeyException | SignatureException e) {
            throw new LicenseException("Error in signing", e);
        }
    }

    /**
     * Checks the current session with one heartbeat; IOException is rethrown as LicenseException
     * with the same message.
     */
    public void verifyLicense() throws LicenseException {
        try {
            heartbeat();
        } catch (IOException e) {
            throw new LicenseException(e.getMessage(), e);
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getProductKey() {
        return localLicenseKey;
    }

    public long getLicenseId() {
        return 0;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Listeners are called on the heartbeat thread, in the order they were added.
     */
    public void addLocalLicensePublisher(AbstractLocalLicenseEvent abstractLocalLicenseEvent) {
        listeners.add(abstractLocalLicenseEvent);
    }

    private void fireAcquireEventError(LicenseException ex) {
        for (AbstractLocalLicenseEvent licenseListener : this.listeners) {
            licenseListener.onAcquire(ex);
        }
    }

    private void fireHeartbeatEventError(Exception ex) {
        for (AbstractLocalLicenseEvent licenseListener : this.listeners) {
            licenseListener.onHeartBeat(ex);
        }
    }

    private void fireTerminateError(Exception ex) {
        for (AbstractLocalLicenseEvent licenseListener : this.listeners) {
            licenseListener.terminate(ex);
        }
    }

    protected void updateRestInvoker() {
        restLicenseInvokerUtil.setBaseURL(getLocalLicenseURL());
    }

    /**
     * Returns a new mutable map each time so callers can add the request id.
     */
    protected Map<String, String> getDefaultSessionHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (sessionToken != null) {
            headers.put("Authorization", "Bearer " + sessionToken);
        }
        headers.put("Accept", "application/xml");
        return headers;
    }

    /**
     * Turns an unset or empty property into null, which acquireLicense treats as no server
     * configured.
     */
    private String getLocalLicenseURL() {
        String licenseURL = System.getProperty("designer.local.license.url");
        if (StringUtils.isEmpty(licenseURL)) {
            licenseURL = null;
        }
        return licenseURL;
    }

    public String getValidTill() {
        return validTill;
    }

    public long getValidTillTime() {
        return 0;
    }
}
