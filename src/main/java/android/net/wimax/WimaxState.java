/*
 * Ten states in a fixed order. The Parcelable form writes only the ordinal, and CREATOR indexes
 * values() with it, so reordering or inserting constants changes what a parceled value reads back
 * as.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The states of the WiMAX state machine; broadcast by WimaxStateTracker as the "WimaxState" extra.
 */
public enum WimaxState implements Parcelable {
        UNKNOWN,
        INITIALIZING,
        INITIALIZED,
        SCANNING,
        READY,
        CONNECTING,
        OBTAINING_IPADDR,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED;

        public int describeContents() {
                return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
                out.writeInt(ordinal());
        }

        public static final Parcelable.Creator<WimaxState> CREATOR = new Creator<WimaxState>() {

                public WimaxState createFromParcel(Parcel in) {
                        // An int outside 0 to 9 throws ArrayIndexOutOfBoundsException.
                        return values()[in.readInt()];
                }

                public WimaxState[] newArray(int size) {
                        return new WimaxState[size];
                }
        };
}
