/*
 * Checks WimaxMonitor's handling of device status reports: the mapping to WimaxState, the dropping
 * of repeats and the link polling that follows a connected link. It also checks WimaxManager's
 * signal-level arithmetic. WimaxModem.report sends a status, and SystemServer.idle lets the
 * tracker's looper hand it to the monitor before each assertion.
 */
package android.net.wimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SystemServer;
import standin.WimaxModem;

@RunWith(RobolectricTestRunner.class)
public class WimaxMonitorTest {

    @Test
    public void aDeviceStatusReachesTheTrackerAsItsState() {
        WimaxStateTracker tracker = SystemServer.tracker();

        WimaxModem.report(DeviceStatus.Disconnecting, ConnectionProgressInfo.De_registration);
        SystemServer.idle();
        assertEquals(WimaxState.DISCONNECTING, tracker.getCurrentWimaxState());

        // RF_OFF_SW has no state of its own and maps to UNKNOWN. Its progress matches the last
        // report, but the state differs, so it still passes.
        WimaxModem.report(DeviceStatus.RF_OFF_SW, ConnectionProgressInfo.De_registration);
        SystemServer.idle();
        assertEquals(WimaxState.UNKNOWN, tracker.getCurrentWimaxState());
        assertEquals(Arrays.asList(WimaxState.DISCONNECTING, WimaxState.UNKNOWN), Wimax.states());
    }

    @Test
    public void aRepeatedStatusIsDroppedUntilResetOldState() {
        WimaxStateTracker tracker = SystemServer.tracker();

        WimaxModem.report(DeviceStatus.Disconnecting, ConnectionProgressInfo.De_registration);
        // The second identical report is dropped, so only one state broadcast follows.
        WimaxModem.report(DeviceStatus.Disconnecting, ConnectionProgressInfo.De_registration);
        SystemServer.idle();
        assertEquals(1, Wimax.states().size());

        // the same status with other progress information is new
        WimaxModem.report(DeviceStatus.Disconnecting, ConnectionProgressInfo.Idle);
        SystemServer.idle();
        assertEquals(2, Wimax.states().size());

        // After the reset, the same status as the last one passes again, giving a third broadcast.
        tracker.resetOldState();
        WimaxModem.report(DeviceStatus.Disconnecting, ConnectionProgressInfo.Idle);
        SystemServer.idle();
        assertEquals(3, Wimax.states().size());
    }

    @Test
    public void dataConnectedMarksTheLinkSoThatItIsPolled() {
        Wimax.switchOn();
        int before = Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size();

        // New link values are picked up by polling within 2000 ms, giving exactly one more
        // RSSI_CHANGED broadcast than before.
        WimaxModem.setLink(2600000, -75, 15, 10, "00:1E:31:00:00:01");
        Wimax.advance(2000);

        assertEquals(before + 1, Wimax.broadcasts("android.net.wimax.RSSI_CHANGED").size());
    }

    @Test
    public void theSignalLevelIsTheLowerOfWhatRssiAndCinrGive() {
        // the values of no link
        assertEquals(0, WimaxManager.calculateSignalLevel(-9999, 0, 4));
        // RSSI -50 is past the upper bound of -60 and CINR 30 is past 24, so both give the top
        // level, 3 of four.
        assertEquals(3, WimaxManager.calculateSignalLevel(-50, 30, 4));
        // a strong RSSI with a poor CINR is a poor link
        assertEquals(0, WimaxManager.calculateSignalLevel(-50, 0, 4));
        // RSSI -80 gives (-80 + 100) * 3 / 40 = 60 / 40 = 1 by integer division, CINR 30 gives 3,
        // and the lower of the two is 1.
        assertEquals(1, WimaxManager.calculateSignalLevel(-80, 30, 4));
        int previous = 0;
        // Sweeps RSSI from -110 to -50 in steps of 5 with CINR at the top. The level must never
        // fall and never pass 3; for example, -70 gives 90 / 40 = 2.
        for (int rssi = -110; rssi <= -50; rssi += 5) {
            int level = WimaxManager.calculateSignalLevel(rssi, 30, 4);
            assertTrue(level >= previous && level <= 3);
            previous = level;
        }
    }
}
