/*
 * Stand-in for the host's android.net.NetworkStateTracker, which android-all 35 no longer has:
 * the base of a network's state machine that a connectivity service drives. Written from the
 * callers in this project.
 */
package android.net;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkStateTracker extends Handler {

    /** what of the message that tells the target of a new detailed state; obj is the NetworkInfo */
    public static final int EVENT_STATE_CHANGED = 1;

    protected NetworkInfo mNetworkInfo;
    protected Handler mTarget;

    /** The tracker handles its messages on the looper of the thread that creates it. */
    public NetworkStateTracker(Context context, Handler target, int networkType, int subType,
            String typeName, String subtypeName) {
        super();
        mTarget = target;
        mNetworkInfo = new NetworkInfo(networkType, subType, typeName, subtypeName);
    }

    public void setDetailedState(DetailedState state) {
        if (state != mNetworkInfo.getDetailedState()) {
            mNetworkInfo.setDetailedState(state, null, null);
            mTarget.obtainMessage(EVENT_STATE_CHANGED, mNetworkInfo).sendToTarget();
        }
    }

    /** The non-empty values of the given system properties. */
    public static String[] getNameServerList(String[] propertyNames) {
        List<String> servers = new ArrayList<String>();
        for (String name : propertyNames) {
            String value = SystemProperties.get(name);
            if (value != null && value.length() != 0)
                servers.add(value);
        }
        return servers.toArray(new String[servers.size()]);
    }
}
