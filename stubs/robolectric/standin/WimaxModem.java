/*
 * Stand-in for the WiMAX modem and its native layer behind android.net.wimax.WimaxNative: a
 * Robolectric shadow that answers the natives the project calls and reports back as the native
 * layer does, through WimaxNative's private static Notify* methods. Each report is made after
 * the one before it has been handled, as a modem reports one status change at a time.
 * Calls that only command the modem are recorded.
 */
package standin;

import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.WimaxNative;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WimaxNative.class)
public class WimaxModem {

    private static final List<String> sCalls = new ArrayList<String>();
    private static final Queue<int[]> sReports = new ArrayDeque<int[]>();
    private static String sLink;
    private static long sConnectedAt;
    private static ConnectionProgressInfo sConnectFailure;

    /** Called when the system server stand-in boots, so that each test starts with a fresh modem. */
    static synchronized void reset() {
        sCalls.clear();
        sReports.clear();
        setLink(2600000, -60, 20, 10, "00:1E:31:00:00:01");
        sConnectedAt = 0;
        sConnectFailure = null;
    }

    /** The link that getLinkInfo reports from now on; a null bsid leaves its field out. */
    public static synchronized void setLink(int frequency, int rssi, int cinr, int txPower, String bsid) {
        sLink = frequency + "#" + rssi + "#" + cinr + "#" + txPower + (bsid == null ? "" : "#" + bsid);
    }

    /** A connect from now on ends in Disconnected with this cause; null: it connects. */
    public static synchronized void failConnect(ConnectionProgressInfo cause) {
        sConnectFailure = cause;
    }

    /** The commands the modem was given, such as "VirtualIdleReq(120,1)", in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    /** Reports a device status after the reports already queued. */
    public static synchronized void report(DeviceStatus status, ConnectionProgressInfo info) {
        sReports.add(new int[] { status.ordinal(), info.ordinal() });
        if (sReports.size() == 1)
            postNextReport();
    }

    private static void postNextReport() {
        Handler handler = ReflectionHelpers.getStaticField(WimaxNative.class, "mHandler");
        handler.post(WimaxModem::reportNext);
    }

    private static void reportNext() {
        int[] report;
        synchronized (WimaxModem.class) {
            report = sReports.peek();
        }
        if (report == null)
            return;
        ReflectionHelpers.callStaticMethod(WimaxNative.class, "NotifyDeviceStatusChange",
                ClassParameter.from(int.class, report[0]), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, report[1]));
        synchronized (WimaxModem.class) {
            sReports.poll();
            // after the message of this report, so that it is handled first
            if (!sReports.isEmpty())
                postNextReport();
        }
    }

    private static synchronized void record(String call) {
        sCalls.add(call);
    }

    @Implementation
    protected static boolean loadDriver(byte level) {
        record("loadDriver(" + level + ")");
        return true;
    }

    @Implementation
    protected static boolean startWimax() {
        record("startWimax()");
        report(DeviceStatus.UnInitialized, ConnectionProgressInfo.Ranging);
        report(DeviceStatus.Initialized, ConnectionProgressInfo.Ranging);
        return true;
    }

    @Implementation
    protected static boolean stopWimax() {
        record("stopWimax()");
        return true;
    }

    @Implementation
    protected static boolean scanCommand() {
        record("scanCommand()");
        report(DeviceStatus.Scanning, ConnectionProgressInfo.Ranging);
        report(DeviceStatus.Ready, ConnectionProgressInfo.Ranging);
        return true;
    }

    @Implementation
    protected static synchronized int connectmWimax(String connectionParam, String userName, String password,
            int eapType, String optParam) {
        record("connectmWimax()");
        report(DeviceStatus.Connecting, ConnectionProgressInfo.Ranging);
        if (sConnectFailure != null) {
            report(DeviceStatus.Disconnected, sConnectFailure);
        } else {
            sConnectedAt = SystemClock.elapsedRealtime();
            report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Registered);
        }
        return 0;
    }

    @Implementation
    protected static boolean disconnectWimax() {
        record("disconnectWimax()");
        report(DeviceStatus.Disconnecting, ConnectionProgressInfo.De_registration);
        report(DeviceStatus.Disconnected, ConnectionProgressInfo.De_registration);
        return true;
    }

    /** [1] retry seconds, [2] scan attempts, [5] network entry delay. */
    @Implementation
    protected static int[] getOdbConfigData() {
        record("getOdbConfigData()");
        return new int[] { 0, 120, 2, 0, 0, 300 };
    }

    @Implementation
    protected static synchronized String getLinkInfo() {
        return sLink;
    }

    @Implementation
    protected static synchronized String getConnectionTime() {
        return String.valueOf((SystemClock.elapsedRealtime() - sConnectedAt) / 1000);
    }

    @Implementation
    protected static void setEnableLog(boolean enableLog) {
        record("setEnableLog(" + enableLog + ")");
    }

    @Implementation
    protected static void setDMMode(boolean state) {
        record("setDMMode(" + state + ")");
    }

    @Implementation
    protected static void setBackhaulMode(boolean on) {
        record("setBackhaulMode(" + on + ")");
    }

    @Implementation
    protected static boolean IpObtained() {
        record("IpObtained()");
        return true;
    }

    @Implementation
    protected static void setLinkInfo(boolean on) {
        record("setLinkInfo(" + on + ")");
    }

    @Implementation
    protected static void SendUTCTime(String currentTimeInMin) {
        record("SendUTCTime(" + currentTimeInMin + ")");
    }

    @Implementation
    protected static boolean VirtualIdleReq(int timer, byte reason) {
        record("VirtualIdleReq(" + timer + "," + reason + ")");
        return true;
    }

    @Implementation
    protected static void setDeviceStateToVirtualIdle() {
        record("setDeviceStateToVirtualIdle()");
    }
}
