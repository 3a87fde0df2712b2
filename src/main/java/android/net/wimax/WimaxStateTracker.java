/*
 * Tracks a WiMAX link for the connectivity framework. Native and monitor callbacks are posted as
 * messages to this handler, which keeps the current and previous WiMAX state, maps it onto a
 * NetworkInfo detailed state and republishes it as sticky intents. Address setup runs on a
 * separate DhcpHandler thread that runs DHCP or a lease renewal and posts success or failure back
 * here; a static configuration read from a file skips that thread. Failed connects go to a retry
 * path that rescans after one second or asks the modem for a virtual idle whose wait grows by a
 * configured step up to 1800 seconds. mWM is set only in startMonitoring, so that call must come
 * before any event that uses it.
 */
package android.net.wimax;

import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkStateTracker;
import android.net.NetworkUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.IBatteryStats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The tracker is its own Handler: hasMessages, sendEmptyMessageDelayed and Message.obtain(this,
 * ...) all target this object. Every EVENT_* code except EVENT_DHCP_START and EVENT_IP_RENEW is
 * therefore handled in handleMessage on the tracker's looper, and timers are cancelled with
 * removeMessages on this same object.
 */
public class WimaxStateTracker extends NetworkStateTracker {
    private static final String TAG = "WimaxStateTracker";

    /**
     * Cache of the last link readings. requestPolledInfo compares each new reading against it and
     * broadcasts only the fields that changed. resetLinkStatusInfo writes placeholder values into
     * it, such as RSSI -9999, so the next real reading counts as a change.
     */
    private WimaxInfo mWimaxInfo;
    private Context mContext;

    private WimaxMonitor mWimaxMonitor;

    /**
     * Gates the verbose log calls only; setEnableLog also passes the same flag to WimaxNative and
     * to the monitor.
     */
    private boolean m_bLog = false;
    private int m_nAutoConnectEnabled = 1;

    /**
     * These two flags gate configureInterface. DHCP is requested only when both are false, so a
     * second CONNECTED event while DHCP is still running does not start another run.
     * resetInterface and a failed configuration clear both flags, and a successful configuration
     * sets mHaveIpAddress.
     */
    private boolean mObtainingIpAddress;
    private boolean mHaveIpAddress;

    public static final String ACTION_WIMAX_DHCP_RENEW = "com.android.server.WimaxManager.action.WIMAX_DHCP_RENEW";
    private final static int WIMAX_DHCP_RENEW_INTERVAL = 0;

    private static final int DEFAULT_MAX_DHCP_RETRIES = 2;

    private AlarmManager mAlarmManager;
    /**
     * The broadcast alarm armed after each successful DHCP or renewal, 30 seconds before the lease
     * ends. It is cancelled before every new DHCP attempt and in resetInterface, so at most one
     * renewal alarm is pending.
     */
    private PendingIntent mDhcpRenewIntent;

    /**
     * mWimaxState holds the last state posted through notifyStateChange, but several branches
     * overwrite it here: INITIALIZED moves it to SCANNING, a failed READY connect to DISCONNECTED,
     * CONNECTED without an address to OBTAINING_IPADDR, and DHCP success to CONNECTED.
     * handleMessage fills the Old pair just before handleWimaxStateChanged runs, which uses it to
     * tell a first disconnect from a repeated one.
     */
    private WimaxState mWimaxState = WimaxState.UNKNOWN;
    private WimaxState mWimaxStateOld = WimaxState.UNKNOWN;
    private DeviceStatusInfo.ConnectionProgressInfo mWimaxStateDetail = DeviceStatusInfo.ConnectionProgressInfo.De_registration;
    private DeviceStatusInfo.ConnectionProgressInfo mWimaxStateDetailOld = DeviceStatusInfo.ConnectionProgressInfo.De_registration;

    /**
     * teardown sets this flag; reconnect, INITIALIZING and INITIALIZED clear it. While it is true,
     * isAvailable reports true and teardown does nothing and returns false.
     */
    private boolean mTornDownByConnMgr;

    /**
     * Interface which may be a real interface =) or something that
     * has been layered on top by a virtual transport.
     */
    private String mInterfaceName;

    /**
     * DHCP or static IP configuration.
     */
    private DhcpInfo mDhcpInfo;
    /**
     * checkUseStaticIp recomputes this flag on INITIALIZED and READY. When it is true,
     * configureInterface applies mDhcpInfo directly and notifyIpRenew returns at once.
     */
    private boolean mUseStaticIp = false;

    private WimaxManager mWM;
    /**
     * Stays null until the first INITIALIZED state, and is replaced by a fresh handler on every
     * later INITIALIZED. configureInterface and notifyIpRenew post to it without a null check, so
     * they rely on INITIALIZED having come first.
     */
    private DhcpHandler mDhcpTarget;

    // Wi-Max State Machine Run States.
    private int mRunState;
    /**
     * The run state goes to RUNNING on INITIALIZING, to STOPPING in disconnectAndStop and to
     * STOPPED in notifyDriverStopped. restart returns either stop state to STARTING.
     * isDriverStopped treats STOPPING as stopped.
     */
    private static final int RUN_STATE_STARTING = 1;
    private static final int RUN_STATE_RUNNING = 2;
    private static final int RUN_STATE_STOPPING = 3;
    private static final int RUN_STATE_STOPPED = 4;

    /**
     * toString indexes this array with mRunState - 1, so the order must follow the RUN_STATE_*
     * values 1 to 4.
     */
    private static final String[] mRunStateNames = { "Starting", "Running",
            "Stopping", "Stopped" };

    /**
     * disconnectAndStop sets this flag. When the following DISCONNECTED arrives,
     * handleWimaxStateChanged then stops the modem and unloads the driver instead of retrying, and
     * READY skips its automatic connect. It is cleared on INITIALIZING, on INITIALIZED, at the end
     * of that stop path and when the driver stops.
     */
    private boolean m_bUserDisconnect = false;
    /**
     * Wall-clock milliseconds taken from Date. Their difference is cast to int and sent as the
     * DHCP time; a failure sends -1 instead.
     */
    private long mDhcpStart = 0;
    private long mDhcpEnd = 0;
    private int mDiffDhcpTime = 0;

    /**
     * resetLinkStatusInfo sets this back to -1, so the next reading is compared with -1 and its
     * computed level is broadcast as a change.
     */
    private int nOldSignalLevel = -1;
    /**
     * The poll loop re-arms only while this flag is true. setHaveLinkInfo sets it; scanning, a
     * disconnect, resetInterface and disconnectAndStop clear it.
     */
    private boolean isHaveLinkInfo = false;
    /**
     * Set when a CONNECTED state arrives with Idle info. While it is true the poll loop stops
     * re-arming and SetScreenOff leaves link reporting alone. A non-idle CONNECTED state or a DHCP
     * success clears it again and restarts polling.
     */
    private boolean isIdleState = false; // true : Idle State

    // RetryProcess
    public int nRetryFlag = 0;
    /**
     * nRetryFlag scales the virtual-idle backoff in RetryProcess, and nScanAttempt is compared
     * with WIMAX_SCAN_ATTEMPT_TIMEOUT to choose between a quick rescan and a backoff. Both are
     * public and both go back to 0 when a link or address is obtained.
     */
    public int nScanAttempt = 0;
    /**
     * These are only defaults. Each INITIALIZED state overwrites them from getOdbConfigData: the
     * retry step from element 1, the attempt limit from element 2 and the entry delay from element
     * 5.
     */
    private int WIMAX_SCAN_ATTEMPT_TIMEOUT = 2;
    private int WIMAX_SCAN_RETRY_SECONDS = 120;
    private int WIMAX_ENTRY_DELAY = 300;

    /**
     * Chooses the usbMode extra of the MODE_CHANGED broadcast sent on INITIALIZING: 1 when set, 0
     * otherwise.
     */
    public boolean mIsTetheredmode = false;
    public boolean mTetheredModeUsbPlugged = false;
    /**
     * While this flag is true, RetryProcess releases the wake lock through mWM and returns without
     * rescanning or backing off.
     */
    public boolean m_bMruWorking = false; //for mru update and list
    /**
     * Set when a DISCONNECTED state arrives with Abnormal_State info, just before the interface is
     * reset and WiMAX is enabled again.
     */
    public boolean mModemReset = false;

    // for SCREEN OFF or ITSelf Isn't booted.
    private boolean m_bScreenOff = false;
    /**
     * reconnect refuses to enable WiMAX until isBootCompleted(true) has been called.
     */
    private boolean m_isBootCompleted = false;

    /**
     * When this flag is true, INITIALIZED and RetryProcess skip scanning and backoff. They request
     * an open-ended virtual idle with -1 instead and release the wake lock three seconds later.
     */
    private boolean m_bNoBackOff = false; // If true - not execute backoff algorithm....
    /**
     * Set by teardown just before it stops the modem from an enabling or enabled status.
     */
    public boolean m_bPoweroff = false;

    // events for WiMAX state machine.
    private static final int EVENT_WIMAX_STATE_CHANGED = 1;
    /**
     * EVENT_DHCP_START and EVENT_IP_RENEW are posted to DhcpHandler and handled on its thread. All
     * other codes are handled in handleMessage here. EVENT_SCAN_DELAY, EVENT_VI_REQ,
     * EVENT_AFTER_VI_REQ_NEED_DELAY, EVENT_MOCALL_FAIL and EVENT_POLL_INTERVAL serve as delayed
     * timers that are cancelled by code.
     */
    private static final int EVENT_INTERFACE_CONFIGURATION_SUCCEEDED = 2;
    private static final int EVENT_INTERFACE_CONFIGURATION_FAILED = 3;
    private static final int EVENT_POLL_INTERVAL = 4;
    private static final int EVENT_DHCP_START = 5;
    private static final int EVENT_AFTER_VI_REQ_NEED_DELAY = 6;
    private static final int EVENT_SCAN_DELAY = 7;
    private static final int EVENT_VI_REQ = 8;
    private static final int EVENT_DRIVER_STATE_CHANGED = 9;
    private static final int EVENT_IP_RENEW = 10;
    private static final int EVENT_AUTH_FAIL = 11;
    private static final int EVENT_OMADM_RESP_DATA = 12; // for OMA_DM response from Modem
    private static final int EVENT_RADIO_INFO_RESP_DATA = 13; // for WIMAX_REQUEST_RADIO_INFO response from Modem
    private static final int EVENT_LINK_WEAK_INFO = 14;
    private static final int EVENT_MOCALL_INFO = 15;
    private static final int EVENT_MOCALL_FAIL = 16;

