/*
 * Drives the tracker through WimaxNative's report methods, called by reflection through
 * Wimax.report, and checks the broadcasts and modem calls that result. SystemServer.tracker builds
 * the tracker. Wimax.switchOn also leaves a lease and enables WiMAX. WimaxModem records each
 * native call as a string, and count matches those strings exactly. Timed behavior is checked with
 * Wimax.advance, which runs what is due, moves the clock on and then runs what has fallen due.
 */
package android.net.wimax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.wimax.DeviceStatusInfo.ConnectionProgressInfo;
import android.net.wimax.DeviceStatusInfo.DeviceStatus;
import android.net.wimax.structs.NspInfo;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.SystemServer;
import standin.WimaxModem;

@RunWith(RobolectricTestRunner.class)
public class ModemReportsTest {

    /**
     * Wraps the value as a primitive int parameter, so reflection finds the report method declared
     * with int rather than Integer.
     */
    private static ClassParameter<Integer> i(int value) {
        return ClassParameter.from(int.class, value);
    }

    private static ClassParameter<String> s(String value) {
        return ClassParameter.from(String.class, value);
    }

    /**
     * All WIMAX_RESPONSE broadcasts so far, in order. The OMA DM, radio info and MRU tests each
     * index into this one shared list.
     */
    private static List<Intent> responses() {
        return Wimax.broadcasts("android.net.wimax.WIMAX_RESPONSE");
    }

    /**
     * Counts exact matches only, so the argument must match the recorded form, such as
     * "VirtualIdleReq(-1,1)".
     */
    private static int count(String call) {
        return Collections.frequency(WimaxModem.calls(), call);
    }

    @Test
    public void anAuthenticationFailureIsBroadcast() {
        SystemServer.tracker();
        Wimax.report("NotifyAuthFailMsg", i(7), s("EAP failure"));

        List<Intent> errors = Wimax.broadcasts("android.net.wimax.WIMAX_AUTH_ERROR");
        assertEquals(1, errors.size());
        // The report's code comes through unchanged as auth_error. The message text is not
        // checked.
        assertEquals(7, errors.get(0).getIntExtra("auth_error", 0));
    }

    @Test
    public void anOmaDmResponseIsBroadcastWithItsStatusByte() {
        SystemServer.tracker();
        ClassParameter<byte[]> payload = ClassParameter.from(byte[].class, new byte[] { 9, 8, 7 });
        // The data extra is the payload with one status byte in front: status 3 gives 1 before 9,
        // 8, 7; status 0 gives 1 alone; status -1 gives 2 alone. The last argument becomes the
        // state extra unchanged.
        Wimax.report("NotifyOdbMngResponse", payload, i(3), i(4));
        Wimax.report("NotifyOdbMngResponse", ClassParameter.from(byte[].class, new byte[0]), i(0), i(5));
        Wimax.report("NotifyOdbMngResponse", ClassParameter.from(byte[].class, new byte[0]), i(-1), i(6));

        List<Intent> responses = responses();
        assertArrayEquals(new byte[] { 1, 9, 8, 7 }, responses.get(0).getByteArrayExtra("WimaxOMADMRespData"));
        assertEquals(4, responses.get(0).getIntExtra("WimaxOMADMRespState", 0));
        assertArrayEquals(new byte[] { 1 }, responses.get(1).getByteArrayExtra("WimaxOMADMRespData"));
        assertEquals(5, responses.get(1).getIntExtra("WimaxOMADMRespState", 0));
        assertArrayEquals(new byte[] { 2 }, responses.get(2).getByteArrayExtra("WimaxOMADMRespData"));
        assertEquals(-1, responses.get(2).getIntExtra("WimaxOMADMRespState", 0));
    }

    @Test
    public void radioInfoIsHeldAndBroadcastButNotWithFourFields() {
        SystemServer.tracker();
        // Records are split on '@' and fields on '#'. The values held afterwards are those of the
        // first record (45, 1, 0, 300, 7), not the second.
        Wimax.report("NotifyRadioInfoResponse", s("45#1#0#300#7@46#0#0#0#0"));

        assertEquals(45, WimaxNative.radioInfo.getTemperature());
        assertEquals(1, WimaxNative.radioInfo.getIdleMode());
        assertEquals(300, WimaxNative.radioInfo.getIdleModeTimer());
        assertEquals(7, WimaxNative.radioInfo.getPseudoId());
        assertEquals(1, responses().get(0).getIntExtra("WimaxRadioInfo", 0));

        try {
            // A four-field record throws NoSuchElementException out of the report. No second
            // broadcast follows and no held value changes.
            Wimax.report("NotifyRadioInfoResponse", s("50#1#0#300"));
            fail();
        } catch (NoSuchElementException expected) {
        }
        // The throw skipped the idle inside Wimax.report, so queued work is run here before the
        // broadcast count is checked.
        SystemServer.idle();
        assertEquals(1, responses().size());
        assertEquals(45, WimaxNative.radioInfo.getTemperature());
    }

