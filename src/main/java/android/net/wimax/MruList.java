package android.net.wimax;

/**
 * One entry of the modem's MRU (most recently used) frequency list, as WimaxNative parses it.
 */
public class MruList {

        private int mCenterFrequency;
        private byte mBandwidth;
        private byte mFftSize;

        /**
         * Sets all three at once; nothing here checks their ranges, so the fields hold whatever
         * the parser passed.
         */
        public void setValue(int centerFrequency, byte bandwidth, byte fftSize) {
                mCenterFrequency = centerFrequency;
                mBandwidth = bandwidth;
                mFftSize = fftSize;
        }

        public int getCenterFrequency() {
                return mCenterFrequency;
        }

        public byte getBandwidth() {
                return mBandwidth;
        }

        public byte getFftSize() {
                return mFftSize;
        }
}
