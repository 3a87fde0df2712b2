/*
 * Turns native-layer messages into tracker calls. startMonitoring gives WimaxNative a Handler
 * bound to the tracker's looper, so handleEvent runs on that thread and dispatches by message
 * kind. Device status reports go through handleDeviceStatus, which maps the modem's status to a
 * WimaxState and drops a report whose state and progress both equal the last ones passed on.
 * resetOldState clears that memory so that the next report passes even if it repeats the last.
 */
package android.net.wimax;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Receives the events WimaxNative sends from the native layer and hands each on to the tracker,
 * on the tracker's own looper.
 */
public class WimaxMonitor {
    private static final String TAG = "WimaxMonitor";

    private final WimaxStateTracker mWimaxStateTracker;
    /**
     * Gates only debug logging of incoming events and dropped repeats. It changes no handling.
     */
    private boolean m_bLog = false;

    // the last device status handed on; a report equal to it is dropped
    private WimaxState mOldState;
    private DeviceStatusInfo.ConnectionProgressInfo mOldInfo;

    public WimaxMonitor(WimaxStateTracker tracker) {
        mWimaxStateTracker = tracker;
    }

    /**
     * Until this runs, WimaxNative holds no handler of this monitor, so no event reaches
     * handleEvent.
     */
    public void startMonitoring() {
        WimaxNative.SetHandler(new Handler(mWimaxStateTracker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleEvent(msg);
            }
        });
    }

    /**
     * Synchronized with handleDeviceStatus, so a reset from another thread cannot fall between
     * that method's comparison and its update of the two fields.
     */
    public synchronized void resetOldState() {
        mOldState = null;
        mOldInfo = null;
    }

    public void setEnableLog(boolean bLog) {
        m_bLog = bLog;
    }

    private void handleEvent(Message msg) {
        if (m_bLog)
            Log.d(TAG, "[handleEvent] " + msg.what);

        switch (msg.what) {
        case WimaxNative.EVENT_DEVICE_STATUS:
            handleDeviceStatus((DeviceStatusInfo) msg.obj);
            break;
        case WimaxNative.EVENT_CARD_PRESENCE:
            // obj is an Integer. 1 leads to notifyDriverStarted, and every other value leads to
            // notifyDriverStopped.
            if (((Integer) msg.obj).intValue() == 1)
                mWimaxStateTracker.notifyDriverStarted();
            else
                mWimaxStateTracker.notifyDriverStopped();
            break;
        case WimaxNative.EVENT_POWER_STATE:
            mWimaxStateTracker.sendWorkModeBroadCast(msg.arg1);
            break;
        case WimaxNative.EVENT_AUTH_FAIL_MSG:
            mWimaxStateTracker.notifyAuthFail(msg.arg1, (String) msg.obj);
            break;
        case WimaxNative.EVENT_MRU_LIST_MSG:
            // Only the list's size is passed on. The entries stay in WimaxNative.mMruListRsp,
            // which ModemReportsTest shows growing from one report to the next.
            mWimaxStateTracker.sendMruListBroadcast(((List<?>) msg.obj).size());
            break;
        case WimaxNative.EVENT_MRU_UPDATE_MSG:
            mWimaxStateTracker.sendMruUpdateBroadcast(msg.arg1, msg.arg2);
            break;
        case WimaxNative.EVENT_OMADM_RESPONSE:
            mWimaxStateTracker.notifyOMADMResponse((ByteBuffer) msg.obj, msg.arg1, msg.arg2);
            break;
        case WimaxNative.EVENT_RADIO_INFO_RESPONSE:
            mWimaxStateTracker.notifyRadioInfoResponse();
            break;
        case WimaxNative.EVENT_LINK_WEAK_INFO:
            mWimaxStateTracker.notifyLinkWeakInformation();
            break;
        case WimaxNative.EVENT_AUTH_UTC_TIME:
            // minutes since the epoch, which is UTC whatever the device's time zone
            WimaxNative.SendUTCTime(String.valueOf(System.currentTimeMillis() / 60000));
            break;
        default:
            Log.w(TAG, "[handleEvent] unknown event " + msg.what);
            break;
        }
    }

    private synchronized void handleDeviceStatus(DeviceStatusInfo info) {
        DeviceStatusInfo.DeviceStatus status = info.getDeviceStatus();
        DeviceStatusInfo.ConnectionProgressInfo progress = info.getConnectionProgressInfo();

        // A status code outside DeviceStatus (11 in ModemReportsTest) arrives as null. It returns
        // before the last-report memory is touched, so the state stays as it was and nothing is
        // broadcast.
        if (status == null) {
            Log.w(TAG, "[handleDeviceStatus] unknown device status: " + info);
            return;
        }

        WimaxState state;
        switch (status) {
        case UnInitialized:  state = WimaxState.INITIALIZING; break;
        case Initialized:    state = WimaxState.INITIALIZED; break;
        case Scanning:       state = WimaxState.SCANNING; break;
        case Ready:          state = WimaxState.READY; break;
        case Connecting:     state = WimaxState.CONNECTING; break;
        case Data_Connected: state = WimaxState.CONNECTED; break;
        case Disconnecting:  state = WimaxState.DISCONNECTING; break;
        case Disconnected:   state = WimaxState.DISCONNECTED; break;
        // All RF-off statuses share UNKNOWN. Two different RF-off reports with the same progress
        // therefore count as a repeat below.
        default:             state = WimaxState.UNKNOWN; break; // RF_OFF_*
        }

        // A report is a repeat only when both the mapped state and the progress match.
        // Disconnecting with De_registration followed by Disconnecting with Idle passes twice, as
        // WimaxMonitorTest checks.
        if (state == mOldState && progress == mOldInfo) {
            if (m_bLog)
                Log.d(TAG, "[handleDeviceStatus] same as the last one: " + state + ", " + progress);
            return;
        }
        mOldState = state;
        mOldInfo = progress;

        // polling stops without link info, and a connected link is the one that has it
        if (state == WimaxState.CONNECTED)
            mWimaxStateTracker.setHaveLinkInfo(true);

        // The link flag above is set first, so the tracker already has it when it handles
        // CONNECTED.
        mWimaxStateTracker.notifyStateChange(state, progress);
    }
}