    @Test
    public void anMruListIsAddedAndItsSizeBroadcastAndAnUpdateReported() {
        SystemServer.tracker();
        // The list is static and kept between reports, so it is emptied here to start counting
        // from zero.
        WimaxNative.mMruListRsp.clear();
        // Size 2 with two '@'-separated entries adds both. The broadcast carries the list's total
        // size.
        Wimax.report("NotifyMruListMsg", i(2), s("2600000#10#2@2500000#5#1"));

        assertEquals(2, WimaxNative.mMruListRsp.size());
        MruList second = WimaxNative.mMruListRsp.get(1);
        assertEquals(2500000, second.getCenterFrequency());
        assertEquals(5, second.getBandwidth());
        assertEquals(1, second.getFftSize());
        assertEquals(2, responses().get(0).getIntExtra("MruList", 0));

        // an entry short of fields keeps the values of the one before; a size past the entries adds nothing
        Wimax.report("NotifyMruListMsg", i(3), s("2600000#10#2@2300000#8"));
        // Size 3 with only two entries adds two, giving 2 + 2 = 4. The second new entry lacks a
        // third field, so it keeps fft size 2 from "2600000#10#2".
        assertEquals(4, WimaxNative.mMruListRsp.size());
        MruList shortEntry = WimaxNative.mMruListRsp.get(3);
        assertEquals(2300000, shortEntry.getCenterFrequency());
        assertEquals(8, shortEntry.getBandwidth());
        assertEquals(2, shortEntry.getFftSize());
        assertEquals(4, responses().get(1).getIntExtra("MruList", 0));

        Wimax.report("NotifyMruUpdateMsg", i(1), i(0));
        // The two ints become the subType and ErrorValue extras. The default of -1 shows that both
        // extras are present.
        assertEquals(1, responses().get(2).getIntExtra("subType", -1));
        assertEquals(0, responses().get(2).getIntExtra("ErrorValue", -1));
    }

    @Test
    public void aWeakLinkDisconnects() {
        Wimax.switchOn();
        // After switchOn, one weak-link report leads to exactly one disconnectWimax call.
        Wimax.report("NotifyLinkWeakInformation", i(1));
        assertEquals(1, count("disconnectWimax()"));
    }

    @Test
    public void aMobileCallDisconnectsAfterFiveSecondsUnlessTheLinkAnswersFirst() {
        WimaxStateTracker tracker = Wimax.switchOn();
        // A mobile call arms a 5000 ms deadline. At 4999 ms nothing has happened, and at 5000 ms
        // exactly one disconnect follows.
        tracker.notifyMoCallInformation();
        Wimax.advance(4999);
        assertEquals(0, count("disconnectWimax()"));
        Wimax.advance(1);
        assertEquals(1, count("disconnectWimax()"));
        Wimax.advance(1000);

        // an idle link that becomes active again
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Idle);
        Wimax.advance(0);
        tracker.notifyMoCallInformation();
        WimaxModem.report(DeviceStatus.Data_Connected, ConnectionProgressInfo.Registered);
        Wimax.advance(5000);
        assertEquals(1, count("disconnectWimax()"));

