/*
 * The host's android.net.NetworkInfo as the NetworkStateTracker stand-in and the tracker use it.
 * Robolectric's shadow keeps the detailed state and availability in fields of its own and leaves
 * the table that the real setDetailedState reads empty; the setters here keep those fields.
 */
package standin;

import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(NetworkInfo.class)
public class HostNetworkInfo extends ShadowNetworkInfo {

    @Implementation
    protected void setDetailedState(DetailedState detailedState, String reason, String extraInfo) {
        // Reason and extraInfo are dropped; NetworkInfo keeps both.
        setDetailedState(detailedState);
    }

    @Implementation
    protected void setIsAvailable(boolean isAvailable) {
        setAvailableStatus(isAvailable);
    }
}
