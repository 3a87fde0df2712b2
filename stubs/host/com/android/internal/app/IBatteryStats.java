/*
 * Stand-in for the host's battery statistics service interface, with only the calls of this
 * project. The build puts it into its copy of the android-all jar, in place of that jar's own.
 */
package com.android.internal.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBatteryStats extends IInterface {

    void noteWimaxRunning() throws RemoteException;

    void noteWimaxStopped() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.internal.app.IBatteryStats";

        /** The service behind a binder of this process, or null. */
        public static IBatteryStats asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // Remote binders give null; AIDL gives a proxy.
            return (IBatteryStats) obj.queryLocalInterface(DESCRIPTOR);
        }
    }
}