        // a dropped link
        tracker.notifyMoCallInformation();
        // A Disconnected report before the deadline cancels it as well.
        WimaxModem.report(DeviceStatus.Disconnected, ConnectionProgressInfo.Timeout_Sync);
        Wimax.advance(5000);
        assertEquals(1, count("disconnectWimax()"));
    }

    @Test
    public void anUnpluggedUsbGoesToVirtualIdle() {
        WimaxStateTracker tracker = Wimax.switchOn();
        // Unplugging calls setDeviceStateToVirtualIdle at once and broadcasts DISCONNECTED last.
        // VirtualIdleReq(-1,1) follows 3000 ms later, not at 2999.
        tracker.setUsbUnPlugged();

        assertEquals(1, count("setDeviceStateToVirtualIdle()"));
        List<WimaxState> states = Wimax.states();
        assertEquals(WimaxState.DISCONNECTED, states.get(states.size() - 1));
        Wimax.advance(2999);
        assertEquals(0, count("VirtualIdleReq(-1,1)"));
        Wimax.advance(1);
        assertEquals(1, count("VirtualIdleReq(-1,1)"));
    }

    @Test
    public void theUtcTimeIsSentWhenAsked() {
        SystemServer.tracker();
        Wimax.report("getUTCTime");
        Wimax.advance(10);
        // The clock moves on 90 minutes between the two requests. Each request yields one
        // SendUTCTime call, so the calls list holds exactly these two.
        Wimax.advance(90 * 60000);
        Wimax.report("getUTCTime");
        Wimax.advance(10);

        // minutes since the epoch: 90 more after 90 minutes
        List<String> calls = WimaxModem.calls();
        assertEquals(2, calls.size());
        assertEquals(90, minutes(calls.get(1)) - minutes(calls.get(0)));
    }

    /**
     * Replaces the whole "SendUTCTime(n)" match with its digit group, then parses the minutes.
     */
    private static long minutes(String sendUtcTime) {
        return Long.parseLong(sendUtcTime.replaceAll("SendUTCTime\\((\\d+)\\)", "$1"));
    }

    @Test
    public void availableNetworksAreAddedAsCopies() {
        List<NspInfo> list = new ArrayList<NspInfo>();
        // The test supplies the list, so AddAvailableList appends into this object, which is
        // inspected afterwards.
        WimaxNative.setAvailableList(list);
        NspInfo info = new NspInfo();
        info.setValue(20, 21, "nsp-a", 1, "a.example", -60, -61, true, "00:1E:31:00:00:01", 10);
        Wimax.report("AddAvailableList", ClassParameter.from(NspInfo.class, info));
        // The reported object is refilled before the second report. The first entry still reading
        // nsp-a below shows it was copied, not kept by reference.
        info.setValue(5, 6, "nsp-b", 2, "b.example", -90, -91, false, "00:1E:31:00:00:02", 20);
        Wimax.report("AddAvailableList", ClassParameter.from(NspInfo.class, info));

        assertEquals(2, list.size());
        assertNotSame(info, list.get(0));
        NspInfo first = list.get(0);
        assertEquals("nsp-a", first.getName());
        assertEquals(1, first.getNspId());
        assertEquals("a.example", first.getRealm());
        assertEquals(-61, first.getRssiInDBm());
        assertEquals(21, first.getCinrInDB());
        assertTrue(first.isActivated());
        assertEquals("00:1E:31:00:00:01", first.getBaseStationId());
        assertEquals(10, first.getNapId());
        assertEquals("nsp-b", list.get(1).getName());
    }

    @Test
    public void thePowerStateIsBroadcastAsTheWorkMode() {
        SystemServer.tracker();
        // The power state int is broadcast unchanged as WimaxWorkMode.
        Wimax.report("NotifyPowerManagement", i(2));

        List<Intent> modes = Wimax.broadcasts("android.net.wimax.WIMAX_WORK_MODE");
        assertEquals(2, modes.get(0).getIntExtra("WimaxWorkMode", 0));
    }

    @Test
    public void aDeviceStatusSurvivesAParcelAndOutOfRangeValuesReadAsNull() {
        // The ints are the device status, status reason and progress codes. 8, 1 and 5 read back
        // after a parcel round trip as Data_Connected, Fail and Registered.
        DeviceStatusInfo info = new DeviceStatusInfo(8, 1, 5);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DeviceStatusInfo copy = DeviceStatusInfo.CREATOR.createFromParcel(parcel);
        assertEquals(DeviceStatus.Data_Connected, copy.getDeviceStatus());
        assertEquals(DeviceStatusInfo.StatusReason.Fail, copy.getStatusReason());
        assertEquals(ConnectionProgressInfo.Registered, copy.getConnectionProgressInfo());

        // A code outside each enum makes its getter return null. toString still prints the raw
        // ints, so the numbers survive in logs.
        DeviceStatusInfo outOfRange = new DeviceStatusInfo(11, -1, 24);
        assertNull(outOfRange.getDeviceStatus());
        assertNull(outOfRange.getStatusReason());
        assertNull(outOfRange.getConnectionProgressInfo());
        assertEquals("DeviceStatusInfo: DeviceStatus: 11, StatusReason: -1, ConnectionProgressInfo: 24",
                outOfRange.toString());

        // such a status from the modem changes nothing
        WimaxStateTracker tracker = SystemServer.tracker();
        // Status 11 reaches the monitor as null and is dropped, so the state stays UNKNOWN and no
        // state broadcast is sent.
        Wimax.report("NotifyDeviceStatusChange", i(11), i(0), i(0));
        assertEquals(WimaxState.UNKNOWN, tracker.getCurrentWimaxState());
        assertTrue(Wimax.states().isEmpty());
    }
}
