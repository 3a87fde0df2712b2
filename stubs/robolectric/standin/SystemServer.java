/*
 * Stand-in for the system server's part of WiMAX, which the host runs and this project does not
 * hold. Booted the first time an application (one per Robolectric test) asks for the "WiMax"
 * service: it registers the battery statistics service as "batteryinfo", creates the
 * WimaxStateTracker on a thread of its own with a target Handler that stands for the connectivity
 * service, creates the one WimaxManager, and starts the tracker's monitoring and event loop.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.NetworkInfo;
import android.net.wimax.WimaxManager;
import android.net.wimax.WimaxStateTracker;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.internal.app.IBatteryStats;

import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

public final class SystemServer {

    private static Application sApplication;
    private static HandlerThread sThread;
    private static WimaxStateTracker sTracker;
    private static WimaxManager sWimaxManager;
    private static BatteryStats sBatteryStats;
    private static volatile NetworkInfo sNetworkInfo;

    private SystemServer() {
    }

    /** What getSystemService("WiMax") answers in every context. */
    public static synchronized WimaxManager wimaxManager() {
        Application application = RuntimeEnvironment.getApplication();
        if (application != sApplication)
            boot(application);
        return sWimaxManager;
    }

    public static synchronized WimaxStateTracker tracker() {
        wimaxManager();
        return sTracker;
    }

    /** Whether the battery statistics were last told that WiMAX runs. */
    public static boolean wimaxRunning() {
        return sBatteryStats.mRunning;
    }

    /** The NetworkInfo the connectivity service was last told of, or null. */
    public static NetworkInfo networkInfo() {
        return sNetworkInfo;
    }

    /**
     * Runs the main looper and every live background looper until none has a message due. A
     * background looper seen idle may still be handed a message by one that finishes later in the
     * same pass, so two passes in a row must find them all idle.
     */
    public static void idle() {
        int idlePasses = 0;
        while (idlePasses < 2) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            idlePasses = busy ? 0 : idlePasses + 1;
        }
    }

    private static void boot(Application application) {
        if (sThread != null)
            sThread.quit();
        sApplication = application;
        WimaxModem.reset();
        CtModem.reset();
        sNetworkInfo = null;

        sBatteryStats = new BatteryStats();
        ShadowServiceManager.addBinderService("batteryinfo", IBatteryStats.class, sBatteryStats);

        // the connectivity service: it is told each NetworkInfo the tracker reaches
        final Handler connectivity = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof NetworkInfo)
                    sNetworkInfo = (NetworkInfo) msg.obj;
            }
        };

        // CT waits on the UI thread for WiMAX to go off, so the tracker must run on a thread of its own
        sThread = new HandlerThread("WimaxStateTracker");
        sThread.start();
        final Application context = application;
        FutureTask<WimaxStateTracker> create = new FutureTask<WimaxStateTracker>(() -> new WimaxStateTracker(context, connectivity));
        new Handler(sThread.getLooper()).post(create);
        try {
            sTracker = create.get();
        } catch (Exception e) {
            throw new IllegalStateException("the tracker could not be created", e);
        }

        sWimaxManager = new WimaxManager(application, sTracker);
        sTracker.startMonitoring();
        sTracker.startEventLoop();
    }

    private static class BatteryStats implements IBatteryStats {
        volatile boolean mRunning;

        public void noteWimaxRunning() {
            mRunning = true;
        }

        public void noteWimaxStopped() {
            mRunning = false;
        }

        public IBinder asBinder() {
            // Null here, where an AIDL service returns itself as its binder.
            return null;
        }
    }
}