    /**
     * releaseWakeLock runs this callback, which is how disconnectAndStop lets go of a wake lock
     * when the tracker is already stopping.
     */
    private Runnable mReleaseWakeLockCallback;

    private static String LS = System.getProperty("line.separator");

    /**
     * Static, so it is shared by every instance. acquire_WakeLock acquires it only when it is not
     * already held, so repeated calls do not stack acquisitions.
     */
    private static PowerManager.WakeLock sWakeLock = null;

    private final IBatteryStats mBatteryStats;

    /**
     * The two byte payloads setUSBTo writes to USB_PATH, chosen by its boolean argument.
     */
    private static final byte[] PDA = { 80, 68, 65, 0 };
    private static final byte[] WiMAX = { 0x57, 0x49, 0x4D, 0x41, 0x58, 0 };

    /**
     * Static, yet rebuilt by each constructor from the interface name; with wimax.interface unset
     * this gives dhcp.uwbr0.dns1 and dhcp.uwbr0.dns2.
     */
    private static String[] sDnsPropNames;

    private static final String USB_PATH = "/sys/class/sec/switch/usb_sel";

    /* *** Modem OMA_DM State & Timer info. *** */
    private static int nOdbReqCount = 0;

    private static final int m_nwaitLU = 5; // second

    /**
     * Starts with no address, run state STARTING and no DHCP thread; the DHCP thread appears only
     * on INITIALIZED. Calling setTornDownByConnMgr(false) also pushes the first availability value
     * into mNetworkInfo. The renewal PendingIntent is made once here and reused for every later
     * alarm set and cancel.
     */
    public WimaxStateTracker(Context context, Handler target) {
        super(context, target, ConnectivityManager.TYPE_WIMAX, 0, "WiMax", "");
        mContext = context;
        mWimaxInfo = new WimaxInfo();
        mWimaxMonitor = new WimaxMonitor(this);

        mHaveIpAddress = false;
        mObtainingIpAddress = false;
        setTornDownByConnMgr(false);

        mDhcpInfo = new DhcpInfo();
        mRunState = RUN_STATE_STARTING;

        mInterfaceName = SystemProperties.get("wimax.interface", "uwbr0");

        sDnsPropNames = new String[2];
        sDnsPropNames[0] = "dhcp." + mInterfaceName + ".dns1";
        sDnsPropNames[1] = "dhcp." + mInterfaceName + ".dns2";

        mBatteryStats = IBatteryStats.Stub.asInterface(ServiceManager
                .getService("batteryinfo"));

        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent DhcpRenewIntent = new Intent(ACTION_WIMAX_DHCP_RENEW, null);

        mDhcpRenewIntent = PendingIntent.getBroadcast(mContext,
                0, DhcpRenewIntent, 0);
    }

    public String[] getDnsList() {
        String interfaceName = "uwbr0";

        String dns[] = new String[2];
        int index = 0;

        for (String dnsProp : sDnsPropNames) {
            if (dnsProp.indexOf(interfaceName) != -1) {
                String value = SystemProperties.get(dnsProp);
                if (!TextUtils.isEmpty(value)) {
                    if (TextUtils.equals(value, "0.0.0.0") == false
                            && index < 2) {
                        dns[index++] = value;
                    }
                }
            }
        }//for

        return dns;
    }

    /**
     * Routes the flag change through updateNetworkInfo, because isAvailable depends on it.
     */
    private void setTornDownByConnMgr(boolean flag) {
        mTornDownByConnMgr = flag;
        updateNetworkInfo();
    }

    public String[] getNameServers() {
        return getNameServerList(sDnsPropNames);
    }

    public String getInterfaceName() {
        return mInterfaceName;
    }

    public String getTcpBufferSizesPropName() {
        return "net.tcp.buffersize.wimax";
    }

    /**
     * mWM is set only here; the state handlers, teardown, reconnect and setRadio all call it.
     */
    public void startMonitoring() {
        mWM = (WimaxManager) mContext.getSystemService("WiMax");
    }

    /**
     * Starts the WimaxMonitor built in the constructor with this tracker; monitoring begins only
     * when this is called, not in startMonitoring.
     */
    public void startEventLoop() {
        mWimaxMonitor.startMonitoring();
    }

    /**
     * Returns false only when three things all hold: the state is UNKNOWN or INITIALIZING, the
     * connectivity manager has not torn WiMAX down, and the run state is STOPPING or STOPPED. For
     * example, a state of INITIALIZING with the run state RUNNING is reported as available.
     */
    public synchronized boolean isAvailable() {
        boolean fresult = true;

        if ((getCurrentWimaxState() == WimaxState.UNKNOWN || getCurrentWimaxState() == WimaxState.INITIALIZING)
                && mTornDownByConnMgr == false && isDriverStopped() == true)
            fresult = false;

        Log.i(TAG, "isAvailable() !!!!!!!!!!!!!!!!!!!!!!!! return " + fresult);
        return fresult;
    }

    public int getNetworkSubtype() {
        return 0;
    }

    /**
     * Runs on every EVENT_WIMAX_STATE_CHANGED before the state is handled, so availability always
     * reflects the newly stored state.
     */
    private void updateNetworkInfo() {
        mNetworkInfo.setIsAvailable(isAvailable());
    }

    /**
     * True only for CONNECTED. A CONNECTED state without an address is relabelled OBTAINING_IPADDR
     * in handleWimaxStateChanged, so this then returns false until DHCP succeeds.
     */
    public boolean isConnectionCompleted() {
        if (m_bLog)
            Log.v(TAG, "isConnectionCompleted() !!!!!!!!!!!!!!!!!!!!!!!!");

        if (getCurrentWimaxState() == WimaxState.CONNECTED)
            return true;

        return false;
    }

    public boolean hasIpAddress() {
        return mHaveIpAddress;
    }

    /**
     * Posts to this handler instead of acting directly, so each state change is processed in order
     * on the tracker's looper, whatever thread the caller is on.
     */
    public void notifyStateChange(WimaxState newWimaxState,
            DeviceStatusInfo.ConnectionProgressInfo newInfo) {
        Message msg = Message.obtain(this, EVENT_WIMAX_STATE_CHANGED,
                new WimaxStateChangeResult(newWimaxState, newInfo));
        msg.sendToTarget();
    }

    /**
     * Skipped for a static address, and also unless an address is held while CONNECTED. It marks
     * the address as being obtained before it posts the renewal, which stops configureInterface
     * from starting a full DHCP run in parallel.
     */
    public void notifyIpRenew() {

        if (mUseStaticIp)
            return; // do not need to renew static ip.

        if ((mHaveIpAddress) && (getCurrentWimaxState() == WimaxState.CONNECTED)) {
            mObtainingIpAddress = true;
            mDhcpTarget.sendEmptyMessage(EVENT_IP_RENEW);
        }
    }

    void notifyAuthFail(int nErrorCode, String strError) {
        Message msg = Message.obtain(this, EVENT_AUTH_FAIL, new WimaxAuthFail(
                nErrorCode, strError));
        msg.sendToTarget();
    }

