/*
 * An Android screen that reads and writes modem configuration fields through WiMAXNative. On
 * resume it switches the platform WiMAX service off. The open button then powers the modem on,
 * opens the device, enables the setter buttons, starts a receive thread and requests every field.
 * Each setter sends a write packet keyed by group id and message id and then a command through
 * SendNVRamUpdate, and read requests go out with the same ids. Replies queued in
 * WiMAXNative.qCTMsg are handed by the receive thread to the UI thread, where ProcessData fills
 * the matching control. m_bOpenDevice is shared by both threads and decides how long the receive
 * thread runs; onPause closes the device, powers off and finishes the activity.
 */
package com.samsung.wimax.CT;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.wimax.WimaxManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Implements CTMsgDefine so the code, group, message id and command constants can be used
 * unqualified. It acts as its own click listener, so one switch in onClick handles every button
 * registered in onCreate.
 */
public class CT extends Activity implements CTMsgDefine, View.OnClickListener {
    private static final String LOG_TAG = "WiMAX_CT";
    
    /**
     * Set from the result of WiMAXPowerOn and cleared only when WiMAXPowerOff succeeds; onPause
     * reads it to decide whether any teardown is needed at all.
     */
    public boolean m_bPoweron = false;
    /**
     * Becomes true once wmxopen succeeds. The receive thread loops while it stays true, onClick
     * uses it to choose between opening and re-reading, and the load-default buttons refuse to act
     * while it is false.
     */
    public boolean m_bOpenDevice = false;
    /**
     * Holds the result of the last close or power-off call and is only read right after being set,
     * so it carries no state between calls.
     */
    public boolean m_bretValue = false;
    
    /**
     * strBW takes the last value from an SP_FA_BW spinner, strFA from an ET_FA_INDEX field, and
     * strData from every other control. Each is overwritten on every click and only used inside
     * that click.
     */
    public String strBW, strFA, strData = null;
   
    /**
     * A single native wrapper per activity through which every packet, command, power and
     * open/close call goes. Its reply queue qCTMsg is static, so it is reached through the class
     * rather than through this instance.
     */
    WiMAXNative mWiMAXNative = new WiMAXNative();
    /**
     * Looked up again with getSystemService("WiMax") in both CheckWimaxOn and OpenDevice before it
     * is used.
     */
    private WimaxManager mWimaxManager;    
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must define every button, spinner and edit text id used in this class;
        // findViewById returns null for a missing id and the following call on it would throw.
        setContentView(R.layout.main);

