package android.net.wimax;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.SystemServer;

/** What the tests of the framework part share: the phone's switch, the DHCP lease, the clock, the broadcasts. */
public final class Wimax {

    private Wimax() {
    }

    /** The lease a DHCP client leaves for the WiMAX interface. */
    public static void lease(String ipAddress) {
        // The keys are under the uwbr0 interface name, with a one-hour lease.
        SystemProperties.set("dhcp.uwbr0.ipaddress", ipAddress);
        SystemProperties.set("dhcp.uwbr0.gateway", "10.0.0.1");
        SystemProperties.set("dhcp.uwbr0.mask", "255.255.255.0");
        SystemProperties.set("dhcp.uwbr0.dns1", "10.0.0.2");
        SystemProperties.set("dhcp.uwbr0.dns2", "10.0.0.3");
        SystemProperties.set("dhcp.uwbr0.leasetime", "3600");
    }

    /** WiMAX switched on as the phone's switch does it, with a lease waiting, until it settles. */
    public static WimaxStateTracker switchOn() {
        lease("10.0.0.5");
        ((WimaxManager) RuntimeEnvironment.getApplication().getSystemService("WiMax")).setWimaxEnabled(true);
        SystemServer.idle();
        return SystemServer.tracker();
    }

    /** What is due now, then the clock moved on by millis and what is due then. */
    public static void advance(long millis) {
        // Idling first runs what is due at the old time; then the clock moves and whatever fell
        // due runs.
        SystemServer.idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        SystemServer.idle();
    }

    /** A report of the native layer: a call of one of WimaxNative's private static Notify* methods. */
    public static void report(String method, ClassParameter<?>... parameters) {
        // Reflection is needed because the Notify* methods are private. The ClassParameter types
        // choose the overload.
        ReflectionHelpers.callStaticMethod(WimaxNative.class, method, parameters);
        // Idling lets the handler run the posted event before the caller asserts.
        SystemServer.idle();
    }

    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // This covers every broadcast since the test began, oldest first, filtered by action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                found.add(intent);
        return found;
    }

    /** The WimaxState of each WIMAX_STATE_CHANGE broadcast, in order. */
    public static List<WimaxState> states() {
        List<WimaxState> states = new ArrayList<WimaxState>();
        for (Intent intent : broadcasts("android.net.wimax.WIMAX_STATE_CHANGE"))
            states.add((WimaxState) intent.getParcelableExtra("WimaxState"));
        return states;
    }
}
