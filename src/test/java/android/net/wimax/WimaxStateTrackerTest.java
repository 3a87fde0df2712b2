/*
 * Drives a WimaxStateTracker through the SystemServer and WimaxModem helpers under Robolectric and
 * checks what it does on the way from switching on to connected: its states, the modem calls it
 * makes, its broadcasts, and DHCP or static addressing. Further tests cover rescans and the
 * growing virtual-idle back-off after a failed connect, link polling gated by screen and idle
 * state, and teardown, reconnect and restart. Each test first sets the modem's behaviour, then
 * switches WiMAX on or reports an event. It lets time pass with Wimax.advance or SystemServer.idle
 * before asserting. Assertions read the shared WimaxModem call log, the application's broadcast
 * intents, the alarm and power shadows and the tracker's own fields.
 */
package android.net.wimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.SystemServer;
import standin.WimaxModem;

@RunWith(RobolectricTestRunner.class)
public class WimaxStateTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The WimaxManager registered under the service name "WiMax"; tests use it to enable or
     * disable WiMAX and to read getWimaxStatus.
     */
    private WimaxManager manager() {
        return (WimaxManager) app.getSystemService("WiMax");
    }

    /**
     * Shadow of the alarm manager, where a successful connect leaves the lease-renew alarm that
     * tests fire by hand.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * True only while the most recently created wake lock is held; false also when no wake lock
     * was ever created.
     */
    private boolean wakeLockHeld() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && wakeLock.isHeld();
    }

    /**
     * Counts log entries equal to call exactly, so the text must match as recorded, parentheses
     * and arguments included, e.g. "VirtualIdleReq(120,1)".
     */
    private int count(String call) {
        return Collections.frequency(WimaxModem.calls(), call);
    }

    /**
     * The newDHCPTime extra of the latest WIMAX_DHCP_TIME broadcast; after a failed DHCP tests
     * expect -1 here. It throws when no such broadcast was sent, so the tracker must have tried
     * DHCP first.
     */
    private static int dhcpTime() {
        List<android.content.Intent> times = Wimax.broadcasts("android.net.wimax.WIMAX_DHCP_TIME");
        return times.get(times.size() - 1).getIntExtra("newDHCPTime", 0);
    }

    @Test
    public void switchingOnConnectsAndObtainsAnAddress() {
        WimaxStateTracker tracker = Wimax.switchOn();

        // The list compares order and count exactly: SCANNING and READY each appear twice on the
        // way up, and any extra state breaks the test.
        assertEquals(Arrays.asList(WimaxState.INITIALIZING, WimaxState.INITIALIZED, WimaxState.SCANNING,
                WimaxState.SCANNING, WimaxState.READY, WimaxState.READY, WimaxState.CONNECTING,
                WimaxState.OBTAINING_IPADDR, WimaxState.CONNECTED), Wimax.states());
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
        assertEquals(3, manager().getWimaxStatus());
        // The first MODE_CHANGED broadcast must carry usbMode 0; the default -1 makes a missing
        // extra fail.
        assertEquals(0, Wimax.broadcasts("android.net.wimax.MODE_CHANGED").get(0).getIntExtra("usbMode", -1));
        // The full modem call sequence of a plain switch-on, in order.
        assertEquals(Arrays.asList("loadDriver(1)", "startWimax()", "setDMMode(false)", "getOdbConfigData()",
                "scanCommand()", "connectmWimax()", "setLinkInfo(true)", "IpObtained()"), WimaxModem.calls());
        // A successful lease gives a non-negative DHCP time, unlike the -1 of a failure.
        assertTrue(dhcpTime() >= 0);
        assertEquals(1, Wimax.broadcasts("android.net.wimax.NETWORK_IP_CHANGED").size());
        assertEquals("10.0.0.5", NetworkUtilsAddress.of(tracker.getDhcpInfo().ipAddress));
        assertEquals(DetailedState.CONNECTED, SystemServer.networkInfo().getDetailedState());
        // The renew alarm that theRenewAlarmRenewsTheLeaseAndAFailedRenewDisconnects fires is
        // already scheduled once connected.
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertTrue(SystemServer.wimaxRunning());
        // No wake lock is left held once the tracker is connected.
        assertFalse(wakeLockHeld());
    }

    @Test
    public void theModeSettingTurnsOnBackhaulAndDeviceManagement() {
        // Mode 4 in the secure setting wimax_mode, set before switch-on, must yield both
        // setBackhaulMode(true) and setDMMode(true) instead of the default setDMMode(false).
        Settings.Secure.putInt(app.getContentResolver(), "wimax_mode", 4);
        Wimax.switchOn();

        assertTrue(WimaxModem.calls().contains("setBackhaulMode(true)"));
        assertTrue(WimaxModem.calls().contains("setDMMode(true)"));
    }

    @Test
    public void aFailedDhcpDisconnects() {
        // With an empty lease address DHCP fails. The test expects DHCP time -1, exactly one
        // disconnect, DISCONNECTED and an address of 0.
        Wimax.lease("");
        manager().setWimaxEnabled(true);
        SystemServer.idle();

        assertEquals(-1, dhcpTime());
        assertEquals(1, count("disconnectWimax()"));
        assertEquals(WimaxState.DISCONNECTED, SystemServer.tracker().getCurrentWimaxState());
        assertEquals(0, SystemServer.tracker().getDhcpInfo().ipAddress);
    }

    @Test
    public void aStaticAddressFileConfiguresTheInterfaceWithoutDhcp() throws Exception {
        File dir = new File("/data");
        // /data may not exist on the host; madeDir records whether this test created it, so the
        // finally block removes only what the test made.
        boolean madeDir = dir.mkdir();
        File file = new File(dir, "wimax_ip.txt");
        try {
            // Four lines, the first being the address the tracker must take instead of the lease's
            // 10.0.0.5.
            write(file, "192.168.7.9\n192.168.7.1\n255.255.255.0\n192.168.7.2\n");
            WimaxStateTracker tracker = Wimax.switchOn();
            assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
            assertEquals("192.168.7.9", NetworkUtilsAddress.of(tracker.getDhcpInfo().ipAddress));
            // a static address is not renewed
            tracker.notifyIpRenew();
            // The renew request is processed, yet the static address stays in place.
            SystemServer.idle();
            assertEquals("192.168.7.9", NetworkUtilsAddress.of(tracker.getDhcpInfo().ipAddress));

            // a file that stops early, or a bad address: the lease of DHCP
            for (String content : new String[] { "192.168.7.9\n192.168.7.1\n", "192.168.7.9\n192.168.7.x\n" }) {
                // Each bad file is written and WiMAX is cycled off and on, so the tracker reads it
                // again. Both a file with two lines and a non-numeric second address fall back to
                // the DHCP lease 10.0.0.5.
                write(file, content);
                manager().setWimaxEnabled(false);
                SystemServer.idle();
                manager().setWimaxEnabled(true);
                SystemServer.idle();
                assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
                assertEquals("10.0.0.5", NetworkUtilsAddress.of(tracker.getDhcpInfo().ipAddress));
            }
        } finally {
            // Removes the file in every case so later tests don't start with a static address.
            file.delete();
            if (madeDir)
                dir.delete();
        }
    }

    @Test
    public void aFailedConnectRescansThenBacksOffInVirtualIdle() {
        // The tracker exists before the failure is set, so the first connect after switch-on fails
        // with Timeout_NE and leaves DISCONNECTED after one scan.
        SystemServer.tracker();
        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        Wimax.switchOn();
        assertEquals(WimaxState.DISCONNECTED, SystemServer.tracker().getCurrentWimaxState());
        assertEquals(1, count("scanCommand()"));

        // One second later one rescan follows. Its failure sends VirtualIdleReq with 120 seconds,
        // and a further second brings no scan while the modem idles.
        Wimax.advance(1000);
        assertEquals(2, count("scanCommand()"));
        assertEquals(1, count("VirtualIdleReq(120,1)"));
        Wimax.advance(1000);
        assertEquals(2, count("scanCommand()"));

        // out of virtual idle the modem again finds no network: two more scans, a longer idle
        WimaxModem.report(DeviceStatus.Disconnected, ConnectionProgressInfo.Timeout_Sync);
        // Two more seconds bring two more scans, 4 in all, and the next idle request doubles to
        // 240 seconds.
        Wimax.advance(1000);
        Wimax.advance(1000);
        assertEquals(4, count("scanCommand()"));
        assertEquals(1, count("VirtualIdleReq(240,1)"));
    }

    @Test
    public void theBackOffStopsGrowingAt1800Seconds() {
        SystemServer.tracker();
        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        WimaxStateTracker tracker = Wimax.switchOn();
        // Setting the package-visible retry counter to 14 makes the next failure request 1800
        // seconds and raise the counter to 15.
        tracker.nRetryFlag = 14;
        Wimax.advance(1000);
        assertEquals(1, count("VirtualIdleReq(1800,1)"));
        assertEquals(15, tracker.nRetryFlag);

        // A further failure cycle requests 1800 seconds again and leaves the counter at 15, so
        // both the idle time and the counter stay capped.
        WimaxModem.report(DeviceStatus.Disconnected, ConnectionProgressInfo.Timeout_Sync);
        Wimax.advance(1000);
        Wimax.advance(1000);
        assertEquals(2, count("VirtualIdleReq(1800,1)"));
        assertEquals(15, tracker.nRetryFlag);
    }

    @Test
    public void disconnectedAgainRetriesOnlyForTimeoutSyncAndAuthentication() {
        SystemServer.tracker();
        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        Wimax.switchOn();
        // One second for the rescan that fails into virtual idle, then three more so its wake lock
        // is released before the baseline scan count is taken.
        Wimax.advance(1000);
        Wimax.advance(3000);
        assertFalse(wakeLockHeld());
        int scans = count("scanCommand()");

        // Not_Met_Entry_Criteria starts no scan but takes a wake lock, which is released within
        // two more seconds.
        WimaxModem.report(DeviceStatus.Disconnected, ConnectionProgressInfo.Not_Met_Entry_Criteria);
        Wimax.advance(1000);
        assertEquals(scans, count("scanCommand()"));
        assertTrue(wakeLockHeld());
        Wimax.advance(2000);
        assertFalse(wakeLockHeld());

        // Each of these three causes brings exactly one new scan one second after its report; the
        // cause's name labels the assertion if it fails.
        for (ConnectionProgressInfo cause : new ConnectionProgressInfo[] { ConnectionProgressInfo.Timeout_Sync,
                ConnectionProgressInfo.Syncup_PHY, ConnectionProgressInfo.EAP_authentication_Device }) {
            WimaxModem.report(DeviceStatus.Disconnected, cause);
            Wimax.advance(1000);
            assertEquals(cause.toString(), ++scans, count("scanCommand()"));
        }
    }

    @Test
    public void withoutBackOffTheModemGoesToVirtualIdleAtOnce() {
        // With no back-off set before switch-on, no scan is made. VirtualIdleReq(-1,1) is sent at
        // once, and a wake lock is held for up to three seconds.
        SystemServer.tracker().SetNoBackOff(true);
        Wimax.switchOn();

        assertEquals(0, count("scanCommand()"));
        assertEquals(1, count("VirtualIdleReq(-1,1)"));
        assertTrue(wakeLockHeld());
        Wimax.advance(3000);
        assertFalse(wakeLockHeld());
    }

    @Test
    public void theLinkIsPolledEveryTwoSecondsAndAnRssiOfMinus123ChangesNothing() {
        Wimax.switchOn();
        // Frequency, RSSI and BSID take the first, second and last places, as the broadcasts
        // checked below show.
        WimaxModem.setLink(2500000, -90, 5, 12, "00:1E:31:00:00:02");
        Wimax.advance(2000);

        assertEquals("00:1E:31:00:00:02", last("BSID_CHANGED").getStringExtra("newBSID"));
        assertEquals(2500000, last("FREQUENCY_CHANGED").getIntExtra("newFrequency", 0));
        assertEquals(-90, last("RSSI_CHANGED").getIntExtra("newRSSI", 0));
        // RSSI -90 is reported as signal level 0.
        assertEquals(0, last("SIGNAL_LEVEL_CHANGED").getIntExtra("newSignalLevel", -1));

        // Baseline of all broadcasts. A report with RSSI -123 must add none, even though its
        // frequency and BSID changed.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        WimaxModem.setLink(2400000, -123, 1, 1, "00:1E:31:00:00:03");
        Wimax.advance(2000);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        // a report without its BSID field, and polling goes on
        WimaxModem.setLink(2500000, -70, 5, 12, null);
        // A report without BSID must not stop the two-second polling: the next report's RSSI -75
        // still arrives.
        Wimax.advance(2000);
        WimaxModem.setLink(2500000, -75, 5, 12, "00:1E:31:00:00:02");
        Wimax.advance(2000);
        assertEquals(-75, last("RSSI_CHANGED").getIntExtra("newRSSI", 0));
    }

    @Test
    public void theScreenOffStopsPollingAndLinkReportsUntilItIsOn() {
        WimaxStateTracker tracker = Wimax.switchOn();
        int rssiChanges = Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size();

        // Screen off sends setLinkInfo(false) at once. For the next four seconds new link values
        // bring no RSSI_CHANGED.
        tracker.SetScreenOff(true);
        assertEquals(1, count("setLinkInfo(false)"));
        WimaxModem.setLink(2600000, -80, 20, 10, "00:1E:31:00:00:01");
        Wimax.advance(4000);
        assertEquals(rssiChanges, Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size());

        // Screen on sends setLinkInfo(true), the second after the one at connect, and the next
        // poll delivers the RSSI -80 that was held back.
        tracker.SetScreenOff(false);
        assertEquals(2, count("setLinkInfo(true)"));
        Wimax.advance(2000);
        assertEquals(-80, last("RSSI_CHANGED").getIntExtra("newRSSI", 0));
    }

    @Test
    public void anIdleLinkIsNotPolledAndTakesTheScreenStateWhenActive() {
        WimaxStateTracker tracker = Wimax.switchOn();
        int rssiChanges = Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size();

        // Data_Connected with Idle stops the polling, so four seconds of new link values bring no
        // RSSI_CHANGED.
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Idle);
        WimaxModem.setLink(2600000, -80, 20, 10, "00:1E:31:00:00:01");
        Wimax.advance(4000);
        assertEquals(rssiChanges, Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size());

        // Registered makes the link active again, and the next poll reports -80.
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Registered);
        Wimax.advance(2000);
        assertEquals(-80, last("RSSI_CHANGED").getIntExtra("newRSSI", 0));

        // the screen goes off while the link is idle: applied when it is active again
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Idle);
        SystemServer.idle();
        // While the link is idle, screen off sends nothing. The pending setLinkInfo(false) goes
        // out only when Registered is reported.
        tracker.SetScreenOff(true);
        assertEquals(0, count("setLinkInfo(false)"));
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Registered);
        SystemServer.idle();
        assertEquals(1, count("setLinkInfo(false)"));
    }

    @Test
    public void teardownWhileConnectedDisconnectsStopsTheDriverAndIsRefusedASecondTime() {
        WimaxStateTracker tracker = Wimax.switchOn();

        // teardown returns true the first time and false once torn down. In between the modem is
        // disconnected and stopped, and its driver is unloaded with loadDriver(0). The status then
        // reads 1 and the network info ends FAILED.
        assertTrue(tracker.teardown());
        SystemServer.idle();
        assertEquals(1, manager().getWimaxStatus());
        assertTrue(WimaxModem.calls().containsAll(Arrays.asList("disconnectWimax()", "stopWimax()", "loadDriver(0)")));
        assertFalse(SystemServer.wimaxRunning());
        assertEquals(DetailedState.FAILED, SystemServer.networkInfo().getDetailedState());
        assertFalse(tracker.teardown());
    }

    @Test
    public void teardownWhileOnlyEnabledStopsTheDriverAtOnce() {
        SystemServer.tracker();
        // Here the connect failed, so teardown has no link to disconnect: no disconnectWimax(),
        // one loadDriver(0).
        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        WimaxStateTracker tracker = Wimax.switchOn();

        assertTrue(tracker.teardown());
        SystemServer.idle();
        assertEquals(1, manager().getWimaxStatus());
        assertEquals(0, count("disconnectWimax()"));
        assertEquals(1, count("loadDriver(0)"));
        assertFalse(tracker.teardown());
    }

    @Test
    public void reconnectNeedsWimaxSwitchedOnAndTheBootCompleted() {
        WimaxStateTracker tracker = SystemServer.tracker();
        // reconnect refuses before switch-on, and still after switch-on and teardown. It is
        // accepted only once isBootCompleted(true) is passed, then connects, and refuses again
        // while connected.
        assertFalse(tracker.reconnect());

        Wimax.switchOn();
        tracker.teardown();
        SystemServer.idle();
        assertFalse(tracker.reconnect());

        tracker.isBootCompleted(true);
        assertTrue(tracker.reconnect());
        SystemServer.idle();
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
        assertFalse(tracker.reconnect());
    }

    @Test
    public void setRadioSwitchesOnlyAWimaxThatIsOff() {
        WimaxStateTracker tracker = SystemServer.tracker();
        // setRadio(true) on a WiMAX that is off turns it on, and it connects with this lease.
        // setRadio(false) on a running one returns false and leaves status 3.
        Wimax.lease("10.0.0.5");

        assertTrue(tracker.setRadio(true));
        SystemServer.idle();
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
        assertFalse(tracker.setRadio(false));
        assertEquals(3, manager().getWimaxStatus());
    }

    @Test
    public void disconnectAndStopDisconnectsOnceAndRestartStartsAgain() {
        WimaxStateTracker tracker = Wimax.switchOn();
        int[] released = { 0 };
        // Counts calls of the release callback: two calls of disconnectAndStop must disconnect and
        // release only once.
        tracker.setReleaseWakeLockCallback(() -> released[0]++);

        assertTrue(tracker.disconnectAndStop());
        assertTrue(tracker.disconnectAndStop());
        assertEquals(1, count("disconnectWimax()"));
        assertEquals(1, released[0]);
        // the tracker's thread goes on from Stopping to Stopped when the modem reports Disconnected
        SystemServer.idle();
        // runState is read from the description text; restart from Stopped moves it to Starting.
        assertTrue(tracker.toString().contains("runState=Stopped"));

        assertTrue(tracker.restart());
        assertTrue(tracker.toString().contains("runState=Starting"));
    }

    @Test
    public void nameServersComeFromTheLeaseAndTheDescriptionFromTheTracker() {
        WimaxStateTracker tracker = Wimax.switchOn();

        // Both lists come from the uwbr0 lease's dns properties.
        assertEquals(Arrays.asList("10.0.0.2", "10.0.0.3"), Arrays.asList(tracker.getNameServers()));
        assertEquals(Arrays.asList("10.0.0.2", "10.0.0.3"), Arrays.asList(tracker.getDnsList()));
        SystemProperties.set("dhcp.uwbr0.dns2", "0.0.0.0");
        assertNull(tracker.getDnsList()[1]);

        String description = tracker.toString();
        // The description starts with the interface name and run state, then holds the BSID and
        // whether an address was obtained.
        assertTrue(description, description.startsWith("interface uwbr0 runState=Running"));
        assertTrue(description, description.contains("BSID: 00:1E:31:00:00:01"));
        assertTrue(description, description.contains("haveIpAddress=true"));
    }

    @Test
    public void theRenewAlarmRenewsTheLeaseAndAFailedRenewDisconnects() {
        WimaxStateTracker tracker = Wimax.switchOn();

        Wimax.lease("10.0.0.6");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        SystemServer.idle();
        assertEquals("10.0.0.6", NetworkUtilsAddress.of(tracker.getDhcpInfo().ipAddress));
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());

        // An empty lease makes the renew fail: DHCP time -1 and one disconnect.
        Wimax.lease("");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        SystemServer.idle();
        assertEquals(-1, dhcpTime());
        assertEquals(1, count("disconnectWimax()"));
    }

    @Test
    public void aRenewIsIgnoredWhenNotConnected() {
        SystemServer.tracker();
        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        WimaxStateTracker tracker = Wimax.switchOn();

        // While not connected, a renew request leads to no WIMAX_DHCP_TIME broadcast at all.
        tracker.notifyIpRenew();
        SystemServer.idle();
        assertTrue(Wimax.broadcasts("android.net.wimax.WIMAX_DHCP_TIME").isEmpty());
    }

    @Test
    public void anAbnormalStateResetsTheInterfaceAndEnablesWimaxAgain() {
        WimaxStateTracker tracker = Wimax.switchOn();

        // Abnormal_State makes the tracker start the modem a second time and set mModemReset,
        // after which it connects again.
        WimaxModem.report(DeviceStatus.Disconnected, ConnectionProgressInfo.Abnormal_State);
        SystemServer.idle();
        assertEquals(2, count("startWimax()"));
        assertTrue(tracker.mModemReset);
        assertEquals(WimaxState.CONNECTED, tracker.getCurrentWimaxState());
    }

    @Test
    public void aRemovedCardStopsTheDriverAndDropsPendingRescans() {
        WimaxStateTracker tracker = SystemServer.tracker();
        assertTrue(tracker.isAvailable());
        // A removal report through NotifyDeviceInsertRemove(false) makes isAvailable false.
        Wimax.report("NotifyDeviceInsertRemove", ClassParameter.from(boolean.class, false));
        assertFalse(tracker.isAvailable());

        WimaxModem.failConnect(ConnectionProgressInfo.Timeout_NE);
        // Switching on with the card removed leaves the network info FAILED.
        Wimax.switchOn();
        assertEquals(DetailedState.FAILED, SystemServer.networkInfo().getDetailedState());

        // A second removal while a rescan is pending gives status 1, DISCONNECTED and not running.
        // The rescan is dropped, so one second later the scan count is still 1.
        Wimax.report("NotifyDeviceInsertRemove", ClassParameter.from(boolean.class, false));
        assertEquals(1, manager().getWimaxStatus());
        assertEquals(DetailedState.DISCONNECTED, SystemServer.networkInfo().getDetailedState());
        assertFalse(SystemServer.wimaxRunning());
        Wimax.advance(1000);
        assertEquals(1, count("scanCommand()"));

        // Insertion makes the tracker available again but leaves WiMAX stopped at status 1.
        Wimax.report("NotifyDeviceInsertRemove", ClassParameter.from(boolean.class, true));
        assertEquals(1, manager().getWimaxStatus());
        assertFalse(SystemServer.wimaxRunning());
        assertTrue(tracker.isAvailable());
    }

    /**
     * The latest broadcast of android.net.wimax.<action>; it throws when none was sent.
     */
    private static android.content.Intent last(String action) {
        List<android.content.Intent> intents = Wimax.broadcasts("android.net.wimax." + action);
        return intents.get(intents.size() - 1);
    }

    /**
     * Replaces the file's whole content; the writer is closed before the tracker reads it.
     */
    private static void write(File file, String content) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }
}
