/*
 * Holds three WiMAX device-state codes as raw ints and maps each back to its enum constant, by
 * ordinal, only when a getter is called. Instances cross process boundaries as a Parcelable:
 * writeToParcel writes the three ints in a fixed order, and CREATOR reads them back in that same
 * order through the package-private constructor. Only code in this package can set values, through
 * that constructor or setDeviceStatus; public callers get the no-arg constructor and the enum
 * getters.
 */
package android.net.wimax;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceStatusInfo implements Parcelable {

        /**
         * Each code is an index into its enum's declaration order, so reordering or inserting enum
         * constants changes what a stored code means.
         */
        private int mDeviceStatus;
        private int mStatusReason;
        private int mConnectionProgressInfo;

        private DeviceStatus enumDeviceStatus;
        private StatusReason enumStatusReason;
        private ConnectionProgressInfo enumConnectionProgressInfo;

        /**
         * The ordinal is the stored code: for example, code 6 counts UnInitialized=0 through
         * Scanning=5 to Ready, and 10 is Disconnected.
         */
        public static enum DeviceStatus {
                  UnInitialized,
                  RF_OFF_HW_SW,
                  RF_OFF_HW,
                  RF_OFF_SW,
                  Initialized,
                  Scanning,
                  Ready,
                  Connecting,
                  Data_Connected,
                  Disconnecting,
                  Disconnected,
        }

        /**
         * Only codes 0 (Normal) and 1 (Fail) map to a constant; any other code makes
         * getStatusReason return null.
         */
        public static enum StatusReason {
                  Normal,
                  Fail
        }

        /**
         * Twenty-four constants, codes 0 to 23: for example, 0 is Ranging and 23 is
         * DISCONNECTED_USB.
         */
        public static enum ConnectionProgressInfo {
                  Ranging,
                  SBC, 
                  PKM, 
                  Registration, 
                  DSX, 
                  Registered, 
                  Idle, 
                  IP_Renew, 
                  De_registration,
                  Syncup_PHY,
                  Syncup_MAC,
                  EAP_authentication_Device,
                  EAP_authentication_User,
                  Timeout_Sync,
                  Timeout_NE,
                  Timeout_NDREG,
                  IP_USB,
                  CONNECTED_USB,
                  RESUME_USB,
                  SUSPEND_USB,
                  Met_Exit_Criteria,
                  Not_Met_Entry_Criteria,
                  Abnormal_State,
                  DISCONNECTED_USB
        }

        /**
         * All three codes stay 0, so the getters return UnInitialized, Normal and Ranging until
         * setDeviceStatus is called.
         */
        public DeviceStatusInfo() {
        }

        DeviceStatusInfo(int deviceStatus, int statusReason, int connectionProgressInfo) {
                setDeviceStatus(deviceStatus, statusReason, connectionProgressInfo);
        }

        public DeviceStatus getDeviceStatus() 
        {
                DeviceStatus enumDeviceStatus = null;
                // Linear scan of values() for the matching ordinal; a negative code or one of 11
                // or more matches nothing, and null is returned, so callers must check for null.
                for (DeviceStatus eDeviceStatus : DeviceStatus.values()) {
                        if (eDeviceStatus.ordinal() == mDeviceStatus) {
                                enumDeviceStatus = eDeviceStatus;
                                break;
                        }
                }
                return enumDeviceStatus;
        }

        void setDeviceStatus(int deviceStatus, int statusReason, int connectionProgressInfo) 
        {
                mDeviceStatus = deviceStatus;
                mStatusReason = statusReason;
                mConnectionProgressInfo = connectionProgressInfo;
        }

        public StatusReason getStatusReason()
        {
                StatusReason enumStatusReason = null;
                for (StatusReason eStatusReason : StatusReason.values()) {
                        if (eStatusReason.ordinal() == mStatusReason) {
                                enumStatusReason = eStatusReason;
                                break;
                        }
                }
                return enumStatusReason;
        }

        public ConnectionProgressInfo getConnectionProgressInfo()
        {
                ConnectionProgressInfo enumConnectionProgressInfo = null;
                for (ConnectionProgressInfo eConnectionProgressInfo : ConnectionProgressInfo.values()) {
                        if (eConnectionProgressInfo.ordinal() == mConnectionProgressInfo) {
                                enumConnectionProgressInfo = eConnectionProgressInfo;
                                break;
                        }
                }
                return enumConnectionProgressInfo;
        }

        /**
         * Prints the raw int codes, not the enum names.
         */
        public String toString() 
        {
                StringBuilder sb = new StringBuilder("DeviceStatusInfo: ");
                sb.append("DeviceStatus: ").append(mDeviceStatus);
                sb.append(", StatusReason: ").append(mStatusReason);
                sb.append(", ConnectionProgressInfo: ").append(mConnectionProgressInfo);

                return sb.toString();
        }

        public int describeContents() 
        {
                // Zero means no file descriptors are written into the parcel.
                return 0;
        }

         public void writeToParcel(Parcel out, int flags) 
         {
               // The write order must match the read order in createFromParcel, or the three
               // fields are swapped on arrival.
               out.writeInt(mDeviceStatus);
               out.writeInt(mStatusReason);
               out.writeInt(mConnectionProgressInfo);
         }

        public static final Parcelable.Creator<DeviceStatusInfo> CREATOR = new Creator<DeviceStatusInfo>() {

                public DeviceStatusInfo createFromParcel(Parcel in) {
                        int nDeviceStatus = in.readInt();
                        int nStatusReason = in.readInt();
                        int nConnectionProgressInfo = in.readInt();

                        return new DeviceStatusInfo(nDeviceStatus, nStatusReason, nConnectionProgressInfo);
                }

                public DeviceStatusInfo[] newArray(int size) {
                        // The new array holds only nulls.
                        return new DeviceStatusInfo[size];
                }
        };

}
