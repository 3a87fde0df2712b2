package android.net.wimax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

/**
 * What getSystemService("WiMax") returns: the on/off switch of WiMAX, its status and mode, and the
 * calls WimaxStateTracker makes on the modem. Status: 0 disabling, 1 disabled, 2 enabling, 3 enabled.
 */
public class WimaxManager {
    private static final String TAG = "WimaxManager";

    // settings: WiMAX switched on (1) or off (0); the mode (1, 2, 4 backhaul; 3, 4 DM)
    private static final String WIMAX_ON = "wimax_on";
    private static final String WIMAX_MODE = "wimax_mode";

    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -60;
    private static final int MIN_CINR = 0;
    private static final int MAX_CINR = 24;

    private final Context mContext;
    private final WimaxStateTracker mTracker;
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Starts at 1 (disabled). It is volatile so a status written on one thread is seen by readers
     * on any other.
     */
    private volatile int mWimaxStatus = 1;

    public WimaxManager(Context context, WimaxStateTracker tracker) {
        mContext = context;
        mTracker = tracker;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running with the screen off. The tracker gets the same
        // lock, so release_sWakeLock can release what the tracker acquired.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        tracker.setWakeLock(mWakeLock);

        // the tracker's renew alarm
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                mTracker.notifyIpRenew();
            }
        }, new IntentFilter(WimaxStateTracker.ACTION_WIMAX_DHCP_RENEW));
    }

    public boolean isWimaxEnabled() {
        return mWimaxStatus == 3;
    }

    public int getWimaxStatus() {
        return mWimaxStatus;
    }

    public void setWimaxStatus(int status) {
        Log.d(TAG, "[setWimaxStatus] " + mWimaxStatus + " -> " + status);
        mWimaxStatus = status;
    }

    /**
     * On: the driver is loaded and the modem started; its reports then drive the tracker. Off: the
     * tracker tears the link down, and the status reaches 1 when it handles the driver stop.
     */
    public boolean setWimaxEnabled(boolean enabled) {
        // The switch is stored before anything runs, so getPersistedWimaxEnabled returns true even
        // when the start below fails.
        Settings.Secure.putInt(mContext.getContentResolver(), WIMAX_ON, enabled ? 1 : 0);

        if (!enabled)
            return mTracker.teardown();

        // Status 2 is set before the driver load, so callers see enabling while it starts; either
        // failure puts it back to 1.
        setWimaxStatus(2);
        // This short-circuits, so startWimax runs only after loadDriver has succeeded.
        if (!WimaxNative.loadDriver((byte) 1) || !WimaxNative.startWimax()) {
            Log.e(TAG, "[setWimaxEnabled] failed to start WiMAX");
            setWimaxStatus(1);
            return false;
        }
        return true;
    }

    public boolean getPersistedWimaxEnabled() {
        return Settings.Secure.getInt(mContext.getContentResolver(), WIMAX_ON, 0) == 1;
    }

    public int getWimaxMode() {
        return Settings.Secure.getInt(mContext.getContentResolver(), WIMAX_MODE, 0);
    }

    public boolean startScan() {
        // the scan attempts RetryProcess counts before it backs off
        mTracker.nScanAttempt++;
        return WimaxNative.scanCommand();
    }

    public int connect(String connectionParam, String userName, String password, String optParam) {
        return WimaxNative.connectmWimax(connectionParam, userName, password, 0, optParam);
    }

    public boolean disconnect() {
        return WimaxNative.disconnectWimax();
    }

    public void release_sWakeLock() {
        // Checking and releasing under one monitor keeps two callers from both seeing the lock
        // held and releasing it twice.
        synchronized (mWakeLock) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
        }
    }

    public MulticastLock createMulticastLock(String tag) {
        return new MulticastLock(tag);
    }

    /**
     * 0 to numLevels - 1, the lower of the levels that RSSI (dBm) and CINR (dB) give; 0 for no link.
     */
    public static int calculateSignalLevel(int rssi, int cinr, int numLevels) {
        // The minimum is taken so that a strong RSSI with a poor CINR still counts as a weak link.
        return Math.min(level(rssi, MIN_RSSI, MAX_RSSI, numLevels), level(cinr, MIN_CINR, MAX_CINR, numLevels));
    }

    private static int level(int value, int min, int max, int numLevels) {
        // With numLevels 1, every value gives 0.
        if (value <= min)
            return 0;
        if (value >= max)
            return numLevels - 1;
        // Integer division rounds down. For example, RSSI -80 with 4 levels gives 20 * 3 / 40 = 1,
        // and CINR 12 gives 12 * 3 / 24 = 1.
        return (value - min) * (numLevels - 1) / (max - min);
    }

    public class MulticastLock {
        private final String mTag;
        private int mRefCount;

        private MulticastLock(String tag) {
            mTag = tag;
        }

        public synchronized void acquire() {
            mRefCount++;
            Log.d(TAG, "MulticastLock " + mTag + " acquired: " + mRefCount);
        }

        public synchronized void release() {
            // A release past zero is ignored, so the count never goes negative.
            if (mRefCount > 0)
                mRefCount--;
            Log.d(TAG, "MulticastLock " + mTag + " released: " + mRefCount);
        }
    }
}