        // set buttons
        Button mBT;        
        // Only listeners are attached here. Enabling is done by CheckWimaxOn for the open button
        // and by OpenDevice for the other buttons after the device opens.
        mBT = (Button) findViewById(R.id.BT_SET_MAX_NUM_OF_USED_FA);
        mBT.setOnClickListener(this);        
        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_0);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_0);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_1);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_1);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_2);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_2);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_Best_FA_Option);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_MIMO_ON_OFF);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_Diversity_Antenna_ON_OFF);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_AUTH_POLICY_SUPPORT);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_ARQ_SUPPORT);
        mBT.setOnClickListener(this);        
        mBT = (Button) findViewById(R.id.BT_SET_Idle_Mode);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_IDLE_TIMER);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_POWER_CONTROL);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_SET_TX_POWER);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_OPEN_DEVICE);
        mBT.setOnClickListener(this);
        mBT = (Button) findViewById(R.id.BT_LOAD_DEFAULT);
        mBT.setOnClickListener(this);        
        mBT = (Button) findViewById(R.id.BT_ODB_LOAD_DEFAULT);
        mBT.setOnClickListener(this);  
    }
        
    @Override
    protected void onResume(){
    	super.onResume();
    	// Every resume disables the platform WiMAX service and waits on the UI thread until it
    	// reports status 1 before the open button is enabled.
    	CheckWimaxOn();
    }
    
    @Override
    protected void onPause(){
    	
    	// Teardown runs only when power-on succeeded; the device is closed before power off, so
    	// the modem is never powered down while still marked open.
    	if(m_bPoweron) {    		    		    	
	    	if(m_bOpenDevice) {
	    		
				// wmxclose is called only when the device was opened, because onPause can follow a
				// successful power-on whose open attempts all failed.
				m_bretValue = mWiMAXNative.wmxclose();
				// the activity finishes either way, so the receive thread stops even when close fails
				m_bOpenDevice = false;
				
				if(m_bretValue == true) {
					Log.d(LOG_TAG, "CloseDevice Success!!!");
				} else {
					Log.d(LOG_TAG, "CloseDevice fail!!!");
				}	      
	    	}
	    	
	    	// Power off is attempted even when wmxclose failed.
	    	m_bretValue = mWiMAXNative.WiMAXPowerOff();    	
	    	// On failure m_bPoweron stays true and a toast is shown; finish runs anyway, so a
	    	// failed power-off is only reported, not retried.
	    	if(m_bretValue == true) {
	    		m_bPoweron = false;    		
	    		Log.d(LOG_TAG, "Power off : success!");
	    	} else {
	    		Log.d(LOG_TAG, "Power off : fail!");	    		
	    		Toast.makeText(CT.this, "Power Off >>> fail !!!!!", Toast.LENGTH_SHORT).show();
	    	}	    	
    	}    	
    	
  	  // finish is called on every pause, so leaving the screen ends this instance; the next visit
  	  // starts again from onCreate with all flags false and the device closed.
  	  finish();
  	   
      super.onPause();   
    }

    @Override
    protected void onDestroy() {
    	// Nothing is released here; closing and powering off are done in onPause, which always
    	// runs before this.
    	super.onDestroy();       
    }

    /**
     * Setter cases share one shape: read one control, send a CT_CODE_CT_WRITE packet, then
     * SendNVRamUpdate(0). They do not check m_bOpenDevice, but their buttons are only enabled by
     * OpenDevice after a successful open.
     */
    public void onClick(View v) {
        switch (v.getId()) {            	
            case R.id.BT_OPEN_DEVICE:
            	Log.d(LOG_TAG, "BT_OPEN_DEVICE");
				// The first press opens the device and reads all fields; later presses only send
				// the read requests again.
				if(m_bOpenDevice) {
					ReadData();
				} else {							
					OpenDevice();	                	                
				}     
                break;
                
          	case R.id.BT_SET_MAX_NUM_OF_USED_FA: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_MAX_NUM_OF_USED_FA);
                // getSelectedItem returns Object, so the cast relies on the spinner entries being
                // strings. The selected text is sent unchanged; picking the entry "2" sends the
                // string "2".
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "MAX Num of used FA : " + strData);
                
                // Writes follow the pattern ManageTxPkt(CT_CODE_CT_WRITE, group, msgId, value), and
                // ReadData reads with CT_CODE_CT_READ on the same group and msgId. The msgId here
                // must match the branch in ProcessData that fills this same control.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_NUM, strData);               		
              	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_FA_INDEX_0: { 
                EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_0);                
                strFA = eTxt.getText().toString();                               	
                // An empty field is sent as "0". Any other text, including non-numeric text, is
                // passed through unchanged to ManageTxPkt, so checking the value is left to the
                // native side or the modem.
                if(strFA.equals("")) strFA = "0";                               
                
                Log.d(LOG_TAG, "FA_INDEX_0 : " + strFA);
                
                // The FA index written here is read back into the same ET_FA_INDEX_0 field by the
                // CT_MAC_CONFIG_BEST_FA_FREQ_0 branch of ProcessData.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_0, strFA);               		
               	SendNVRamUpdate(0);
                break;  
            }
          	
          	case R.id.BT_SET_FA_BW_0: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_0);
                strBW = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "FA_BW_0 : " + strBW);
                
                // Paired with the CT_MAC_CONFIG_BEST_FA_BW_0 branch of ProcessData, which refills
                // SP_FA_BW_0 from the SA_FA_BW array.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_0, strBW);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_FA_INDEX_1: { 
                EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_1);                
                strFA = eTxt.getText().toString();                               	
                // Same empty-to-"0" rule as FA index 0; for example an empty field writes "0" to
                // CT_MAC_CONFIG_BEST_FA_FREQ_1.
                if(strFA.equals("")) strFA = "0";                               
                
                Log.d(LOG_TAG, "FA_INDEX_1 : " + strFA);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_1, strFA);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_FA_BW_1: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_1);
                strBW = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "FA_BW_1 : " + strBW);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_1, strBW);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_FA_INDEX_2: { 
                EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_2);                
                strFA = eTxt.getText().toString();                               	
                if(strFA.equals("")) strFA = "0";                               
                
                Log.d(LOG_TAG, "FA_INDEX_2 : " + strFA);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_2, strFA);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_FA_BW_2: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_2);
                strBW = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "FA_BW_2 : " + strBW);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_2, strBW);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
          	case R.id.BT_SET_Best_FA_Option: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_Best_FA_Option);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "Best_FA_Option : " + strData);
                
                // The Best_FA_Option control writes the CT_MAC_CONFIG_WIDE_SCAN_ON_OFF id, and
                // ProcessData fills SP_Best_FA_Option from replies carrying that same id, so the
                // button and the read-back stay paired.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_WIDE_SCAN_ON_OFF, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
          	
            case R.id.BT_SET_MIMO_ON_OFF: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_MIMO_ON_OFF);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "MIMO ON/OFF : " + strData);
                
                // Paired with the CT_MAC_CONFIG_MIMO_SPT branch of ProcessData, which fills
                // SP_MIMO_ON_OFF from COMMON_DATA_LIST.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_MIMO_SPT, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
            
          	case R.id.BT_Diversity_Antenna_ON_OFF: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_Diversity_Antenna_ON_OFF);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "Diversity Antenna ON/OFF : " + strData);
                
                // This is the only setter in CT_GID_RF_CFG.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_RF_CFG, CT_RF_CONFIG_DIVERSITY_ON, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
            
            case R.id.BT_SET_AUTH_POLICY_SUPPORT: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_AUTH_POLICY_SUPPORT);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "Auth Policy support ON/OFF : " + strData);
                
                // The reply for this id refills SP_AUTH_POLICY_SUPPORT from AUTH_POLICY_LIST, a
                // different array from the on/off spinners, so the entries sent and read back must
                // come from that list.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_AUTH_POLICY_SPT, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
            
            case R.id.BT_SET_ARQ_SUPPORT: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_ARQ_SUPPORT);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "ARQ support ON/OFF : " + strData);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_ARQ_SPT, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
            
            case R.id.BT_SET_Idle_Mode: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_Idle_Mode);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "Idle_Mode ON/OFF : " + strData);
                
                // SP_Idle_Mode writes CT_MAC_CONFIG_SLEEP_IDLE_TRANS, and its read-back is filled
                // from SLEEP_IDLE_LIST.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_SLEEP_IDLE_TRANS, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }
            
            case R.id.BT_SET_IDLE_TIMER: { 
                EditText eTxt = (EditText) findViewById(R.id.ET_IDLE_TIMER);                
                strData = eTxt.getText().toString();                               	
                // Empty idle timer text becomes "0" before sending; no range or number check is
                // made here.
                if(strData.equals("")) strData = "0";                               
                
                Log.d(LOG_TAG, "IdleTimer : " + strData);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_IDLE_TIMER, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }   
            
            case R.id.BT_SET_POWER_CONTROL: { 
                Spinner sp = (Spinner)findViewById(R.id.SP_POWER_CONTROL_ON_OFF);
                strData = (String)sp.getSelectedItem();
                                                
                Log.d(LOG_TAG, "Power Control ON/OFF : " + strData);
                
                // The control id is SP_POWER_CONTROL_ON_OFF while the button is
                // BT_SET_POWER_CONTROL; both map to CT_MAC_CONFIG_PWRCTRL_ON.
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_PWRCTRL_ON, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }  
            
            case R.id.BT_SET_TX_POWER: { 
                EditText eTxt = (EditText) findViewById(R.id.ET_TX_POWER);                
                strData = eTxt.getText().toString();                               	
                // Empty TX power text becomes "0"; the text is otherwise sent as typed, so a value
                // such as "-5" reaches ManageTxPkt unchanged.
                if(strData.equals("")) strData = "0";                               
                
                Log.d(LOG_TAG, "TX Power : " + strData);
                
                mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_MAC_CFG, CT_MAC_CONFIG_TX_POWER, strData);               		
               	SendNVRamUpdate(0);
              	break;  
            }                      
          
           	case R.id.BT_LOAD_DEFAULT: {            		
           		Log.d(LOG_TAG, "BT_LOAD_DEFAULT");  
           		
           		// Unlike the setters, both load-default buttons check m_bOpenDevice and show a
           		// toast instead of sending when the device is closed.
           		if(m_bOpenDevice) {        			
            		// The command is followed at once by SendNVRamUpdate(0). The 4 s sleep runs on
            		// the UI thread, which blocks it before the fields are read back.
            		mWiMAXNative.SendCTCmd(CT_CMD_LOAD_DEFAULT);
            		SendNVRamUpdate(0);
            		                	
                	try {
    					Thread.sleep(4000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}       			
                	// The read replies are applied only after this click handler returns, because
                	// doUpdateGUI is posted to this same UI thread.
                	ReadData();		
           		} else {
    	    		Toast.makeText(CT.this, "Device is not opened!!", Toast.LENGTH_SHORT).show();						
    			}         	
                break;
           	}
           
           	case R.id.BT_ODB_LOAD_DEFAULT: {            		
           		Log.d(LOG_TAG, "BT_ODB_LOAD_DEFAULT");  
           		
           		if(m_bOpenDevice) {        			
            		// This is like BT_LOAD_DEFAULT with another command, but the fields are not
            		// re-read afterwards, so the form keeps its old values until the next read.
            		mWiMAXNative.SendCTCmd(CT_CMD_ODB_LOAD_DEFAULT);
            		// The same SendCTCmd call carries both the load-default command and the value
            		// 0 from SendNVRamUpdate, sent one after the other.
            		SendNVRamUpdate(0);
            		                	
                	try {
    					Thread.sleep(4000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}       			            			
           		} else {
    	    		Toast.makeText(CT.this, "Device is not opened!!", Toast.LENGTH_SHORT).show();						
    			}         	
                break;
           	}  
           	
            // Clicks from views with other ids are ignored.
            default:
                break;
        }
    }
    
    /**
     * Disables the platform WiMAX service if it is enabled, blocks until the status check passes,
     * and then enables the open button whether or not WiMAX was on.
     */
    private void CheckWimaxOn(){    	    	
    	Log.d(LOG_TAG, "CheckWimaxOn");    	    	        	        
    	// The cast depends on the platform returning a WimaxManager under the service name
    	// "WiMax".
    	mWimaxManager = (WimaxManager) getSystemService("WiMax");
        if (mWimaxManager.isWimaxEnabled()) {
        	Log.d(LOG_TAG, "WiMAX status: ON");  
        	// After requesting disable, the status is polled every 200 ms with no cap on attempts,
        	// all on the UI thread.
        	mWimaxManager.setWimaxEnabled(false);
        	
        	 // wait until the WiMAX service reports it is off
        	 while(true) {  
        		try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}        		
        		// The loop exits only when getWimaxStatus returns 1, the same value OpenDevice
        		// waits for before powering on.
        		if(mWimaxManager.getWimaxStatus() == 1) {
        			break;
        		}        		
        	} 
        } else {
           	 Log.d(LOG_TAG, "WiMAX status: OFF");
        }
        
        Button mBT;            
        mBT = (Button) findViewById(R.id.BT_OPEN_DEVICE);
        // The open button is enabled here on every resume, after the service check completes.
        mBT.setEnabled(true); 
    }
    
    /**
     * Powers the modem on, retries opening it, and on success enables the setter buttons, starts
     * the receive thread and requests every field. It runs entirely on the UI thread, including
     * all its sleeps.
     */
    private void OpenDevice() {    	    	    	    	
    	mWimaxManager = (WimaxManager) getSystemService("WiMax");
    	// Repeats the disable-and-wait step from CheckWimaxOn immediately before power-on.
    	if (mWimaxManager.isWimaxEnabled()) {
           	 mWimaxManager.setWimaxEnabled(false);
           
           	 while(true) {  
           		try {
   					Thread.sleep(200);
   				} catch (InterruptedException e) {
   					e.printStackTrace();
   				}        		
           		if(mWimaxManager.getWimaxStatus() == 1) {
           			break;
           		}        		
           	} 
         }     
        
    	Log.d(LOG_TAG, "Turn on the wimax modem."); 
    	
		// The power-on result is kept in m_bPoweron so that onPause powers off even if every open
		// attempt below fails.
		m_bPoweron = mWiMAXNative.WiMAXPowerOn();    			 
			
		if(m_bPoweron == true) {
		    
			Log.d(LOG_TAG, "Power on : success!!");
			
			try {
				// A fixed 3.5 s pause after a successful power-on before the first open attempt.
				Thread.sleep(3500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
											
			// onClick calls OpenDevice only while m_bOpenDevice is false, so this guard holds on
			// that path.
			if(m_bOpenDevice == false) {				
				// Up to 60 attempts, with a 200 ms sleep after each failure. If all fail, that is
				// 60 × 200 ms = 12 s of sleeping plus the 3.5 s above, about 15.5 s in total.
				for(int n=0; n<60; n++) {
					m_bOpenDevice = mWiMAXNative.wmxopen();
					if(m_bOpenDevice) break;
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}		          
			} 
		} else {
			// When power-on fails, m_bOpenDevice stays false, so the failure branch below also
			// runs and shows a second toast.
			Log.d(LOG_TAG, "Power on : fail");       		
    		Toast.makeText(CT.this, "Power On >>> fail !!!!!", Toast.LENGTH_SHORT).show();
		}
				
		if(m_bOpenDevice) {
			Log.d(LOG_TAG, "OpenDevice Success!!!");     
			Toast.makeText(CT.this, "OpenDevice >> Success!!!", Toast.LENGTH_SHORT).show();
			
			  //Activate all buttons
	        Button mBT;        
	        // The setter and load-default buttons are enabled only here, after a successful open,
	        // so they cannot be used before the device exists.
	        mBT = (Button) findViewById(R.id.BT_LOAD_DEFAULT);
	        mBT.setEnabled(true);         
	        mBT = (Button) findViewById(R.id.BT_ODB_LOAD_DEFAULT);
	        mBT.setEnabled(true);                 	        
	        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_0);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_0);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_1);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_1);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_FA_INDEX_2);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_FA_BW_2);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_Best_FA_Option);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_MIMO_ON_OFF);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_Diversity_Antenna_ON_OFF);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_MAX_NUM_OF_USED_FA);
	        mBT.setEnabled(true);                     
	        mBT = (Button) findViewById(R.id.BT_SET_AUTH_POLICY_SUPPORT);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_ARQ_SUPPORT);
	        mBT.setEnabled(true); 
	        mBT = (Button) findViewById(R.id.BT_SET_Idle_Mode);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_IDLE_TIMER);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_POWER_CONTROL);
	        mBT.setEnabled(true);
	        mBT = (Button) findViewById(R.id.BT_SET_TX_POWER);
	        mBT.setEnabled(true); 
			
			//Start read message thread				
			Thread thr = new Thread(null,  mTask, "RecvCTMsg");
	        // The thread is started only after m_bOpenDevice is true, since its loop would
	        // otherwise exit at once. It is started before ReadData so that replies are drained.
	        thr.start();                        
	                       
	        //Read CT fields	        
	        ReadData();	        
		} else {
			Log.d(LOG_TAG, "OpenDevice fail!!!");       		
    		Toast.makeText(CT.this, "OpenDevice >> fail!!!", Toast.LENGTH_SHORT).show();
		}    	 
    }
    
    /**
     * Receive loop: while the device is open it checks qCTMsg under the queue's lock and posts
     * doUpdateGUI whenever the queue is non-empty. It may post several times before the UI thread
     * runs one; each run takes at most one packet, and extra runs find the queue empty and do
     * nothing.
     */
    Runnable mTask = new Runnable() {		
		public void run() {
			Log.d(LOG_TAG, "Thread Start >>>>");
			
			// The loop ends when onPause clears m_bOpenDevice, which is what stops this thread.
			while(m_bOpenDevice){				 				
				synchronized(WiMAXNative.qCTMsg) {
	  			    if(!WiMAXNative.qCTMsg.isEmpty()) {
	  			    	 mHandler.post(doUpdateGUI);               
	  			    } 
			    }
			}
			
			Log.d(LOG_TAG, "Thread stop.");	
		}						
	};
	
	/**
	 * Created during field initialisation on the thread that constructs the activity, so runnables
	 * posted from the receive thread run on the UI thread, where views may be changed.
	 */
	protected Handler mHandler = new Handler();
	 
    /**
     * Runs on the UI thread and consumes one reply: it takes the head of qCTMsg and routes it by
     * code to ProcessData or ProcessAck.
     */
    private Runnable doUpdateGUI = new Runnable() {
		public void run() {
  		    if(!WiMAXNative.qCTMsg.isEmpty()) { 	
  		    	// peek reads the head and poll then removes that same head; the packet is kept
  		    	// locally for the dispatch below.
  		    	WiMAXNative.CTMsgPkt msgPkt = WiMAXNative.qCTMsg.peek();
  		    	
  		    	WiMAXNative.qCTMsg.poll();	        			
	        
		  		// Any code other than data or acknowledgement is dropped silently.
		  		if(msgPkt.code == CT_CODE_CT_DATA) {            			  			
		  			ProcessData	(msgPkt);
		  		} else if (msgPkt.code == CT_CODE_CT_ACK) {
		  			ProcessAck(msgPkt);
		  		}                	            		        	    	                
  		    }  	
		}				  
    };
    
    /**
     * Fills the form control for a reply, keyed by group id (gId) and msgId. The ids mirror the
     * ones used in onClick and ReadData. CT_GID_SYS_CFG is ignored.
     */
    private void ProcessData(WiMAXNative.CTMsgPkt msgPkt) {
	    switch(msgPkt.gId) {
	    	case CT_GID_SYS_CFG:
	    		
	    		// System configuration replies are accepted but change nothing on the form.
	    		break;    					
				
			case CT_GID_MAC_CFG:
				if(msgPkt.msgId == CT_MAC_CONFIG_AUTH_POLICY_SPT) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_AUTH_POLICY_SPT] " + msgPkt.data);								
					
					// The adapter is rebuilt from the resource array on every reply, replacing
					// whatever the spinner held before the selection is set.
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.AUTH_POLICY_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_AUTH_POLICY_SUPPORT);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                // getPosition matches the reply text against the array entries, so the modem's
	                // text must equal an entry exactly. If the reply is "1" and the array holds
	                // "0" then "1", position 1 is selected.
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                			  
				} else if(msgPkt.msgId == CT_MAC_CONFIG_IDLE_TIMER) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_IDLE_TIMER] " + msgPkt.data);								
					EditText eTxt = (EditText) findViewById(R.id.ET_IDLE_TIMER);
					// Edit text fields take the reply text verbatim, so a reply of "30" shows as
					// 30 with no formatting.
					eTxt.setText(msgPkt.data);			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_PWRCTRL_ON) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_PWRCTRL_ON] " + msgPkt.data);								
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.COMMON_DATA_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_POWER_CONTROL_ON_OFF);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_TX_POWER) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_TX_POWER] " + msgPkt.data);								
					EditText eTxt = (EditText) findViewById(R.id.ET_TX_POWER);
					eTxt.setText(msgPkt.data);			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_ARQ_SPT) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_ARQ_SPT] " + msgPkt.data);								
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.COMMON_DATA_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_ARQ_SUPPORT);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_SLEEP_IDLE_TRANS) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_SLEEP_IDLE_TRANS] " + msgPkt.data);								
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.SLEEP_IDLE_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_Idle_Mode);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_MIMO_SPT) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_MIMO_SPT] " + msgPkt.data);
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.COMMON_DATA_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_MIMO_ON_OFF);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                
				}  else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_NUM) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_NUM] " + msgPkt.data);							
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.MAX_NUM_USED_FA, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_MAX_NUM_OF_USED_FA);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	 								
				} else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_FREQ_0) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_FREQ_0] " + msgPkt.data);								
					EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_0);
					eTxt.setText(msgPkt.data);			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_BW_0) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_BW_0] " + msgPkt.data);							
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.SA_FA_BW, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_0);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	 								
				}  else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_FREQ_1) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_FREQ_1] " + msgPkt.data);								
					EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_1);
					eTxt.setText(msgPkt.data);			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_BW_1) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_BW_1] " + msgPkt.data);							
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.SA_FA_BW, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_1);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	 								
				}  else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_FREQ_2) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_FREQ_2] " + msgPkt.data);								
					EditText eTxt = (EditText) findViewById(R.id.ET_FA_INDEX_2);
					eTxt.setText(msgPkt.data);			  				
				} else if(msgPkt.msgId == CT_MAC_CONFIG_BEST_FA_BW_2) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_BEST_FA_BW_2] " + msgPkt.data);							
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.SA_FA_BW, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_FA_BW_2);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	 								
				}  else if(msgPkt.msgId == CT_MAC_CONFIG_WIDE_SCAN_ON_OFF) {
					Log.d(LOG_TAG, "[CT_MAC_CONFIG_WIDE_SCAN_ON_OFF] " + msgPkt.data);							
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.COMMON_DATA_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_Best_FA_Option);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	 								
				} else {
					// A MAC-config msgId that no branch matches is only logged; no control
					// changes.
					Log.d(LOG_TAG, "[CT_GID_MAC_CFG] gId :" + msgPkt.msgId  + ", " + msgPkt.data);
				}				
	    		break;    
	    		
	    	case CT_GID_RF_CFG:
				if(msgPkt.msgId == CT_RF_CONFIG_DIVERSITY_ON) {
					Log.d(LOG_TAG, "[CT_RF_CONFIG_DIVERSITY_ON] " + msgPkt.data);	
					
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.COMMON_DATA_LIST, android.R.layout.simple_spinner_item);              	            	            	            
	                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
	                Spinner sp = (Spinner)findViewById(R.id.SP_Diversity_Antenna_ON_OFF);                    
	                sp.setAdapter(adapter);    
	                
	                int pos;
	                pos = adapter.getPosition(msgPkt.data);
	                sp.setSelection(pos);	                			  				
				} else {
					// Only the diversity id is handled in the RF group, matching the single RF
					// setter in onClick.
					Log.d(LOG_TAG, "[CT_GID_RF_CFG] gId :" + msgPkt.msgId  + ", " + msgPkt.data);
				}				
	    		break;
	    		
	    	case CT_GID_SYS_INFO: 
	    		// The MAC address is the only system-info field read and the only one shown; its
	    		// field is filled but never sent.
	    		if(msgPkt.msgId == CT_SYS_INFO_MAC_ADDR) {
					// No setter writes this field.
					Log.d(LOG_TAG, "[CT_SYS_INFO_MAD_ADDR] " + msgPkt.data);						
				    EditText eTxt = (EditText) findViewById(R.id.ET_MAC_ADDRESS);
				    eTxt.setText(msgPkt.data);
				} else {
					Log.d(LOG_TAG, "[CT_GID_SYS_INFO] gId :" + msgPkt.msgId  + ", " + msgPkt.data);
				}	    	    	    		
	    		break;       			    		
	    	
	    	default:
	    		// A group id outside the four handled ones is logged and dropped.
	    		Log.d(LOG_TAG, "Unknown CT gId : " + msgPkt.gId);
	    		break;
	    }
    } 
    
    /**
     * Acknowledgements are routed here but only logged; their content does not affect the form.
     */
    private void ProcessAck(WiMAXNative.CTMsgPkt msgPkt) {    	
    	Log.d(LOG_TAG, "<<<< ProcessAck"); 
    }
    
    /**
     * Queues 17 read requests with empty payloads and returns at once without waiting. Each id has
     * a matching branch in ProcessData, which fills its control once the reply arrives through the
     * receive thread.
     */
    private void ReadData() {
    	//read mac address
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_SYS_INFO, CT_SYS_INFO_MAC_ADDR, "");
    	
    	//read best fa option
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_NUM, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_0, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_0, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_1, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_1, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_FREQ_2, "");
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_BEST_FA_BW_2, "");
    	
    	// Reads the id that feeds SP_Best_FA_Option, not a separate wide-scan control.
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_WIDE_SCAN_ON_OFF, "");
    	
    	//read MIMO spt
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_MIMO_SPT, "");
    	//read diversity on/off
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_RF_CFG, CT_RF_CONFIG_DIVERSITY_ON, "");
    	//read auth
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_AUTH_POLICY_SPT, "");
    	//read arq
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_ARQ_SPT, "");
    	//read sleep idle
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_SLEEP_IDLE_TRANS, "");
    	//read idle timer
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_IDLE_TIMER, "");
    	
    	//read power control on/off
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_PWRCTRL_ON, "");
    	//read tx power
    	mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_MAC_CFG, CT_MAC_CONFIG_TX_POWER, "");
    }
    
    /**
     * Passes the flag straight to SendCTCmd, the same call used for the load-default commands;
     * every caller in this class passes 0.
     */
    private void SendNVRamUpdate(int nResetFlag) { 
    	mWiMAXNative.SendCTCmd(nResetFlag);    	                
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only defers to Activity; the form's values are neither saved nor rebuilt here.
        super.onConfigurationChanged(newConfig);
    }
    
}