    /**
     * The run state becomes STOPPED at once on the caller's thread; the rest of the stop handling
     * runs later in handleMessage with arg1 0.
     */
    public void notifyDriverStopped() {
        mRunState = RUN_STATE_STOPPED;
        Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 0, 0).sendToTarget();
    }

    void notifyDriverStarted() {
        Message.obtain(this, EVENT_DRIVER_STATE_CHANGED, 1, 0).sendToTarget();
    }

    /**
     * Packs the payload for the handler: arg1 is the data length, arg2 the management state and
     * obj the buffer. The receiving broadcast only puts the buffer and the state into the intent.
     */
    public void notifyOMADMResponse(ByteBuffer bDataArray, int nDataLen, int odbMngState) {
        Message.obtain(this, EVENT_OMADM_RESP_DATA, nDataLen, odbMngState, bDataArray).sendToTarget();
    }

    public void notifyRadioInfoResponse() {
        Message.obtain(this, EVENT_RADIO_INFO_RESP_DATA).sendToTarget();
    }

    public void notifyLinkWeakInformation() {
        Message.obtain(this, EVENT_LINK_WEAK_INFO).sendToTarget();
    }

    public void notifyMoCallInformation() {
        Message.obtain(this, EVENT_MOCALL_INFO).sendToTarget();
    }

    private static final int POLL_STATUS_INTERVAL_MSECS = 2000;

    /**
     * Does nothing while the screen is off. The hasMessages check keeps at most one poll pending,
     * so calls from configureInterface, READY and SetScreenOff do not speed up the two-second
     * rhythm.
     */
    private synchronized void setPollTimer() {

        if (m_bScreenOff)
            return;

        if (!hasMessages(EVENT_POLL_INTERVAL))
            sendEmptyMessageDelayed(EVENT_POLL_INTERVAL,
                    POLL_STATUS_INTERVAL_MSECS);
    }

    /**
     * Counts STOPPING as stopped, so isAvailable can report false while a disconnect is still in
     * flight.
     */
    private synchronized boolean isDriverStopped() {
        return (mRunState == RUN_STATE_STOPPED || mRunState == RUN_STATE_STOPPING);
    }

    /**
     * Reports the running or stopped state to the battery stats service.
     */
    private void noteRunState() {
        // Only RUNNING and STOPPED reach the battery stats service; STARTING and STOPPING leave it
        // unchanged. A RemoteException from the service is ignored.
        try {
            if (mRunState == RUN_STATE_RUNNING) {
                if (m_bLog)
                    Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxRunning");

                mBatteryStats.noteWimaxRunning();

            } else if (mRunState == RUN_STATE_STOPPED) {
                if (m_bLog)
                    Log.v(TAG, "[noteRunState] mBatteryStats.noteWimaxStopped");

                mBatteryStats.noteWimaxStopped();
            }
        } catch (RemoteException e) { }
    }

    /**
     * Does nothing when no callback has been set through setReleaseWakeLockCallback.
     */
    public void releaseWakeLock() {

        if (mReleaseWakeLockCallback != null) {
            Runnable runnable = mReleaseWakeLockCallback;
            runnable.run();
        }
    }

    public void setWakeLock(PowerManager.WakeLock wl) {
        sWakeLock = wl;
    }

    /**
     * Does nothing until setWakeLock has supplied a lock. The isHeld check means the lock is held
     * at most once from here; it is released elsewhere through mWM.release_sWakeLock or the
     * release callback.
     */
    public void acquire_WakeLock() {

        try {
            if (sWakeLock != null) {

                if (sWakeLock.isHeld()) {
                    if (m_bLog)
                        Log.d(TAG, "------WakeLock already acquired----------------");

                } else {

                    Log.i(TAG, "------WakeLock will be acquired----------------");
                    sWakeLock.acquire();
                }
            }

        } catch (NullPointerException NullWakeLock) {

            Log.e(TAG, "------WakeLock NullPointerException----------------");
        }
    }

    public void setReleaseWakeLockCallback(Runnable callback) {
        mReleaseWakeLockCallback = callback;
    }

    /**
     * Marks the device virtual idle natively and broadcasts DISCONNECTED as a sticky intent
     * without changing mWimaxState. It then restarts a single three-second EVENT_VI_REQ timer,
     * which asks for virtual idle again and releases the wake lock three seconds after that.
     */
    public void setUsbUnPlugged() {
        Log.d(TAG, "setUsbUnPlugged");

        WimaxNative.setDeviceStateToVirtualIdle();
        Intent intent = new Intent("android.net.wimax.WIMAX_STATE_CHANGE");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("WimaxState", (Parcelable) WimaxState.DISCONNECTED);
        mContext.sendStickyBroadcast(intent);

        if (hasMessages(EVENT_VI_REQ)) {
            if (m_bLog)
                Log.d(TAG, "[setUsbUnPlugged] removeMessage(EVENT_VI_REQ)");

            removeMessages(EVENT_VI_REQ);
        }

        sendEmptyMessageDelayed(EVENT_VI_REQ, 3000);
    }

    /**
     * Called only from handleMessage after the new state has been stored, so mWimaxState already
     * equals newWimaxState.state and mWimaxStateOld holds the previous state. Each case broadcasts
     * the state and sets the matching DetailedState, and some cases change the state again before
     * broadcasting.
     */
    public void handleWimaxStateChanged(WimaxStateChangeResult newWimaxState) {
        int nMode = 0;

        switch (newWimaxState.state) {

            case UNKNOWN:
                sendWimaxStateChangeBroadcast();
                break;

            case INITIALIZING:
                // Tells listeners whether the session starts tethered (usbMode 1) or not (usbMode
                // 0) before any other INITIALIZING work is done.
                if (mIsTetheredmode)
                    sendModeChangeBroadcast(1);
                else
                    sendModeChangeBroadcast(0);

                m_bUserDisconnect = false;
                mWM.setWimaxStatus(3);
                sendWimaxStateChangeBroadcast();

                // Mode 4 turns on both backhaul and DM mode; mode 3 turns on DM only; modes 2 and
                // 1 turn on backhaul with DM off; any other mode turns DM off and leaves backhaul
                // as it was.
                nMode = mWM.getWimaxMode();

                // for Backhaul Mode....
                if ((nMode == 4)
                        || (nMode == 2)
                        || (nMode == 1)) {
                    WimaxNative.setBackhaulMode(true);
                }

                // DM mode on or off
                if ((nMode == 4)
                        || (nMode == 3)) {
                    WimaxNative.setDMMode(true);
                } else {
                    WimaxNative.setDMMode(false);
                }

                // INITIALIZING is where the run state becomes RUNNING, so the noteRunState call on
                // the following INITIALIZED reports WiMAX as running.
                mRunState = RUN_STATE_RUNNING;

                m_bUserDisconnect = false;
                mTornDownByConnMgr = false;
                nRetryFlag = 0;
                nScanAttempt = 0;

                break;

            case INITIALIZED:
                sendWimaxStateChangeBroadcast();
                // The retry counters restart only for a fresh bring-up. An INITIALIZED state that
                // follows something other than UNKNOWN or INITIALIZING keeps the backoff progress
                // it has.
                if (mWimaxStateOld == WimaxState.UNKNOWN
                        || mWimaxStateOld == WimaxState.INITIALIZING) {
                    Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = 0, nScanAttempt = 0");

                    nRetryFlag = 0;
                    nScanAttempt = 0;
                }
                m_bUserDisconnect = false;

                // for WiMAX modem scanning algorithm based on OMA_DM setting.
                int[] nOdbCfgData = WimaxNative.getOdbConfigData();

                // Element 1 sets the backoff step and element 2 the number of quick rescans before
                // backoff; a zero attempt limit sends every retry straight to backoff.
                WIMAX_SCAN_RETRY_SECONDS = nOdbCfgData[1];
                WIMAX_SCAN_ATTEMPT_TIMEOUT = nOdbCfgData[2];
                WIMAX_ENTRY_DELAY = nOdbCfgData[5];

                noteRunState();
                // check to use static ip
                checkUseStaticIp();

                // A new DHCP thread is started before the old handler's looper is told to quit, so
                // requests pending on the old thread are dropped and later DHCP work goes to the
                // new one.
                HandlerThread dhcpThread = new HandlerThread("DHCP Handler Thread");
                dhcpThread.start();
                synchronized (this) {
                    if (mDhcpTarget != null) {
                        mDhcpTarget.getLooper().quit();
                        mDhcpTarget = null;
                    }
                }

                mDhcpTarget = new DhcpHandler(dhcpThread.getLooper(), this);
                mTornDownByConnMgr = false;

                {
                    // The multicast lock is acquired and released at once, so none is held after
                    // this block.
                    WimaxManager.MulticastLock l = mWM
                            .createMulticastLock(TAG);
                    l.acquire();
                    l.release();
                }

                // initialized -> Scan Start
                mWimaxStateOld = mWimaxState;
                // INITIALIZED is not left standing: the tracker moves itself to SCANNING, with
                // INITIALIZED as the old state and no detail, before starting a scan or a virtual
                // idle.
                mWimaxStateDetailOld = mWimaxStateDetail;
                mWimaxState = WimaxState.SCANNING;
                mWimaxStateDetail = null;
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.SCANNING);

                // Normally a scan starts right away. With no-backoff set, the tracker takes the
                // wake lock, asks for an open-ended virtual idle and schedules a single wake-lock
                // release three seconds later.
                if (!m_bNoBackOff) {
                    mWM.startScan();
                } else {
                    acquire_WakeLock();
                    WimaxNative.VirtualIdleReq(-1, (byte) 0x01);

                    if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                        if (m_bLog)
                            Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");

                        removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
                    }
                    sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
                }

                break;

            case SCANNING:
                sendWimaxStateChangeBroadcast();
                isIdleState = false;
                isHaveLinkInfo = false;
                setDetailedState(DetailedState.SCANNING);

                break;

            // Entering READY drops any address state, rechecks the static file and takes one link
            // reading before it decides whether to connect.
            case READY:
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.IDLE);
                mHaveIpAddress = false;
                mObtainingIpAddress = false;

                // start information request...
                checkUseStaticIp();
                requestPolledInfo(mWimaxInfo);
                setPollTimer();

                if (m_bUserDisconnect == true) {
                    Log.d(TAG, "[handleWimaxStateChanged : READY] USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");
                    break;
                }

                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.CONNECTING);
                // connect is called with empty strings. A non-zero return is treated as an
                // immediate failure: the state becomes DISCONNECTED with Timeout_NE and the
                // network goes DISCONNECTED, without a separate DISCONNECTED event from the modem.
                if (mWM.connect("", "", "", "") != 0) {
                    Log.e(TAG, "[handleWimaxStateChanged : READY] connect() returns fail.");
                    mWimaxStateOld = mWimaxState;
                    mWimaxStateDetailOld = mWimaxStateDetail;
                    mWimaxState = WimaxState.DISCONNECTED;
                    mWimaxStateDetail = DeviceStatusInfo.ConnectionProgressInfo.Timeout_NE;
                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.DISCONNECTED);
                }

                break;
            case CONNECTING:
                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.CONNECTING);
                break;
            // configureInterface starts DHCP only if it is neither held nor running, and the start
            // time is recorded so the success or failure handler can report how long it took.
            case OBTAINING_IPADDR:
                configureInterface();

                // DHCP start
                mDhcpStart = new Date().getTime();

                if (m_bLog)
                    Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");

                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.OBTAINING_IPADDR);

                break;
            // A CONNECTED state that ends an idle period stops the pending call timeout, so that
            // timer cannot disconnect a link that has come back.
            case CONNECTED:
                if (m_bLog)
                    Log.d(TAG, "mHaveIpAddress :" + mHaveIpAddress);

                if (isIdleState == true) {
                    if (hasMessages(EVENT_MOCALL_FAIL)) {
                        if (m_bLog)
                            Log.d(TAG, "[handleMessageWimaxStateChanged] removeMessage(EVENT_MOCALL_FAIL)");

                        removeMessages(EVENT_MOCALL_FAIL);
                    }

                    isIdleState = false;
                    setPollTimer();
                }

                // With an address, the link is reported CONNECTED and the retry counters reset; an
                // Idle detail puts polling on hold. Without an address, the state is relabelled
                // OBTAINING_IPADDR and DHCP starts, and CONNECTED is reported later by the
                // configuration-succeeded handler.
                if (mHaveIpAddress == true) {
                    Log.d(TAG, "[handleMessageWimaxStateChanged] nRetryFlag = " + nRetryFlag + " -> 0");

                    configureInterface();
                    nRetryFlag = 0;
                    nScanAttempt = 0;

                    if (newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Idle) {
                        isIdleState = true;
                    }

                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.CONNECTED);

                    mWM.release_sWakeLock();

                } else {
                    Log.d(TAG, "[handleMessageWimaxStateChanged] No IP Address -> setDetailedState.OBTAINING_IPADDR");
                    mWimaxState = WimaxState.OBTAINING_IPADDR;
                    mWimaxStateDetail = null;
                    configureInterface();

                    // DHCP start
                    mDhcpStart = new Date().getTime();

                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.OBTAINING_IPADDR);
                }

                // Applies the stored screen state again so link reporting and polling match it
                // after every non-idle connect.
                if (isIdleState == false) {
                    if (m_bLog)
                        Log.d(TAG, "[CONNECTED] m_bScreenOff :" + m_bScreenOff);
                    SetScreenOff(m_bScreenOff);
                }

                break;
            case DISCONNECTING:
                sendWimaxStateChangeBroadcast();
                break;
            // The wake lock is taken first, because each path below either schedules its own
            // release or stops the driver.
            case DISCONNECTED:
                acquire_WakeLock();

                if (hasMessages(EVENT_MOCALL_FAIL)) {
                    if (m_bLog)
                        Log.d(TAG, "[DISCONNECTED] removeMessage(EVENT_MOCALL_FAIL)");

                    removeMessages(EVENT_MOCALL_FAIL);
                }

                // A modem error skips the broadcast and the retry logic. The tracker flags a modem
                // reset, resets the counters and interface, and enables WiMAX again through mWM.
                if (newWimaxState.info != null
                    && newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Abnormal_State) { // modem error.
                    Log.e(TAG, "-------- Abnormal_State  ----------");
                    mModemReset = true;

                    isHaveLinkInfo = false;
                    nRetryFlag = 0;
                    nScanAttempt = 0;

                    resetInterface();
                    mWM.setWimaxEnabled(true);

                    break;
                }

                // resetLinkStatusInfo also broadcasts DISCONNECTED with De_registration, so the
                // broadcast that follows carries De_registration as its detail, not the info that
                // came with the event.
                isHaveLinkInfo = false;
                resetLinkStatusInfo();
                sendWimaxStateChangeBroadcast();

                // A link that was CONNECTED is reported DISCONNECTED; any other earlier detailed
                // state is reported FAILED.
                if (mNetworkInfo.getDetailedState() == DetailedState.CONNECTED) {
                    if (m_bLog)
                        Log.d(TAG, "[handleMessageWimaxStateChanged] ^^^ DetailedState.DISCONNECTED ^^^");

                    setDetailedState(DetailedState.DISCONNECTED);

                } else {
                    if (m_bLog)
                        Log.d(TAG, "[handleMessageWimaxStateChanged] ^^^ DetailedState.FAILED ^^^");

                    setDetailedState(DetailedState.FAILED);
                }

                // A disconnect the user asked for ends the session: the status goes to 0 unless it
                // already is, the modem stops and loadDriver(0) unloads the driver. On success
                // notifyDriverStopped posts the stop event; on failure only the wake lock is
                // released.
                if (m_bUserDisconnect == true) {
                    Log.d(TAG, "USER Disconnect!!!!!!!!!!!!!!!!!!!!!!!!!");

                    if (mWM.getWimaxStatus() != 0) {
                        if (m_bLog)
                            Log.d(TAG, "setWimaxStatus(WIMAX_STATUS_DISABLING)");
                        mWM.setWimaxStatus(0);
                    }

                    nRetryFlag = 0;
                    nScanAttempt = 0;

                    resetInterface();
                    if (WimaxNative.stopWimax() == false) {
                        Log.e(TAG, "Failed to stop Wimax.");
                    }

                    if (WimaxNative.loadDriver((byte) 0) != true) {
                        Log.e(TAG, "[handleMessageWimaxStateChanged] Failed to unload Wimax driver.");
                        mWM.release_sWakeLock();

                    } else {
                        notifyDriverStopped();
                    }

                    m_bUserDisconnect = false;
                    break;
                }

                // The first DISCONNECTED after another state always retries. A repeated
                // DISCONNECTED retries only for a sync or network-entry timeout, a PHY or MAC sync
                // failure, or a device or user EAP failure.
                if (mWimaxStateOld != WimaxState.DISCONNECTED) {
                    // Fail for Connect
                    if (m_bLog)
                        Log.d(TAG, "Fail for Connect command !!!!!!!!!!!!!!!!!!!!!!!!!");
                    RetryProcess();

                } else {
                    if ((newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Timeout_Sync)
                        || (newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Timeout_NE)) {
                        if (m_bLog)
                            Log.d(TAG, "Connection Time out !!!!!!!!!!!!!!!!!!!!!!!!! "
                                + newWimaxState.info);

                        RetryProcess();

                    } else if ((newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Syncup_PHY)
                               || (newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.Syncup_MAC)) { // fail for Sync

                        if (m_bLog)
                            Log.d(TAG, "Sync Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);

                        RetryProcess();

                    } else if ((newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.EAP_authentication_Device)
                               || (newWimaxState.info == DeviceStatusInfo.ConnectionProgressInfo.EAP_authentication_User)) {
                        // fail for Auth
                        if (m_bLog)
                            Log.d(TAG, "Auth Fail !!!!!!!!!!!!!!!!!!!!!!!!! " + newWimaxState.info);

                        RetryProcess();

                    } else {
                        // Any other repeated disconnect means the modem is idling: a pending
                        // virtual-idle request is dropped and a wake-lock release is scheduled
                        // three seconds later unless one is already pending.
                        if (m_bLog)
                            Log.d(TAG, "Virtual IDLE!!!!!!!!!!!!!! ");

                        if (hasMessages(EVENT_VI_REQ)) {
                            if (m_bLog)
                                Log.d(TAG, "[DISCONNECTED] removeMessage(EVENT_VI_REQ)");

                            removeMessages(EVENT_VI_REQ);
                        }

                        if (!hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Writes the low byte first, which matches DhcpInfo's int layout: 0x0100A8C0 prints as
     * 192.168.0.1. The unsigned shift keeps each later byte free of sign bits.
     */
    private static void putAddress(StringBuffer buf, int addr) {
        buf.append(addr & 0xff).append('.').append((addr >>>= 8) & 0xff)
                .append('.').append((addr >>>= 8) & 0xff).append('.')
                .append((addr >>>= 8) & 0xff);
    }

    /**
     * Central dispatch on the tracker's looper; results from the DHCP thread and the delayed
     * timers both arrive here.
     */
    @Override
    public void handleMessage(Message msg) {
        Log.d(TAG, "[handleMessage] Received msg = " + msg.what);

        switch (msg.what) {

        // Fires three seconds after a virtual-idle request or disconnect, and is the usual point
        // where the wake lock taken for that work is released through mWM.
        case EVENT_AFTER_VI_REQ_NEED_DELAY:
            mWM.release_sWakeLock();
            break;

        case EVENT_SCAN_DELAY:
            mWM.startScan();
            break;

        // Asks for an open-ended virtual idle, then replaces any pending release with a new one
        // three seconds later.
        case EVENT_VI_REQ:
            WimaxNative.VirtualIdleReq(-1, (byte) 0x01);

            if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                if (m_bLog)
                    Log.d(TAG, "[EVENT_VI_REQ] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");

                removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
            }

            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
            break;

        // arg1 is 1 from notifyDriverStarted and 0 from notifyDriverStopped. On stop the status is
        // set to 1, pending rescans and virtual-idle requests are cancelled, and the network is
        // marked FAILED if it was DISCONNECTED, otherwise DISCONNECTED. noteRunState runs in both
        // cases.
        case EVENT_DRIVER_STATE_CHANGED:
            boolean driverStarted;

            if (msg.arg1 != 0)
                driverStarted = true;
            else
                driverStarted = false;

            if (m_bLog)
                Log.v(TAG, "[handleMessage:EVENT_DRIVER_STATE_CHANGED] ("
                    + driverStarted + ")");

            if (driverStarted == false) {
                m_bUserDisconnect = false;

                mWM.setWimaxStatus(1);

                if (hasMessages(EVENT_VI_REQ)) {
                    if (m_bLog)
                        Log.d(TAG, "[EVENT_DRIVER_STATE_CHANGED] removeMessage(EVENT_VI_REQ)");

                    removeMessages(EVENT_VI_REQ);
                }

                if (hasMessages(EVENT_SCAN_DELAY)) {
                    if (m_bLog)
                        Log.d(TAG, "[EVENT_DRIVER_STATE_CHANGED] removeMessage(EVENT_SCAN_DELAY)");

                    removeMessages(EVENT_SCAN_DELAY);
                }

                // set DetailedState.FAILED or DetailedState.DISCONNECTED
                if (mNetworkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!set FAILED state When 4G is turned off  before scanning step!!!!!!!!!!!!!!!!!!");
                    setDetailedState(DetailedState.FAILED);

                } else {
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!set DISCONNECTED state When 4G is turned off  before scanning step!!!!!!!!!!!!!!!!!!");
                    setDetailedState(DetailedState.DISCONNECTED);
                }

                mWM.release_sWakeLock();
            }

            noteRunState();
            break;

        // The poll reads the link and re-arms only while there is link info and the modem is not
        // idle; in any other case the loop simply ends until setPollTimer is called again.
        case EVENT_POLL_INTERVAL:
            if (isHaveLinkInfo == true) {

                if (isIdleState == false) {

                    requestPolledInfo(mWimaxInfo);
                    setPollTimer();

                } else {
                    if (m_bLog)
                        Log.d(TAG, "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ IDLE MODE ^^^^^");
                }

            } else {
                if (m_bLog)
                    Log.d(TAG, "[handleMessage:EVENT_POLL_INTERVAL] ^^^^^ DISCONNECTED ^^^^^");
            }
            break;

        // The previous state and detail are saved before the new ones are stored, which is what
        // gives handleWimaxStateChanged its before and after view.
        case EVENT_WIMAX_STATE_CHANGED:
            WimaxStateChangeResult result = (WimaxStateChangeResult) msg.obj;

            mWimaxStateOld = mWimaxState;
            mWimaxStateDetailOld = mWimaxStateDetail;
            mWimaxState = result.state;
            mWimaxStateDetail = result.info;

            Log.d(TAG, "[handleMessage] Old state is " + mWimaxStateOld);
            Log.d(TAG, "[handleMessage] New state is " + mWimaxState + " New detailed info is " + mWimaxStateDetail);

            updateNetworkInfo();
            handleWimaxStateChanged(result);

            break;

        case EVENT_RADIO_INFO_RESP_DATA:
            sendWimaxRadioInfoResponseBroadcast();
            break;

        case EVENT_OMADM_RESP_DATA:
            sendWimaxOMADMResponseBroadcast((ByteBuffer) msg.obj, msg.arg1, msg.arg2);
            break;

        // A weak-link report disconnects at once; the DISCONNECTED event that follows then goes
        // through the normal retry logic.
        case EVENT_LINK_WEAK_INFO:
            if (m_bLog)
                Log.d(TAG, "[handleMessage] EVENT_LINK_WEAK_INFO : 4G will disconnect. (currentState :" + mWimaxState + ")");

            mWM.disconnect();
            break;

        // Takes the wake lock and restarts a five-second timeout. If no CONNECTED or DISCONNECTED
        // state cancels it first, EVENT_MOCALL_FAIL disconnects the link.
        case EVENT_MOCALL_INFO:
            if (m_bLog)
                Log.d(TAG, "[handleMessage] EVENT_MOCALL_INFO : wait 5sec. ");

            acquire_WakeLock();
            if (hasMessages(EVENT_MOCALL_FAIL)) {
                if (m_bLog)
                    Log.d(TAG, "[handleMessage] removeMessage(EVENT_MOCALL_FAIL)");

                removeMessages(EVENT_MOCALL_FAIL);
            }

            sendEmptyMessageDelayed(EVENT_MOCALL_FAIL, 5000);
            break;

        case EVENT_MOCALL_FAIL:
            if (m_bLog)
                Log.d(TAG, "[handleMessage] EVENT_MOCALL_FAIL : 4G will disconnect. (currentState :" + mWimaxState + ")");

            mWM.disconnect();
            break;

        // Only the numeric error code goes into the WIMAX_AUTH_ERROR broadcast; the text is
        // logged.
        case EVENT_AUTH_FAIL:
            WimaxAuthFail auth = (WimaxAuthFail) msg.obj;

            Log.d(TAG, "[handleMessage] AUTH_FAIL  nErrorCode : "
                + auth.nErrorCode + ", strError :" + auth.strError);

            Intent intent = new Intent("android.net.wimax.WIMAX_AUTH_ERROR");
            intent.putExtra("auth_error", auth.nErrorCode);
            mContext.sendBroadcast(intent);
            break;

        // Reached from DhcpHandler after DHCP or a renewal, or directly from configureInterface
        // for a static address. Elapsed time is end minus start as an int, for example 1500 ms for
        // a start at t and an end at t+1500.
        case EVENT_INTERFACE_CONFIGURATION_SUCCEEDED:
            StringBuffer str = new StringBuffer();
            putAddress(str, mDhcpInfo.netmask);
            Log.d(TAG, "mDhcpInfo.netmask:" + mDhcpInfo.netmask);

            if (mDhcpInfo.netmask == -1) {
                Log.w(TAG, "SystemProperties.set wimax_route");
                SystemProperties.set("ctl.start", "wimax_route");
            }

            // DHCP end
            mDhcpEnd = new Date().getTime();

            if (m_bLog)
                Log.d(TAG, "[handleMessage : DhcpEnd is " + mDhcpEnd + "ms");

            // get different...
            mDiffDhcpTime = (int) (mDhcpEnd - mDhcpStart);

            if (m_bLog)
                Log.d(TAG, "[handleMessage : DHCP Difference is " + mDiffDhcpTime + "ms");

            // for DHCP success or failure
            sendDHCPTimeBroadcast(mDiffDhcpTime);

            mHaveIpAddress = true;
            mObtainingIpAddress = false;
            mWimaxInfo.setIpAddress(mDhcpInfo.ipAddress);

            if (m_bLog)
                Log.v(TAG, "mNetworkInfo.getDetailedState() "
                    + mNetworkInfo.getDetailedState());

            // When the network was not yet CONNECTED, the tracker declares CONNECTED with
            // Registered itself. When it was already CONNECTED, as after a renewal, only the
            // native side is told and mNetworkInfo is sent again, unless the link was idle, in
            // which case polling restarts and CONNECTED is broadcast again.
            if (mNetworkInfo.getDetailedState() != DetailedState.CONNECTED) {
                nRetryFlag = 0;
                nScanAttempt = 0;

                mWimaxState = WimaxState.CONNECTED;
                mWimaxStateDetail = DeviceStatusInfo.ConnectionProgressInfo.Registered;
                WimaxNative.IpObtained();

                sendWimaxStateChangeBroadcast();
                setDetailedState(DetailedState.CONNECTED);

            } else {
                // Message code 4 carries the unchanged mNetworkInfo to mTarget, so the upper layer
                // hears about the new address without a state change.
                WimaxNative.IpObtained();

                mTarget.obtainMessage(4, mNetworkInfo).sendToTarget();

                if (isIdleState == true) {
                    Log.d(TAG, "isIdleState == true");

                    isIdleState = false;
                    setPollTimer();

                    mWimaxState = WimaxState.CONNECTED;
                    mWimaxStateDetail = DeviceStatusInfo.ConnectionProgressInfo.Registered;
                    WimaxNative.IpObtained();

                    sendWimaxStateChangeBroadcast();
                    setDetailedState(DetailedState.CONNECTED);
                }

            }

            Log.i(TAG, "[handleMessage] >>> IP configuration <<< " + mDhcpInfo);

            // The IP-changed broadcast is sent only once the system is ready, and the wake lock is
            // released after it on every success path.
            if (ActivityManagerNative.isSystemReady()) {
                mContext.sendBroadcast(new Intent("android.net.wimax.NETWORK_IP_CHANGED"));
            }

            //WakeLock Release
            mWM.release_sWakeLock();

            break;

        // Failure reports -1 as the DHCP time and cancels queued DHCP work. The cancel flag also
        // makes a DHCP run already in progress drop its result, so it cannot later report success
        // over this failure.
        case EVENT_INTERFACE_CONFIGURATION_FAILED:
            Log.e(TAG, "[handleMessage] >>> IP configuration...  failed <<< ");

            mHaveIpAddress = false;
            mWimaxInfo.setIpAddress(0);
            mObtainingIpAddress = false;

            mDiffDhcpTime = -1;
            sendDHCPTimeBroadcast(mDiffDhcpTime);

            if (mDhcpTarget != null) {
                mDhcpTarget.setCancelCallback(true);
                if (mDhcpTarget.hasMessages(EVENT_DHCP_START))
                    mDhcpTarget.removeMessages(EVENT_DHCP_START);
                if (mDhcpTarget.hasMessages(EVENT_IP_RENEW))
                    mDhcpTarget.removeMessages(EVENT_IP_RENEW);
            }

            /* Stop DHCP */
            if (!NetworkUtils.stopDhcp(mInterfaceName)) {
                Log.e(TAG, "Could not stop DHCP");
            }

            NetworkUtils.disableInterface(mInterfaceName);

            // The state check only adds a log line; the modem is told to disconnect in every case,
            // and the resulting DISCONNECTED event drives the retry logic.
            synchronized (this) {
                if (mWimaxState == WimaxState.CONNECTING || mWimaxState == WimaxState.OBTAINING_IPADDR) {

                    Log.d(TAG, "[handleMessage:EVENT_INTERFACE_CONFIGURATION_FAILED] b4 disconnectWimax()");
                }
                WimaxNative.disconnectWimax();
            }

            break;
        }
    }

    public boolean getNoBackoff() {
        return m_bNoBackOff;
    }

    public void SetNoBackOff(boolean bNoBackOff) {
        m_bNoBackOff = bNoBackOff;
    }

    /**
     * Each retry starts from a clean interface. No-backoff and MRU work each end the retry early
     * with their own wake-lock handling; otherwise the attempt count chooses between a quick
     * rescan and a virtual-idle backoff.
     */
    private void RetryProcess() {
        resetInterface();

        if (m_bNoBackOff) {
            Log.w(TAG, "[RetryProcess] m_bNoBackOff --return");

            acquire_WakeLock();
            WimaxNative.VirtualIdleReq(-1, (byte) 0x01);

            if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                if (m_bLog)
                    Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");

                removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
            }

            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
            return;

        } else if (m_bMruWorking) {
            Log.w(TAG, "[RetryProcess] m_bMruWorking --return");
            mWM.release_sWakeLock();
            return;
        }

        Log.i(TAG, "[RetryProcess] >>>>>>>>>>>> WELCOME to RetryProcess <<<<<<<<<<<<<<<<<<");

        if (mWM.getWimaxMode() == 2 || mWM.getWimaxMode() == 4) {
            if (m_bLog)
                Log.d(TAG, "BACKHAUL mode......!!!!!!!!!!!!!!!!!!!!!!!!!");
        }

        Log.d(TAG, "[RetryProcess] ++++ nRetryFlag =  " + nRetryFlag + " ++++");
        Log.d(TAG, "[RetryProcess] ++++ nScanAttempt =  " + nScanAttempt + " ++++");

        // Below the attempt limit, a single rescan is scheduled one second out, replacing any
        // rescan already pending. This method does not change nScanAttempt.
        if (nScanAttempt < WIMAX_SCAN_ATTEMPT_TIMEOUT) {

            Log.d(TAG, "++++ " + nScanAttempt + "<" + WIMAX_SCAN_ATTEMPT_TIMEOUT + " ++++");
            if (hasMessages(EVENT_SCAN_DELAY)) {
                if (m_bLog)
                    Log.d(TAG, "[RetryProcess] removeMessage(EVENT_SCAN_DELAY)");

                removeMessages(EVENT_SCAN_DELAY);
            }

            sendEmptyMessageDelayed(EVENT_SCAN_DELAY, 1000);

        } else {
            // Wait = step + nRetryFlag × step. With the default step of 120: 120 s at flag 0, 240
            // s at flag 1, and so on up to 1800 s at flag 14, which still raises the flag. At flag
            // 15 the wait would be 1920, so it is capped at 1800 and the flag stops growing.
            int nWaitTime;

            nWaitTime = WIMAX_SCAN_RETRY_SECONDS
                + nRetryFlag * WIMAX_SCAN_RETRY_SECONDS;

            Log.d(TAG, "++++ time = " + nWaitTime + " ++++");

            // back off at most 1800 seconds
            if (nWaitTime <= 1800)
                nRetryFlag++;
            else
                nWaitTime = 1800;

            // The attempt count resets so the next series of quick rescans can start once the
            // backoff has passed.
            nScanAttempt = 0;

            WimaxNative.VirtualIdleReq(nWaitTime, (byte) 0x01);

            if (hasMessages(EVENT_AFTER_VI_REQ_NEED_DELAY)) {
                if (m_bLog)
                    Log.d(TAG, "[RetryProcess] removeMessage(EVENT_AFTER_VI_REQ_NEED_DELAY)");

                removeMessages(EVENT_AFTER_VI_REQ_NEED_DELAY);
            }

            sendEmptyMessageDelayed(EVENT_AFTER_VI_REQ_NEED_DELAY, 3000);
        }
    }

    /**
     * Resets both counters and drops any pending rescan, so the next failure starts again from
     * quick rescans with the shortest backoff.
     */
    public void clearRetryFlag() {
        nRetryFlag = 0;
        nScanAttempt = 0;

        if (hasMessages(EVENT_SCAN_DELAY)) {
            if (m_bLog)
                Log.d(TAG, "[clearRetryFlag] removeMessage(EVENT_SCAN_DELAY)");

            removeMessages(EVENT_SCAN_DELAY);
        }
    }

    /**
     * Arms the poll timer before anything else. For DHCP it only posts EVENT_DHCP_START, and the
     * result comes back later as a message. For a static address it configures the interface at
     * once and posts the result to itself, so both paths end in the same handleMessage cases.
     */
    public void configureInterface() {
        setPollTimer();

        if (mUseStaticIp == false) {
            if (!mHaveIpAddress && !mObtainingIpAddress) {
                Log.v(TAG, "[configureInterface] !mHaveIpAddress && !mObtainingIpAddress");
                mObtainingIpAddress = true;
                mDhcpTarget.sendEmptyMessage(EVENT_DHCP_START);
            }

        } else  {
            //start static ip...
            if (!mHaveIpAddress) {
                if (NetworkUtils.configureInterface(mInterfaceName,
                        mDhcpInfo)) {

                    mHaveIpAddress = true;
                    Log.v(TAG, "Static IP configuration succeeded");
                    sendEmptyMessage(EVENT_INTERFACE_CONFIGURATION_SUCCEEDED);
                } else {

                    mHaveIpAddress = false;
                    Log.v(TAG, "Static IP configuration failed");
                    sendEmptyMessage(EVENT_INTERFACE_CONFIGURATION_FAILED);
                }
            }
        }
    }

    /**
     * Runs DHCP calls on its own thread and sends the outcome to the tracker. mCancelCallback is
     * read and written only while holding this handler's monitor, shared with setCancelCallback,
     * so a cancel made from the tracker's thread is seen before a result is posted.
     */
    private class DhcpHandler extends Handler {

        private Handler mTarget;
        private boolean mCancelCallback;

        public DhcpHandler(Looper looper, Handler target) {
            super(looper);
            mTarget = target;
        }

        public void handleMessage(Message msg) {
            int event;

            switch (msg.what) {

            // Reached from notifyIpRenew. It is ignored if a cancel came after the request was
            // queued.
            case EVENT_IP_RENEW:
                Log.v(TAG, "[DhcpHandler:EVENT_IP_RENEW]");
                if (m_bLog)
                    Log.i(TAG, "old IP : " + mDhcpInfo.toString());

                synchronized (this) {
                    if (mCancelCallback) {
                        Log.w(TAG, "[DhcpHandler:EVENT_IP_RENEW] mCancelCallback is true... ignore this");
                        return;
                    }
                }

                mDhcpStart = new Date().getTime();
                if (m_bLog)
                    Log.d(TAG, "[handleMessage : DhcpStart is " + mDhcpStart + "ms");

                acquire_WakeLock();
                mAlarmManager.cancel(mDhcpRenewIntent);

                // A failed renewal is tried once more with a fresh start time, so the reported
                // DHCP time covers only the last attempt.
                if (NetworkUtils.runDhcpRenew(mInterfaceName, mDhcpInfo)) {
                    event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                    if (m_bLog)
                        Log.v(TAG, "New IP : " + mDhcpInfo.toString());
                } else {
                    Log.i(TAG, "[DhcpHandler:EVENT_IP_RENEW] "
                        + "DHCP request failed: " + NetworkUtils.getDhcpError());

                    mDhcpStart = new Date().getTime();
                    if (m_bLog)
                        Log.d(TAG, "[handleMessage : 2nd DhcpStart is " + mDhcpStart + "ms");

                    if (NetworkUtils.runDhcpRenew(mInterfaceName, mDhcpInfo)) {
                        event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                        Log.v(TAG, "2nd New IP : " + mDhcpInfo.toString());
                    } else {
                        event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                        Log.i(TAG, "[DhcpHandler:EVENT_IP_RENEW] 2nd DHCP request failed: "
                            + NetworkUtils.getDhcpError());
                    }
                }

                // The cancel flag is checked again after the blocking DHCP call, so a reset made
                // during the call suppresses both the new alarm and the result message.
                synchronized (this) {
                    if (!mCancelCallback) {
                        if (event == EVENT_INTERFACE_CONFIGURATION_SUCCEEDED) {
                            long triggerTime;

                            Log.i(TAG, "[DhcpHandler:EVENT_IP_RENEW] mDhcpInfo.leaseDuration = "
                                + mDhcpInfo.leaseDuration);
                            // renew 30 seconds before the lease expires
                            triggerTime = System.currentTimeMillis() + (mDhcpInfo.leaseDuration - 30) * 1000;

                            // The alarm fires 30 s before the lease ends: a 3600 s lease gives now
                            // + 3570 × 1000 ms, in wall-clock time, waking the device.
                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mDhcpRenewIntent);
                        }
                        mTarget.sendEmptyMessage(event);
                    }
                }
                break;

            // A new DHCP start clears any earlier cancel, so a cancel from an older session cannot
            // hide this run's result.
            case EVENT_DHCP_START:
                synchronized (this) {
                    mCancelCallback = false;
                }

                Log.d(TAG, "[DhcpHandler:EVENT_DHCP_START]" + mInterfaceName);

                mAlarmManager.cancel(mDhcpRenewIntent);

                if (NetworkUtils.runDhcp(mInterfaceName, mDhcpInfo)) {
                    event = EVENT_INTERFACE_CONFIGURATION_SUCCEEDED;
                } else {
                    event = EVENT_INTERFACE_CONFIGURATION_FAILED;
                    Log.i(TAG, "[DhcpHandler:EVENT_DHCP_START] DHCP request failed: "
                        + NetworkUtils.getDhcpError());
                }

                synchronized (this) {
                    if (!mCancelCallback) {
                        if (event == EVENT_INTERFACE_CONFIGURATION_SUCCEEDED) {

                            long triggerTime;
                            Log.i(TAG, "[DhcpHandler:EVENT_DHCP_START] mDhcpInfo.leaseDuration = " + mDhcpInfo.leaseDuration);

                            // renew 30 seconds before the lease expires
                            triggerTime = System.currentTimeMillis() + (mDhcpInfo.leaseDuration - 30) * 1000;

                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, mDhcpRenewIntent);
                        }

                        mTarget.sendEmptyMessage(event);
                    }
                }
                break;
            }
        }

        /**
         * Synchronized on this handler, the same monitor that handleMessage locks around its
         * checks.
         */
        public synchronized void setCancelCallback(boolean cancelCallback) {
            mCancelCallback = cancelCallback;
        }
    }

    /**
     * Message payload for EVENT_WIMAX_STATE_CHANGED; info may be null, and handleWimaxStateChanged
     * compares it by identity with enum constants.
     */
    private static class WimaxStateChangeResult {

        WimaxState state;
        DeviceStatusInfo.ConnectionProgressInfo info;

        WimaxStateChangeResult(WimaxState state,
                DeviceStatusInfo.ConnectionProgressInfo info) {
            this.state = state;
            this.info = info;
        }
    }

    /**
     * Message payload for EVENT_AUTH_FAIL, holding the modem's error code and text.
     */
    private static class WimaxAuthFail {

        int nErrorCode;
        String strError;

        WimaxAuthFail(int nErrorCode, String strError) {
            this.nErrorCode = nErrorCode;
            this.strError = strError;
        }
    }

    /**
     * Writes placeholder values into the cached metrics, such as an all-zero BSID, RSSI -9999 and
     * frequency 0, and broadcasts DISCONNECTED with De_registration straight away.
     */
    public void resetLinkStatusInfo() {
        mWimaxInfo.setBSID("00:00:00:00:00:00");
        mWimaxInfo.setFREQ(0);
        mWimaxInfo.setRssi(-9999);
        mWimaxInfo.setCINR(0);
        mWimaxInfo.setTxPower(0);
        nOldSignalLevel = -1;

        mWimaxState = WimaxState.DISCONNECTED;
        mWimaxStateDetail = DeviceStatusInfo.ConnectionProgressInfo.De_registration;
        sendWimaxStateChangeBroadcast();
    }

    public void resetOldState() {
        mWimaxMonitor.resetOldState();
    }

    /**
     * Clears the local flags and the renewal alarm first, then cancels DHCP work, stops the DHCP
     * client and disables the interface. Finally it zeroes mDhcpInfo, which also removes any
     * static values until checkUseStaticIp reads the file again.
     */
    public void resetInterface() {

        isHaveLinkInfo = false;
        mHaveIpAddress = false;
        mObtainingIpAddress = false;
        mWimaxInfo.setIpAddress(0);
        mAlarmManager.cancel(mDhcpRenewIntent);

        /* Wipe our configuration */
        NetworkUtils.resetConnections(mInterfaceName);

        // The cancel flag stays set until the next EVENT_DHCP_START, so a DHCP call still running
        // on the other thread discards its result.
        if (mDhcpTarget != null) {
            mDhcpTarget.setCancelCallback(true);
            if (mDhcpTarget.hasMessages(EVENT_DHCP_START))
                mDhcpTarget.removeMessages(EVENT_DHCP_START);
            if (mDhcpTarget.hasMessages(EVENT_IP_RENEW))
                mDhcpTarget.removeMessages(EVENT_IP_RENEW);
        }

        /* Stop DHCP */
        if (!NetworkUtils.stopDhcp(mInterfaceName)) {
        		Log.e(TAG, "[resetInterface] Could not stop DHCP");
        }

        NetworkUtils.disableInterface(mInterfaceName);

        mDhcpInfo.ipAddress = 0;
        mDhcpInfo.gateway = 0;
        mDhcpInfo.netmask = 0;
        mDhcpInfo.dns1 = 0;
        mDhcpInfo.dns2 = 0;
        mDhcpInfo.serverAddress = 0;
        mDhcpInfo.leaseDuration = 0;
    }

    public DhcpInfo getDhcpInfo() {
        return mDhcpInfo;
    }

    public WimaxState getCurrentWimaxState() {
        return this.mWimaxState;
    }

    /**
     * Takes a fresh reading, unless the screen is off, and returns the shared WimaxInfo object
     * itself.
     */
    public WimaxInfo requestConnectionInfo() {
        requestPolledInfo(mWimaxInfo);
        return mWimaxInfo;
    }

    /**
     * The screen state is always stored. The rest applies only when the modem is not idle: with
     * the screen on in CONNECTING, OBTAINING_IPADDR, CONNECTED or READY, link reporting and
     * polling start; with the screen off, link reporting stops in any state.
     */
    public void SetScreenOff(boolean bScreenOff) {
        m_bScreenOff = bScreenOff;

        if (isIdleState == false) {
            if ((mWimaxState == WimaxState.CONNECTING)
                || mWimaxState == WimaxState.OBTAINING_IPADDR
                || mWimaxState == WimaxState.CONNECTED
                || mWimaxState == WimaxState.READY) {

                // Link reporting and polling are turned on only in the connecting-to-connected
                // states. Turning reporting off applies in any non-idle state.
                if (!m_bScreenOff) {
                    WimaxNative.setLinkInfo(true);
                    setPollTimer();
                }
            }
            if (m_bScreenOff) {
                WimaxNative.setLinkInfo(false);
            }
        }
    }

    /**
     * Does nothing with the screen off. Fields are compared one by one with the cache and each
     * change is broadcast separately.
     */
    private synchronized void requestPolledInfo(WimaxInfo info) {
        if (!m_bScreenOff) { // for link info....

            int nTxpower = 0;
            int nCF = 0;
            int sRssi = 0;
            int sCinr = 0;
            String sBsid = null;
            String rev_info = null;

            rev_info = WimaxNative.getLinkInfo();

            WimaxNative.getConnectionTime();

            if (rev_info == null) {
                Log.w(TAG, "[requestPolledInfo] getLinkInfo() returns null");

            } else {
                // fields: frequency#rssi#cinr#txpower#bsid
                StringTokenizer st = new StringTokenizer(rev_info, "#");
                // Fields are read in order, and a field that is missing leaves its default, 0 or a
                // null BSID. For example a reply of 2600#-70#20#23#bs yields frequency 2600, RSSI
                // -70, CINR 20, TX power 23 and BSID bs.
                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    nCF = Integer.parseInt(token);

                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        sRssi = Integer.parseInt(token);

                        // An RSSI of -123 ends the reading at once, so nothing is updated or
                        // broadcast for that poll.
                        if (sRssi == -123) {
                            return;

                        } else if (st.hasMoreTokens()) {
                            token = st.nextToken();
                            sCinr = Integer.parseInt(token);

                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                nTxpower = Integer.parseInt(token);

                                if (st.hasMoreTokens()) {
                                    token = st.nextToken();
                                    sBsid = token;
                                }
                            }
                        }
                    }
                }

                // TextUtils.equals treats two nulls as equal, so a reply without a BSID changes
                // the cache and broadcasts only if a BSID was stored before.
                if (!TextUtils.equals(info.getBSID(), sBsid)) {
                    info.setBSID(sBsid);
                    sendBSIDChangeBroadcast(sBsid);
                }

                if (info.getFREQ() != nCF) {
                    info.setFREQ(nCF);
                    sendFrequencyChangeBroadcast(nCF);
                }

                int nOldRssi, nOldCinr;

                nOldRssi = info.getRssi();
                nOldCinr = info.getCINR();

                // The signal level is computed only when RSSI or CINR changed, from both values
                // with 4 as the last argument, and broadcast only when it differs from the last
                // level sent.
                if ((nOldRssi != sRssi) || (nOldCinr != sCinr)) {
                    if (nOldRssi != sRssi) {
                        info.setRssi(sRssi);
                        sendSignalChangeBroadcast(sRssi);
                    }

                    if (nOldCinr != sCinr) {
                        info.setCINR(sCinr);
                    }

                    int nNewSignalLevel = WimaxManager.calculateSignalLevel(sRssi, sCinr, 4);

                    if (nOldSignalLevel != nNewSignalLevel) {
                        if (m_bLog)
                            Log.d(TAG, "nNewSignalLevel ====> "
                                + nNewSignalLevel);

                        sendSignalLevelChangeBroadcast(nNewSignalLevel);
                        nOldSignalLevel = nNewSignalLevel;
                    }
                }

                if (info.getTxPower() != nTxpower) {
                    info.setTxPower(nTxpower);
                }
            }
        }
    }

    /**
     * Parses the native connection time as an int and broadcasts it.
     */
    private synchronized void requestConnectionTime(WimaxInfo info) {
        int newTime = Integer.parseInt(WimaxNative.getConnectionTime());
        sendConnectionTimeChangeBroadcast(newTime);
    }

    /**
     * This and the other isSystemReady-guarded senders drop the update entirely before the system
     * is ready, because the value is not queued.
     */
    private void sendBSIDChangeBroadcast(String newBsid) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.BSID_CHANGED");
            intent.putExtra("newBSID", newBsid);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendFrequencyChangeBroadcast(int newFreq) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.FREQUENCY_CHANGED");
            intent.putExtra("newFrequency", newFreq);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalChangeBroadcast(int newRssi) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.RSSI_CHANGED");
            intent.putExtra("newRSSI", newRssi);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendSignalLevelChangeBroadcast(int newSignalLevel) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.SIGNAL_LEVEL_CHANGED");
            intent.putExtra("newSignalLevel", newSignalLevel);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendModeChangeBroadcast(int usbMode) {
        Intent intent = new Intent("android.net.wimax.MODE_CHANGED");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("usbMode", usbMode);
        mContext.sendStickyBroadcast(intent);
    }

    /**
     * The state is sent as a sticky intent. A detail ordinal is added only for CONNECTING,
     * CONNECTED and DISCONNECTED, and only when a detail is set; SCANNING after INITIALIZED and
     * OBTAINING_IPADDR carry none.
     */
    private void sendWimaxStateChangeBroadcast() {
        Intent intent = new Intent("android.net.wimax.WIMAX_STATE_CHANGE");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("WimaxState", (Parcelable) mWimaxState);
        if ((mWimaxState == WimaxState.CONNECTING)
                || (mWimaxState == WimaxState.CONNECTED)
                || (mWimaxState == WimaxState.DISCONNECTED)) {
            if (mWimaxStateDetail != null)
                intent.putExtra("WimaxStateDetail", mWimaxStateDetail.ordinal());
        }
        mContext.sendStickyBroadcast(intent);
    }

    private void sendConnectionTimeChangeBroadcast(int newTime) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.TIME_CHANGED");
            intent.putExtra("newTime", newTime);
            mContext.sendStickyBroadcast(intent);
        }
    }

    private void sendDHCPTimeBroadcast(int newDHCPTime) {
        if (ActivityManagerNative.isSystemReady()) {
            Intent intent = new Intent("android.net.wimax.WIMAX_DHCP_TIME");
            intent.putExtra("newDHCPTime", newDHCPTime);
            mContext.sendStickyBroadcast(intent);
        }
    }

    // for MRU Info Intent
    void sendMruListBroadcast(int nlistSize) {
        // Every WIMAX_RESPONSE broadcast is a plain, non-sticky intent; receivers tell them apart
        // by which extra is present, such as MruList, subType, WimaxRadioInfo or
        // WimaxOMADMRespData.
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("MruList", nlistSize);
        mContext.sendBroadcast(intent);
    }

    void sendMruUpdateBroadcast(int subType, int ErrorValue) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("subType", subType);
        intent.putExtra("ErrorValue", ErrorValue);
        mContext.sendBroadcast(intent);
    }

    //for WiMAX RESPONSE
    void sendWimaxRadioInfoResponseBroadcast() {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxRadioInfo", 1);
        mContext.sendBroadcast(intent);
    }

    public void sendWorkModeBroadCast(int workMode) {
        Intent intent = new Intent("android.net.wimax.WIMAX_WORK_MODE");
        intent.putExtra("WimaxWorkMode", workMode);
        mContext.sendStickyBroadcast(intent);
    }

    /**
     * array() returns the buffer's whole backing array, regardless of its position and limit.
     */
    private void sendWimaxOMADMResponseBroadcast(ByteBuffer respDataAray, int nRetType, int odbMngState) {
        Intent intent = new Intent("android.net.wimax.WIMAX_RESPONSE");
        intent.putExtra("WimaxOMADMRespData", respDataAray.array());
        intent.putExtra("WimaxOMADMRespState", odbMngState);
        mContext.sendBroadcast(intent);
    }

    /**
     * Switches the USB port to WiMAX or to PDA.
     * @param enable true for WiMAX, false for PDA
     */
    public void setUSBTo(boolean enable) {
        // Writes one of the two payloads to the switch file. An IOException is printed and
        // swallowed, so the caller gets no signal that the write failed.
        final byte[] data;
        if (enable == true) {
            data = WiMAX;
        } else {
            data = PDA;
        }

        if (m_bLog)
            Log.d(TAG, "setUSBTo  enable: " + enable);

        // writeFile
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(USB_PATH);
            stream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
    }

    /**
     * Returns false if WiMAX was already torn down. A live or pending connection is reset and
     * disconnected; the tracker counts as torn down only if disconnectAndStop succeeds. A status
     * of 3 or 2 stops the modem and unloads the driver instead; any other status counts as already
     * off and returns true.
     */
    public boolean teardown() {
        int wimaxStatus;

        if (mTornDownByConnMgr == false) {

            if ((mWimaxState == WimaxState.CONNECTED)
                || (mWimaxState == WimaxState.CONNECTING)
                || (mWimaxState == WimaxState.OBTAINING_IPADDR)) {

                if (m_bLog)
                    Log.d(TAG, "[teardown] state(" + mWimaxState + ") DisconnectWimax");

                resetInterface();
                if (disconnectAndStop()) {
                    setTornDownByConnMgr(true);
                    return true;
                }

                return false;
            }

            wimaxStatus = mWM.getWimaxStatus();
            if ((wimaxStatus == 3)
                || (wimaxStatus == 2)) {

                // for stopWimax();PWROFF mode process
                m_bPoweroff = true;
                if (m_bLog)
                    Log.d(TAG, "[teardown] state(" + mWimaxState + ") stopWimax");

                if (WimaxNative.stopWimax() == false) {
                    Log.e(TAG, "[teardown] fail to stop wimax..");
                }

                if (WimaxNative.loadDriver((byte) 0) == false) {
                    Log.e(TAG, "[teardown] fail to turn wimax off");
                    return false;
                } else {
                    setTornDownByConnMgr(true);
                    notifyDriverStopped();
                    return true;
                }

            }

            Log.w(TAG, "[teardown] already turned off");
            return true;
        }

        return false;
    }

    public void isBootCompleted(boolean bCompleted) {
        m_isBootCompleted = bCompleted;
    }

    /**
     * Refuses when WiMAX is not persisted as enabled, when boot has not been marked complete, or
     * when the status is anything other than 1 or 0; in the last case the backoff logic is left to
     * reconnect on its own. The torn-down flag clears only if enabling succeeds.
     */
    public boolean reconnect() {
        boolean bRet = true;

        Log.d(TAG, "[reconnect] mTornDownByConnMgr = " + mTornDownByConnMgr
                         + "  getCurrentWimaxState() = " + getCurrentWimaxState()
                         + " getWimaxStatus()  = " + mWM.getWimaxStatus());

        if (mWM.getPersistedWimaxEnabled() == false) { // wimax off state. NOT by User request.
            Log.w(TAG, "[reconnect] This is NOT by User request.... reject...");
            return false;

        } else { // for 4G ON state..
            // if boot-booting is not compeleted, not call...
            if (m_isBootCompleted == false) {
                Log.w(TAG, "[reconnect] m_isBootCompleted is false ");
                return false;
            }

            // enable only when wimax is disabled or disabling
            if ((mWM.getWimaxStatus() == 1)
                || (mWM.getWimaxStatus() == 0)) {

                bRet = mWM.setWimaxEnabled(true);
                if (bRet) {
                    mTornDownByConnMgr = false;
                }

            } else {
                Log.w(TAG, "[reconnect] 4G want to reconnect by backoff algorithm.");
                return false; // fail to enable wimax...
            }
        }

        return bRet;
    }

    /**
     * The first call moves the run state to STOPPING and marks the coming disconnect as
     * user-initiated, so its DISCONNECTED event stops the modem and unloads the driver. A call
     * while already stopping or stopped only runs the wake-lock callback and reports success.
     */
    public synchronized boolean disconnectAndStop() {

        boolean result;

        if (mRunState != RUN_STATE_STOPPING && mRunState != RUN_STATE_STOPPED) {
            mRunState = RUN_STATE_STOPPING;
            isHaveLinkInfo = false;
            m_bUserDisconnect = true;
            result = WimaxNative.disconnectWimax();

        } else {
            releaseWakeLock();
            result = true;
        }

        return result;
    }

    /**
     * Moves STOPPED or STOPPING back to STARTING, leaves any other state as it is, and always
     * returns true.
     */
    public synchronized boolean restart() {
        if (mRunState == RUN_STATE_STOPPED)
            mRunState = RUN_STATE_STARTING;
        else if (mRunState == RUN_STATE_STOPPING)
            mRunState = RUN_STATE_STARTING;

        return true;
    }

    /**
     * Refused, returning false, while the status is 3 or 2; otherwise the request goes to mWM.
     */
    public boolean setRadio(boolean turnOn) {

        int nWimaxStatus = 0;

        nWimaxStatus = mWM.getWimaxStatus();
        Log.d(TAG, "[setRadio]  nWimaxStatus =" + nWimaxStatus);

        if ((nWimaxStatus != 3)
            && (nWimaxStatus != 2)) {
            return mWM.setWimaxEnabled(turnOn);
        }

        return false;
    }

    /**
     * Both feature calls return -1 for every feature.
     */
    public int startUsingNetworkFeature(String feature, int callingPid,
            int callingUid) {
        return -1;
    }

    public int stopUsingNetworkFeature(String feature, int callingPid,
            int callingUid) {
        return -1;
    }

    /**
     * Also passes the flag to the native layer and the monitor, so one switch controls logging in
     * all three.
     */
    public void setEnableLog(boolean blog) {
        m_bLog = blog;
        // Run states 1 to 4 print their name, so 2 gives runState=Running; any other value prints
        // the raw number.
        WimaxNative.setEnableLog(m_bLog);
        mWimaxMonitor.setEnableLog(m_bLog);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("interface ").append(mInterfaceName);
        sb.append(" runState=");
        if (mRunState >= RUN_STATE_STARTING
            && mRunState <= mRunStateNames.length) {
            sb.append(mRunStateNames[mRunState - 1]);
        } else {
            sb.append(mRunState);
        }
        sb.append(LS).append(mWimaxInfo).append(LS);
        sb.append(mDhcpInfo).append(LS);
        sb.append("haveIpAddress=").append(mHaveIpAddress).append(", ").append(
                "obtainingIpAddress=").append(mObtainingIpAddress)
                .append(", ").append("explicitlyDisabled=").append(
                        mTornDownByConnMgr);
        return sb.toString();
    }

    /**
     * Convert a dotted IPv4 address string to an integer (1.2.3.4 -> 0x04030201).
     * @param addrString the IPv4 address in dotted form
     */
    private static int stringToIpAddr(String addrString)
            throws UnknownHostException {
        try {
            String[] parts = addrString.split("\\.");
            if (parts.length != 4) {
                throw new UnknownHostException(addrString);
            }

            int a = Integer.parseInt(parts[0]);
            int b = Integer.parseInt(parts[1]) << 8;
            int c = Integer.parseInt(parts[2]) << 16;
            int d = Integer.parseInt(parts[3]) << 24;

            return (a | b | c | d);
        } catch (NumberFormatException ex) {
            throw new UnknownHostException(addrString);
        }
    }

    /**
     * Check Use Static IP
     */
    private boolean checkUseStaticIp() {

        // The flag is cleared first, so any early return leaves DHCP in use. The file holds one
        // address per line: IP, gateway, netmask, DNS1 and an optional DNS2.
        mUseStaticIp = false;

        mContext.getContentResolver();

        FileInputStream is = null;

        try {
            is = new FileInputStream("/data/wimax_ip.txt");

        } catch (FileNotFoundException e) {
            Log.d(TAG, ":)-------------------Use DHCP for WiMAX\n");
            return mUseStaticIp;
        }

        BufferedReader r = null;

        try {
            r = new BufferedReader(new InputStreamReader(is));

            String line;

            // A file that ends early undoes the fields already read and returns false. For
            // example, a file with only IP and gateway lines zeroes both before returning.
            if ((line = r.readLine()) != null) {
                mDhcpInfo.ipAddress = stringToIpAddr(line);

            } else {
                Log.e(TAG, ":)------ip-none----------Use DHCP for WiMAX\n");

                return mUseStaticIp;
            }

            if ((line = r.readLine()) != null) {
                mDhcpInfo.gateway = stringToIpAddr(line);

            } else {
                Log.e(TAG, ":)------gateway-none-----Use DHCP for WiMAX\n");

                mDhcpInfo.ipAddress = 0;

                return mUseStaticIp;
            }

            if ((line = r.readLine()) != null) {
                mDhcpInfo.netmask = stringToIpAddr(line);

            } else {

                Log.e(TAG, ":)------netmask-none-----Use DHCP for WiMAX\n");

                mDhcpInfo.ipAddress = 0;
                mDhcpInfo.gateway = 0;

                return mUseStaticIp;
            }

            if ((line = r.readLine()) != null) {
                mDhcpInfo.dns1 = stringToIpAddr(line);

            } else {

                Log.e(TAG, ":)------dns1-none--------Use DHCP for WiMAX\n");

                mDhcpInfo.ipAddress = 0;
                mDhcpInfo.gateway = 0;
                mDhcpInfo.netmask = 0;

                return mUseStaticIp;
            }

            // DNS2 is optional; without it the static configuration is still used, with DNS2 set
            // to 0.
            if ((line = r.readLine()) != null) { // set dns2 for multi dns
                mDhcpInfo.dns2 = stringToIpAddr(line);

            } else {
                mDhcpInfo.dns2 = 0;
            }

        } catch (IOException e) {

            // UnknownHostException is an IOException, so a malformed address on any line lands
            // here and clears every field that may have been set.
            Log.d(TAG, ":)-------exception---Use DHCP for WiMAX\n");

            mDhcpInfo.ipAddress = 0;
            mDhcpInfo.gateway = 0;
            mDhcpInfo.netmask = 0;
            mDhcpInfo.dns1 = 0;
            mDhcpInfo.dns2 = 0;

            return mUseStaticIp;

        } finally {
            // The finally block also runs on the early returns above. A close failure returns
            // false from here and replaces any earlier result, so mUseStaticIp stays false even if
            // all lines were read.
            try {
                r.close();
                is.close();

            } catch (IOException e) {
                Log.e(TAG, ":)----- wimax_static_ip_config file close error\n");
                e.printStackTrace();
                return false;
            }
        }

        Log.d(TAG, "Use Static IP for WiMAX\n");

        mUseStaticIp = true;

        return mUseStaticIp;
    }

    /**
     * Returns the scan attempt limit, loaded from the OMA DM config on INITIALIZED.
     */
    private int getMaxDhcpRetries() {
        return WIMAX_SCAN_ATTEMPT_TIMEOUT;
    }

    /**
     * The only place the link-info flag becomes true, which lets the two-second poll loop
     * continue.
     */
    public void setHaveLinkInfo(boolean bHaveLinkInfo) {
        this.isHaveLinkInfo = bHaveLinkInfo;
    }

    /**
     * Changes idle tracking directly, without re-arming polling or touching link reporting, unlike
     * the CONNECTED handling.
     */
    public void setIdleState(boolean bIdleState) {
        this.isIdleState = bIdleState;
    }

}
