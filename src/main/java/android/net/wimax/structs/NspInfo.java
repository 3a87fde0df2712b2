/*
 * Holds one provider record whose ten fields are set together by setValue and read back by
 * getters. RSSI and CINR each appear twice, raw and in dBm or dB. ModemReportsTest fills each pair
 * with distinct values (20 and 21, -60 and -61) to check that copies keep the two apart.
 * AddAvailableList stores copies, so a later setValue on the reported object leaves entries
 * already added unchanged.
 */
package android.net.wimax.structs;

/**
 * One network service provider that the modem found; WimaxNative.AddAvailableList copies these.
 */
public class NspInfo {

        private int mCinr;
        private int mCinrInDB;
        private String mName;
        private int mNspId;
        private String mRealm;
        private int mRssi;
        private int mRssiInDBm;
        private boolean mActivated;
        private String mBaseStationId;
        private int mNapId;

        /**
         * The argument order matters. cinr and cinrInDB, and rssi and rssiInDBm, are all ints, so
         * a swapped pair still compiles and silently stores the values in the wrong fields.
         */
        public void setValue(int cinr, int cinrInDB, String name, int nspId, String realm, int rssi,
                        int rssiInDBm, boolean activated, String baseStationId, int napId) {
                mCinr = cinr;
                mCinrInDB = cinrInDB;
                mName = name;
                mNspId = nspId;
                mRealm = realm;
                mRssi = rssi;
                mRssiInDBm = rssiInDBm;
                mActivated = activated;
                mBaseStationId = baseStationId;
                mNapId = napId;
        }

        public int getCinr() {
                return mCinr;
        }

        public int getCinrInDB() {
                return mCinrInDB;
        }

        public String getName() {
                return mName;
        }

        public int getNspId() {
                return mNspId;
        }

        public String getRealm() {
                return mRealm;
        }

        public int getRssi() {
                return mRssi;
        }

        public int getRssiInDBm() {
                return mRssiInDBm;
        }

        public boolean isActivated() {
                return mActivated;
        }

        public String getBaseStationId() {
                return mBaseStationId;
        }

        public int getNapId() {
                return mNapId;
        }
}
