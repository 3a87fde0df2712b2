/*
 * Stand-in for the WiMAX modem and its native CT library behind com.samsung.wimax.CT.WiMAXNative:
 * a Robolectric shadow. It powers on and off, opens only when powered, answers each read with the
 * field's value and each write with an acknowledgement, both through WiMAXNative.SetRxPktStatck as
 * the native library does, keeps written values, and restores its factory values on commands 1
 * (load default) and 9 (ODB load default). Every command is recorded.
 */
package standin;

import com.samsung.wimax.CT.WiMAXNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(WiMAXNative.class)
public class CtModem {

    /** Factory value of each field, keyed "group,id"; each is an entry of the list the form shows it with. */
    private static final String[][] FACTORY = {
        { "3,1", "02:1E:31:4D:5E:6F" },  // MAC address
        { "1,97", "3" },                  // max num of used FA: MAX_NUM_USED_FA
        { "1,98", "12" },                 // FA index 0
        { "1,99", "10" },                 // FA BW 0: SA_FA_BW
        { "1,101", "20" },                // FA index 1
        { "1,102", "8.75" },              // FA BW 1
        { "1,104", "28" },                // FA index 2
        { "1,105", "5" },                 // FA BW 2
        { "1,116", "ON" },                // best FA option (wide scan): COMMON_DATA_LIST
        { "1,59", "ON" },                 // MIMO
        { "2,0", "OFF" },                 // diversity antenna
        { "1,7", "EAP-TLS" },             // auth policy: AUTH_POLICY_LIST
        { "1,29", "ON" },                 // ARQ
        { "1,30", "SLEEP+IDLE" },         // sleep/idle: SLEEP_IDLE_LIST
        { "1,10", "200" },                // idle timer
        { "1,12", "ON" },                 // power control
        { "1,14", "23" },                 // TX power
    };

    private static final Map<String, String> sFields = new HashMap<String, String>();
    private static final List<String> sCalls = new ArrayList<String>();
    private static boolean sPowerOnFails;
    private static boolean sPowered;

    @RealObject
    private WiMAXNative mReal;

    /** Called when the system server stand-in boots, so that each test starts with a fresh modem. */
    static synchronized void reset() {
        sCalls.clear();
        loadFactoryValues();
        sPowerOnFails = false;
        sPowered = false;
    }

    /** A modem that will not power on. */
    public static synchronized void failPowerOn() {
        sPowerOnFails = true;
    }

    /** The commands the modem was given, such as "write 1,97=2" or "cmd 0", in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(sCalls);
    }

    public static synchronized String field(int gId, int msgId) {
        return sFields.get(gId + "," + msgId);
    }

    private static void loadFactoryValues() {
        sFields.clear();
        for (String[] field : FACTORY)
            sFields.put(field[0], field[1]);
    }

    @Implementation
    protected boolean WiMAXPowerOn() {
        synchronized (CtModem.class) {
            sCalls.add("power on");
            sPowered = !sPowerOnFails;
            return sPowered;
        }
    }

    @Implementation
    protected boolean WiMAXPowerOff() {
        synchronized (CtModem.class) {
            sCalls.add("power off");
            sPowered = false;
            return true;
        }
    }

    @Implementation
    protected boolean wmxopen() {
        synchronized (CtModem.class) {
            sCalls.add("open");
            return sPowered;
        }
    }

    @Implementation
    protected boolean wmxclose() {
        synchronized (CtModem.class) {
            sCalls.add("close");
            return true;
        }
    }

    @Implementation
    protected void SendCTCmd(int cmdNum) {
        synchronized (CtModem.class) {
            sCalls.add("cmd " + cmdNum);
            if (cmdNum == 1 || cmdNum == 9)
                loadFactoryValues();
        }
    }

    /** code 0 reads a field, answered with code 1; code 2 writes one, answered with code 3. */
    @Implementation
    protected boolean ManageTxPkt(int code, int gId, int msgId, String data) {
        String key = gId + "," + msgId;
        String value;
        synchronized (CtModem.class) {
            if (code == 2) {
                sCalls.add("write " + key + "=" + data);
                sFields.put(key, data);
            } else {
                sCalls.add("read " + key);
            }
            value = sFields.get(key);
        }
        ReflectionHelpers.callInstanceMethod(mReal, "SetRxPktStatck",
                ClassParameter.from(int.class, code == 2 ? 3 : 1), ClassParameter.from(int.class, gId),
                ClassParameter.from(int.class, msgId), ClassParameter.from(String.class, value));
        return true;
    }
}
