/*
 * Stores one snapshot of link values: address, base station id, frequency, RSSI, CINR and transmit
 * power, each with a plain setter and, except for the address, a getter. The starting values
 * describe no link, and toString renders the whole snapshot for logs with the address in dotted
 * form.
 */
package android.net.wimax;

/**
 * The link values WimaxStateTracker polls from the modem. It starts with the values of no link,
 * the ones resetLinkStatusInfo sets.
 */
public class WimaxInfo {

        private int mIpAddress = 0;
        private String mBSID = "00:00:00:00:00:00";
        private int mFREQ = 0;
        /**
         * -9999 is far below the RSSI floor of -100 in WimaxManager.calculateSignalLevel, so a
         * snapshot with no link always maps to level 0.
         */
        private int mRssi = -9999;
        private int mCINR = 0;
        private int mTxPower = 0;

        public void setIpAddress(int ipAddress) {
                mIpAddress = ipAddress;
        }

        public String getBSID() {
                return mBSID;
        }

        public void setBSID(String bsid) {
                mBSID = bsid;
        }

        public int getFREQ() {
                return mFREQ;
        }

        public void setFREQ(int freq) {
                mFREQ = freq;
        }

        public int getRssi() {
                return mRssi;
        }

        public void setRssi(int rssi) {
                mRssi = rssi;
        }

        public int getCINR() {
                return mCINR;
        }

        public void setCINR(int cinr) {
                mCINR = cinr;
        }

        public int getTxPower() {
                return mTxPower;
        }

        public void setTxPower(int txPower) {
                mTxPower = txPower;
        }

        public String toString() {
                StringBuilder sb = new StringBuilder("WimaxInfo: ");
                // The int keeps the first octet in its low byte, so 0x0500000A prints as 10.0.0.5.
                // The last octet needs no mask because >>> 24 shifts in zeros and leaves only the
                // top byte, even when that byte is above 127.
                sb.append("IP: ").append(mIpAddress & 0xff).append('.').append((mIpAddress >>> 8) & 0xff)
                        .append('.').append((mIpAddress >>> 16) & 0xff).append('.').append(mIpAddress >>> 24);
                sb.append(", BSID: ").append(mBSID);
                sb.append(", Frequency: ").append(mFREQ);
                sb.append(", RSSI: ").append(mRssi);
                sb.append(", CINR: ").append(mCINR);
                sb.append(", TX power: ").append(mTxPower);

                return sb.toString();
        }
}
