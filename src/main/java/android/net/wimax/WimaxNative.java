/*
 * Bridges a native WiMAX layer and Java: static native methods issue commands, and the private
 * static Notify methods turn raw codes and strings into Handler messages tagged with the EVENT_
 * codes. Every Notify method posts to the Handler given to SetHandler, so SetHandler must be
 * called before any of them runs, or the post throws a NullPointerException. Some Notify methods
 * also update shared static state (dsInfo, radioInfo, mMruListRsp and the list passed to
 * setAvailableList), which receivers read after the message arrives. These methods are static
 * synchronized, so they run one at a time under the class lock.
 */
package android.net.wimax;

import android.net.DhcpInfo;
import android.net.wimax.structs.NspInfo;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class WimaxNative {
      
      /**
       * NotifyMruListMsg appends parsed entries here and sends this same list object as the
       * message obj, so the handler sees any entries appended later as well.
       */
      public static List<MruList> mMruListRsp = new ArrayList<MruList>();
      /**
       * These values go into Message.what, and the receiving handler tells events apart by them,
       * so each must stay distinct.
       */
      static final int EVENT_DEVICE_STATUS = 0;
      static final int EVENT_CARD_PRESENCE = 1;
      static final int EVENT_POWER_STATE = 2;
      static final int EVENT_AUTH_FAIL_MSG = 3;
      static final int EVENT_MRU_LIST_MSG = 4;
      static final int EVENT_MRU_UPDATE_MSG = 5;
      static final int EVENT_OMADM_RESPONSE = 6;
      static final int EVENT_RADIO_INFO_RESPONSE = 7;
      static final int EVENT_LINK_WEAK_INFO = 8;
      static final int EVENT_AUTH_UTC_TIME = 9;
      static final int EVENT_AUTH_REJECTION_CODE = 10;

      private native void destroyNative();
      private static native void classInitNative();
/*
 *Native JNI part
 **/

/*
  * WiMAX Common API
 */
      public static native boolean loadDriver(byte level);
      public static native boolean scanCommand();
      public static native String getLinkInfo();
      public static native int getConnectedNSP(NspInfo nspInfo);
      public static native int[] getNetworkEntryCompleteTimes();
      public static native boolean getDeviceInformation(DeviceInfo device);
      public static native int connectmWimax(String strConnectionParam, String userName, String password, int eapType, String strOptParam);
      public static native boolean disconnectWimax();
      public static native String getMacAddressCommand();
      public static native void setEnableLog(boolean bEnableLog);
      public static native boolean setWimaxTethered(byte mode);
      public static native int[] getOdbConfigData();
      public static native boolean getLinkState();
      public static native void setDMMode(boolean state);
      public static native int OdbUpdateReq();
      public static native String getConnectionTime();
      public static native boolean getAvailableNetworks(NspInfo nspInfo);
      public static native boolean getRadioInfo();
      public static native boolean getMruUpdate(int[] mruList, byte[] bw, byte[] fftSize, int size);
      public static native boolean getMruList();
      public static native boolean IpObtained();
      public static native boolean getNeighborList();
      public static native void setLinkInfo(boolean off);
      public static native void setEnableLogLevel(char nLogLevel);
      public static native int OdbReadReq(byte[] orgData_in);
      public static native int OdbWriteReq(byte[] orgData_in);
      public static native boolean stopWimax();
      public static native boolean startWimax();
      public static native boolean doDhcpRequest(DhcpInfo mDhcpResults);
      public static native int OdbAddReq(byte[] orgData_in);
      public static native int OdbDeleteReq(byte[] orgData_in);

      public static native void setRctMode(boolean on);
      public static native boolean OdbDefaultReq();
      public static native void setBackhaulMode(boolean on);
      public static native boolean IdleReq();
      public static native void SendUTCTime(String currentTimeInMin);
      public static native boolean VirtualIdleReq(int timer, byte reason);
      public static native boolean setVirtualIdleWhileAPsleep(byte reason);

      public static native void setDeviceStateToInitComplete();
      public static native void setDeviceStateToStandby();
      public static native void setDeviceStateToVirtualIdle();
      
/* 
  * WiMAX Handler
 */

public  static DeviceStatusInfo dsInfo = new DeviceStatusInfo();
/**
 * NotifyRadioInfoResponse updates this object in place and sends a message with no payload, so the
 * handler reads the values from this field.
 */
public  static RadioInfo        radioInfo = new RadioInfo();
/**
 * setAvailableList must set this before AddAvailableList runs, since AddAvailableList appends to
 * it without a null check.
 */
private static List<NspInfo>    mAvailableList;
private static Handler          mHandler;
public static byte[]            mOdbReadRsp;

    public static void SetHandler(Handler msgHandler) {
        mHandler = msgHandler;
    }
    
    /**
     * Keeps the latest status in dsInfo and sends each message a copy of its own, so a later
     * notification does not change one still waiting to be handled.
     */
    private static synchronized void NotifyDeviceStatusChange(int nDeviceStatus, int nStatusReason, int nConnectionProgressInfo) {
        // The null check covers dsInfo only; mHandler must still be set.
        if(dsInfo != null)
        {
           dsInfo.setDeviceStatus(nDeviceStatus, nStatusReason, nConnectionProgressInfo);
           mHandler.obtainMessage(EVENT_DEVICE_STATUS,
                   new DeviceStatusInfo(nDeviceStatus, nStatusReason, nConnectionProgressInfo)).sendToTarget();
       }
    }
    private static synchronized void NotifyDeviceInsertRemove(boolean bCardPresence) {

        // The presence flag travels as an Integer of 1 or 0 in obj, while arg1 and arg2 stay 0.
        int bDeviceInsert = (bCardPresence) ? 1 : 0;
        mHandler.obtainMessage(EVENT_CARD_PRESENCE, Integer.valueOf(bDeviceInsert)).sendToTarget();
    }
    private static synchronized void NotifyPowerManagement(int nPowerState) {

        // The power state goes in arg1 and -1 in arg2, with an Integer 0 as a placeholder obj.
        mHandler.obtainMessage(EVENT_POWER_STATE, nPowerState, -1, Integer.valueOf(0)).sendToTarget();
    }
    private static synchronized void NotifyMruListMsg(int nSize, String strMruList) {

        // When the size is zero the string is not parsed, and the list is sent unchanged.
        if(nSize == 0)
        {
           mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();
        }
        else
        {
           int i = 0;
           int nCF = 0;
           byte BW = 0;
           byte FFTSize = 0;
           // The expected format is '@'-separated entries of '#'-separated fields, centre
           // frequency, bandwidth and FFT size: for example, "100#1#2@200#3#4" with nSize 2
           // appends (100,1,2) and then (200,3,4).
           StringTokenizer st = new StringTokenizer(strMruList, "@");	
    
           // The loop runs nSize times, but an entry is added only while '@' tokens remain. Fields
           // missing from an entry keep the previous entry's values, because the variables are
           // declared outside the loop. A non-numeric field, or a bandwidth or FFT size outside
           // -128..127, throws NumberFormatException.
           for(i = 0; i < nSize; i++)
           {
               if(st.hasMoreTokens())
               {	
                   String temp = st.nextToken();
    
                   if(temp != null)
                   {
                     StringTokenizer stList = new StringTokenizer(temp, "#");
    
                     if(stList.hasMoreTokens())
                     {
                              nCF = Integer.parseInt(stList.nextToken());
    
                         if(stList.hasMoreTokens())
                         {
                                 BW = Byte.parseByte(stList.nextToken());
    
                             if(stList.hasMoreTokens())
                             {
                                     FFTSize = Byte.parseByte(stList.nextToken());
                             }
                          }
                       }
                 }
    
    		MruList mruList = new MruList();
    		mruList.setValue(nCF, BW, FFTSize);
    		mMruListRsp.add(mruList);	
               }
           }
    
           mHandler.obtainMessage(EVENT_MRU_LIST_MSG, 0, -1, mMruListRsp).sendToTarget();
       }
  }
  private static synchronized void NotifyMruUpdateMsg(int subType, int ErrorValue) {

     // The sub-type goes in arg1 and the error value in arg2.
     mHandler.obtainMessage(EVENT_MRU_UPDATE_MSG, subType, ErrorValue, Integer.valueOf(0)).sendToTarget();
  }
  private static synchronized void NotifyAuthFailMsg(int nreasonCode, String strDump) {

     // The reason code goes in arg1 and the dump text in obj.
     mHandler.obtainMessage(EVENT_AUTH_FAIL_MSG, nreasonCode, -1, strDump).sendToTarget();
  }
  private static synchronized void NotifyOdbMngResponse(byte[] respDataArray, int nLen, int odbMngState) {
    
     // Response data is prefixed with a status byte
     ByteBuffer respData;
     // Length 0 sends a single status byte 1, with arg1=1 and arg2 set to the management state.
     // Length -1 sends status byte 2, with arg1=0 and arg2=-1.
     if(nLen == 0)	
     {
        byte[] bDataArray = {01};
        respData = ByteBuffer.allocate(bDataArray.length);
        respData.put(bDataArray, 0, bDataArray.length);
        mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();
     }
     else if(nLen == -1)
     {
        byte[] bDataArray = {02};
        respData = ByteBuffer.allocate(bDataArray.length);
        respData.put(bDataArray, 0, bDataArray.length);
        mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 0, -1, respData).sendToTarget();
     }
     else if(respDataArray.length > 0)
     {
        byte[] bDataArray = {01};
        // For example, a 3-byte response r0 r1 r2 becomes the 4-byte buffer [1, r0, r1, r2].
        respData = ByteBuffer.allocate(respDataArray.length + bDataArray.length);
        respData.put(bDataArray, 0, bDataArray.length);
        respData.put(respDataArray, 0, respDataArray.length);
        mHandler.obtainMessage(EVENT_OMADM_RESPONSE, 1, odbMngState, respData).sendToTarget();
     }
 }
 private static synchronized void NotifyRadioInfoResponse(String strRadioInfoList) {
	
      int nTemperature = 0;
      int nbIdleMode = 0;
      int nSleepMode = 0;
      int nIdleModeTimer = 0;
      int nPseudoId = 0;
      // Only the first '@' token is used; anything after it is ignored.
      StringTokenizer st = new StringTokenizer(strRadioInfoList, "@");	
    
      if(st.hasMoreTokens())
      {	
            String temp = st.nextToken();
           
            if(temp != null)
            {
                StringTokenizer stList = new StringTokenizer(temp, "#");
    
                if(stList.hasMoreTokens())
                {
                    nTemperature = Integer.parseInt(stList.nextToken());
    
                    if(stList.hasMoreTokens())
                    {
                        nbIdleMode = Integer.parseInt(stList.nextToken());
    
                        if(stList.hasMoreTokens())
                        {
                            nSleepMode = Integer.parseInt(stList.nextToken());
    
                            if(stList.hasMoreTokens())
                            {
                                nIdleModeTimer = Integer.parseInt(stList.nextToken());
                                // The pseudo ID is read straight after the idle timer with no
                                // token check, so a string with four '#' fields must also carry a
                                // fifth.
                                nPseudoId = Integer.parseInt(stList.nextToken());
                            }
                        }
                    }
                }
            }		
    
            // Fields missing from the end of the string stay 0; a string with no tokens updates
            // nothing and sends no message.
            radioInfo.setValue(nTemperature, nbIdleMode, nSleepMode, nIdleModeTimer, nPseudoId);	
            mHandler.obtainMessage(EVENT_RADIO_INFO_RESPONSE).sendToTarget();
      }
 }
 private static synchronized void NotifyLinkWeakInformation(int subType) {

      mHandler.obtainMessage(EVENT_LINK_WEAK_INFO, subType, -1, Integer.valueOf(0)).sendToTarget();    
 }
 public static void setAvailableList(List<NspInfo> list)
 {
      mAvailableList = list;
 }
 private static synchronized void AddAvailableList(NspInfo info) {
    
      // A new NspInfo is filled from info's getters and appended, rather than storing info itself.
      NspInfo tmp = new NspInfo();
      if(tmp != null)
      {   
          tmp.setValue(info.getCinr(), info.getCinrInDB(), info.getName(), info.getNspId(), info.getRealm(), info.getRssi(), info.getRssiInDBm(), info.isActivated(), info.getBaseStationId(), info.getNapId());	
          mAvailableList.add(tmp); 
      }
  }
 private static synchronized void getUTCTime() {

      // The time is formatted as twelve digits: two-digit year, month, day, 24-hour hour, minute
      // and second. The string is only logged; the handler gets an empty EVENT_AUTH_UTC_TIME
      // message 10 ms later.
      Date now = Calendar.getInstance().getTime();
      SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
    
      if(formatter != null)
      {
          String strUTCtime = formatter.format(now);  
          Log.d("UTCTIME", "time : "+ strUTCtime);
      
          mHandler.sendEmptyMessageDelayed(EVENT_AUTH_UTC_TIME, 10);
    }
 }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes sure super.finalize still runs if destroyNative throws.
            destroyNative();
        } finally {
            super.finalize();
        }
    }

    static {
        // Runs once when the class is initialized, before any static member is used.
        classInitNative();
    }
}
