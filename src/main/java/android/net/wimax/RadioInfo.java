/*
 * Holds the five integer fields of one radio info record. setValue writes all of them in a single
 * call and the getters only read them back, so every value comes from the same, most recent
 * setValue.
 */
package android.net.wimax;

/**
 * The modem's radio information, as WimaxNative parses it from the radio info response.
 */
public class RadioInfo {

        private int mTemperature;
        private int mIdleMode;
        private int mSleepMode;
        private int mIdleModeTimer;
        private int mPseudoId;

        /**
         * Overwrites all five fields together. In ModemReportsTest a reply with only four fields
         * leaves the temperature held from the earlier reply (45), so a short reply never gets
         * this far.
         */
        public void setValue(int temperature, int idleMode, int sleepMode, int idleModeTimer, int pseudoId) {
                mTemperature = temperature;
                mIdleMode = idleMode;
                mSleepMode = sleepMode;
                mIdleModeTimer = idleModeTimer;
                mPseudoId = pseudoId;
        }

        public int getTemperature() {
                return mTemperature;
        }

        public int getIdleMode() {
                return mIdleMode;
        }

        public int getSleepMode() {
                return mSleepMode;
        }

        public int getIdleModeTimer() {
                return mIdleModeTimer;
        }

        public int getPseudoId() {
                return mPseudoId;
        }
}
