/*
 * Loads the WiMAXCT native library when the class is first used and declares the native calls for
 * opening the device, switching power, sending commands and sending packets. Native code hands
 * received packets back through SetRxPktStatck, which wraps each one as a CTMsgPkt and appends it
 * to one static queue shared by all instances.
 */
package com.samsung.wimax.CT;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class WiMAXNative {
	static {
		try {
			System.loadLibrary("WiMAXCT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Queue<CTMsgPkt>	qCTMsg = new LinkedList<CTMsgPkt>();

	protected native boolean wmxopen();
	protected native boolean wmxclose();
	protected native void  SendCTCmd(int cmdNum);
	protected native boolean ManageTxPkt(int code, int gId, int msgId, String data); 
	protected native boolean WiMAXPowerOn();
	protected native boolean WiMAXPowerOff();
	
	void LogMsg(String strMsg) {
    	Log.d("WiMAXNative", strMsg);
    
	}

	// Called from native code to queue a received packet
	synchronized void SetRxPktStatck(int code, int gId, int msgId, String data) {
		
		qCTMsg.add(new CTMsgPkt(code, gId, msgId, data));
	}
	
	class CTMsgPkt {
		int code;
		int gId;
		int msgId;
		String data;
		
		CTMsgPkt(int code, int gId, int msgId, String strData) {
			this.code = code;
			this.gId = gId;
			this.msgId = msgId;
			this.data = strData;
		}
	}
}
