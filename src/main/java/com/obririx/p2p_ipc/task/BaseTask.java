/*
 * Shared base for P2P test tasks. It starts and stops the PPCS native library under one class-wide
 * state and runs network detection. It stress-tests a session by running a writer thread and a
 * reader thread on each channel: the writer sends a patterned byte stream and the reader checks it
 * as it arrives. Every progress line goes through updateLog, which writes to logcat and also posts
 * the text to the Handler given at construction, so worker threads can report to that Handler's
 * thread. ReadWriteTester creates each channel's RWInfo before starting that channel's threads,
 * because both threads record their timing in that entry when they end. A separate group of
 * methods keeps device records as one JSON array in SharedPreferences.
 */
package com.obririx.p2p_ipc.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class BaseTask {
	private String TAG = BaseTask.class.getSimpleName();
	
	public final static int MSG_LOG = 0;
	public final static int MSG_TASK_EXIT = 2;
	public final static int MSG_DID = 3;
	
	/**
	 * Receives every log line as a MSG_LOG message; it must be non-null before updateLog runs, or
	 * the call throws.
	 */
	Handler mHandle = null;
	Context mContext = null;
	
	/**
	 * Class-wide, so all BaseTask instances and threads share one initialization state.
	 * INIT_STRING holds the last string that initialized successfully, including its appended NUL.
	 * While TESTER_RUNNING is true, InitializeP2P refuses to switch to a different init string.
	 */
	static private boolean STATUS_INIT = false;
	static private String INIT_STRING = null;
	static boolean TESTER_RUNNING = false;	
	/**
	 * Picks the read timeout in ThreadRead: 20 when true, 200 when false.
	 */
	public static final boolean ENABLE_STOP_TESTER = false;
	
	/**
	 * Set only by getAPIVersion, so until that has run once getAPIInfo sees 0.0 and falls back to
	 * the version string.
	 */
	private static double VER_NUM = 0.0;
	
	public static String getAPIVersion()
	{
		String ver;
		int tmp;
		int tmp1;
		int tmp2;
		int tmp3;
		tmp = PPCS_APIs.ms_verAPI;
		
		tmp3 = (tmp >> 24) & 0x000000ff;
		tmp2 = (tmp >> 16) & 0x000000ff;
		tmp1 = (tmp >> 8 ) & 0x000000ff;
		tmp  = (tmp      ) & 0x000000ff;
		
		VER_NUM = (double) tmp3 + ((double)tmp2*0.1);
		
		ver = String.format("%d.%d.%d.%d",tmp3, tmp2, tmp1, tmp);
		return ver;
	}
	public static String getAPIInfo()
	{
		// Only versions above 3.5 by the VER_NUM formula, such as 3.6 or 4.0, ask the library for
		// its information string.
		if( VER_NUM > 3.5 )
		{
			return PPCS_APIs.PPCS_GetAPIInformation();
		}
		else
		{
			return getAPIVersion();
		}
	}
	BaseTask(Context context, Handler h)
	{
		mContext = context;
		mHandle = h;
	}

	long getTimes()
	{
		return System.currentTimeMillis();
	}
	
	int InitializeP2P(String initstring)
	{
		int ret = PPCS_APIs.ERROR_PPCS_SUCCESSFUL;
		long t1, t2;
		
		// A null string fails without touching the library or the shared state.
		if( initstring == null )
		{
			return PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED;
		}
		
		Log.d(TAG, "Init P2P API: " + initstring);

		// The library receives the string as NUL-terminated bytes in the platform default charset,
		// and the stored copy keeps the terminator so later comparisons match.
		String initstring_new = initstring + "\0";
		
		if( STATUS_INIT == true )
		{
			// For the same string as the live initialization, this reports success (0) without
			// reinitializing.
			if( INIT_STRING.equals(initstring_new) == true )
			{
				updateLog("P2P API Already Initialize.\n");
				return 0;
			}
			else
			{
				
				// While a tester is running, a different string makes this call fail with
				// NOT_INITIALIZED instead of tearing down the library.
				if( TESTER_RUNNING == true )
				{
					updateLog("Different InitString,  Waiting for other tests to end.\n");
					return PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED;
				}
				
				DeInitializeP2P();
			}
		}
		
		
        // Times the native call. On failure the state is cleared so the next call starts over; on
        // success the new string is remembered.
        t1 = getTimes();
        ret = PPCS_APIs.PPCS_Initialize(initstring_new.getBytes());
        t2 = getTimes();
        
        if( ret != 0 )
        {
        	String str = String.format("PPCS_Initialize failed time:%d ms ret=%d[%s]\n",(t2-t1), ret, getP2PErrorMessage(ret));
        	updateLog(str);
        	STATUS_INIT = false;
        }
        else
        {
        	String str = String.format("PPCS_Initialize done! time: %d ms\n",(t2-t1));
        	updateLog(str);
        	INIT_STRING = initstring_new;
        	STATUS_INIT = true;
        }
		return ret;
	}
	
	public void stopTester()
	{
		
	}
	
	void DeInitializeP2P()
	{
		// When nothing is initialized this does nothing, so InitializeP2P can call it before
		// reinitializing without checking first.
		if( STATUS_INIT == true )
		{
			int ret = PPCS_APIs.PPCS_DeInitialize();
			String str = String.format("PPCS_DeInitialize done! ret=%d\n",ret);
			updateLog(str);
			STATUS_INIT = false;
		}
	}
	
	void NetworkDetect()
	{
		st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();
		
		long t1, t2;
		t1 = getTimes();
		// Each flag below is reported YES only when the library sets it to exactly 1.
		int ret = PPCS_APIs.PPCS_NetworkDetect(NetInfo,0);
		t2 = getTimes();
		if (ret != 0)
		{
        	String str = String.format("PPCS_NetworkDetect failed! ret=%d[%s]\n",ret, getP2PErrorMessage(ret));
        	updateLog(str);
		}
		else
		{
			String NAT;
			String str;
			str = String.format("PPCS_NetworkDetect done! time: %d ms\n",(t2-t1));
			updateLog(str);
			updateLog("------------ NetInfo: ------------\n");
			str = String.format("Internet Reachable        : %s\n", (NetInfo.getbFlagInternet() == 1 ? "YES" : "NO") );
			updateLog(str);
			
			str = String.format("P2P Server IP resolved  : %s\n", (NetInfo.getbFlagHostResolved() == 1 ? "YES" : "NO") );
			updateLog(str);
			
			str = String.format("P2P Server Hello Ack    : %s\n", (NetInfo.getbFlagServerHello() == 1 ? "YES" : "NO") );
			updateLog(str);
			
			// NAT starts as the previous line, so a NAT type outside 0–4 logs the hello-ack line a
			// second time.
			NAT = str;
			switch(NetInfo.getNAT_Type())
			{
			case 0:	
				NAT = "Local NAT Type            : Unknow";
				break;
			case 1:	
				NAT = "Local NAT Type            : IP-Restricted Cone";
				break;
			case 2:	
				NAT = "Local NAT Type             : Port-Restricted Cone";
				break;
			case 3:	
				NAT = "Local NAT Type            : Symmetric";
				break;
			case 4:	
				NAT = "Local NAT Type            : Different Wan IP Detected!!";
				break;
			}
			updateLog(NAT+"\n");
			
			updateLog("My Wan IP : " + NetInfo.getMyWanIP()+"\n");
			updateLog("My Lan IP   : " + NetInfo.getMyLanIP()+"\n");
			
			updateLog("-------------------------------\n");
		}
	}
	 /**
	  * Reads one channel in chunks of at most 16 bytes. It stops when TOTAL_WRITE_SIZE bytes have
	  * arrived, the session fails, or a byte breaks the pattern, and then stores the elapsed time
	  * and byte count in the channel's RWInfo.
	  */
	 public class ThreadRead implements Runnable{
		 private int session;
		 private int channel;
		 
		 ThreadRead(int s, int c)
		 {
			 this.session = s;
			 this.channel = c;
      }
		@Override
        public void run() {
			long t1, t2;
			t1 = getTimes();
			updateLog( String.format("ThreadRead Channel %d running...\n",channel));
			int ret = 0;
			int ReadSize = 16;
			int TotalSize = 0;
			byte[] DATA_Buf = new byte[ReadSize];
			int[] nReadSize = new int[1];
			while(true)
			{
				// nReadSize is in-out: it is set to the buffer size before each call and holds the
				// count actually read afterwards.
				nReadSize[0] = ReadSize;
				ret = PPCS_APIs.PPCS_Read(session, (byte)channel, DATA_Buf, nReadSize, (ENABLE_STOP_TESTER?20:200));
				// A read returning invalid parameter, invalid session handle or no bytes adds nothing to
				// the total.
				if( (ret == PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER)||(ret == PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE)||(nReadSize[0] == 0) )
				{
				}
				else
				{
					TotalSize += nReadSize[0];
				}
				
				// Any negative code other than a timeout ends the thread; a bare timeout with
				// nothing read keeps waiting until the full total has arrived.
				if((ret < 0)&&(ret != PPCS_APIs.ERROR_PPCS_TIME_OUT))
				{
					if(ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT)
					{
						updateLog(String.format("ThreadRead CH=%d, ret=%d, Session Closed TimeOUT!!\n",channel, ret));
					}
					else if(ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE)
					{
						updateLog(String.format("ThreadRead CH=%d, ret=%d, Session Remote Close!!\n",channel, ret));
					}
					updateLog(String.format("PPCS_Read ret=%d, CH=%d, ReadSize=%d byte, TotalSize=%d byte\n",ret,channel, nReadSize[0], TotalSize));
					break;
				}
				else if( (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT)&&(nReadSize[0] == 0) )
				{
					if( TotalSize != TOTAL_WRITE_SIZE )
					{
						continue;
					}
					break;
				}
				else
				{
					// the last byte read must continue the (index % 251) pattern written by ThreadWrite
					int zz = DATA_Buf[nReadSize[0]-1];
					// Bytes 128 to 250 come back negative in Java, so masking with 0xff restores
					// the written value; for example -6 becomes 250.
					if(zz<0)
					{
						zz = zz & 0xff;
					}
					// Only the chunk's last byte is checked, against stream position TotalSize-1.
					// Because 1004 is 4 × 251, each new 1004-byte block restarts at 0 exactly
					// where position mod 251 does; for example position 1004 holds 0 and 1004 %
					// 251 is 0.
					if( (zz) != ((TotalSize-1)%251) )
					{
						updateLog(String.format("@@@@@@@@@@@@@@@ PPCS_Read ret=%d, Channel:%d Error!! ReadSize=%d, TotalSize=%d, zz=%d\n",
								ret,channel,nReadSize[0], TotalSize, zz));
						break;
					}
					else 
					{
						// True when TotalSize mod 1048576 is below 16, just after each MiB
						// boundary, so the channel number is printed about once per MiB as a
						// progress mark.
						if( TotalSize%1048576 == (TotalSize % 16) )
						{
							updateLog(channel+" ");
						}
						if( TotalSize == TOTAL_WRITE_SIZE )
						{
							break;
						}
					}
				}
			}
			t2 = getTimes();
			// Relies on ReadWriteTester having added an RWInfo at index channel before starting
			// this thread.
			RWInfo info = mRWInfoList.get(channel);
			info.readTimes = (t2-t1);
			info.totalRead = TotalSize;
			Log.d(TAG, String.format("Thread Read %d done, totalsize: %d, totaltime: %.2f sec",channel,TotalSize,(double)(t2-t1)/1000.0d));
		}
	}
	 
	/**
	 * Writes the same patterned 1004-byte block again and again. It writes only while the library
	 * reports under 262144 (128 × 2048) bytes still queued and TOTAL_WRITE_SIZE has not been
	 * reached. After that it waits for the queue to empty and records its results.
	 */
	public class ThreadWrite implements Runnable{
		 private int session;
		 private int channel;
		 ThreadWrite(int s, int c)
		 {
			 this.session = s;
			 this.channel = c;
			 
		 }
        @Override
        public void run() {
        	byte[] DATA_Buf = new byte[TEST_WRITE_SIZE];
        	for(int i = 0;i<DATA_Buf.length;i++)
        	{
        		DATA_Buf[i] = (byte) (i%251);
        	}
        	updateLog( String.format("ThreadWrite Channel %d running...\n",channel));
        	long T1,T2;
        	
        	T1 = getTimes();
        	int ret = 0;
        	int[] nWriteSize = new int[1];
        	int TotalSize = 0;
        	while(true)
        	{
        		// nWriteSize receives the bytes still buffered for this channel; a non-zero return
        		// ends the thread.
        		ret = PPCS_APIs.PPCS_Check_Buffer(session, (byte) channel, nWriteSize, null);
        		if( ret != 0 )
        		{
        			updateLog(String.format("PPCS_Check_Buffer CH=%d, ret=%d [%s]\n",channel, ret, getP2PErrorMessage(ret)));
        			break;
        		}
    			
        		if( (nWriteSize[0] < (128*2048)) && ( TotalSize < TOTAL_WRITE_SIZE ) )
        		{
        			ret = PPCS_APIs.PPCS_Write(session, (byte) channel, DATA_Buf, TEST_WRITE_SIZE);
        			// A failed write adds nothing to the total and is logged; the loop then tries
        			// again from the buffer check.
        			if( ret < 0)
        			{
        				
        				if( ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT )
        				{
        					updateLog(String.format("ThreadWrite CH=%d, ret=%d, Session Closed TimeOUT!!\n",channel, ret));
            				continue;
        				}
        				else if( ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE )
        				{
        					updateLog(String.format("ThreadWrite CH=%d, ret=%d, Session Remote Close!!\n",channel, ret));
            				continue;
        				}

    					updateLog(String.format("ThreadWrite CH=%d, ret=%d [%s]\n",channel, ret, getP2PErrorMessage(ret)));
        				continue;
        			}
    				// The return value is the count accepted; with full 1004-byte writes the total
    				// lands exactly on TOTAL_WRITE_SIZE, which is a multiple of 1004.
    				TotalSize += ret;
        		}
        		else
        		{
        			// Reached when the queue is too full or the total has been written. While
        			// bytes remain queued it polls every 2 ms, and it finishes only once the total
        			// is written and the queue reports 0.
        			if( nWriteSize[0] != 0 )
        			{
        				try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
        		    	continue;
        			}
        			Log.d(TAG,"Thread Write done.");
        			break;
        		}
        	}
        	T2 = getTimes();
        	RWInfo info = mRWInfoList.get(channel);
			info.writeTimes = (T2-T1);
			info.totalWrite = TotalSize;
        	Log.d(TAG, String.format("Thread Read %d done, totalsize: %d, totaltime: %.2f sec",channel,TotalSize,(double)(T2-T1)/1000.0d));
        }
    }

	/**
	 * The array has one element, so the loop runs once and stores value % 255 cast to a byte; for
	 * example 300 gives 45.
	 */
	byte[] intToByte(int value)
	{
	    byte[] b = new byte[1];
	    for (int i = b.length - 1; i >= 0; i--){
	        b[i] = (byte) (value%255);
	        value = value/255;
	    }
	    return b;
	}

	void updateLog(String str)
	{
		Log.d(TAG, str);
		// A Handler delivers the message on its own Looper thread, which lets reader and writer
		// threads call this directly.
		Message msg = new Message();
		msg.what = MSG_LOG;
		msg.obj = str;
		mHandle.sendMessage(msg);
	}

	// Compares the first two octets of the two dotted addresses
	boolean checkIsLanIP(String myip, String p2pip)
	{
		String sMyip[];
		String sp2pip[];
		Log.d(TAG, "checkIsLanIP "+ myip + " " + p2pip);
		sMyip = myip.split("\\.");
		sp2pip = p2pip.split("\\.");
		
		Log.d(TAG, "checkIsLanIP "+ sMyip.length + " " + sp2pip.length);
		
		for( int i = 0; i < 2; i++)
		{
			if( sMyip[i].equals(sp2pip[i]) == false )
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * DID_INFO_NAME names both the preferences file and the single key that holds the whole JSON
	 * array.
	 */
	private final String DID_INFO_NAME = "DIDInfo";
	private final String DID_KEY = "did";
	private final String LICENSE_KEY = "api_license";
	private final String CRC_KEY_KEY = "crc_key";
	private final String INIT_STRING_KEY = "init_string";
	private final String WAKEUP_KEY_KEY = "wakeup_key";
	private final String IP1_KEY = "ip1";
	private final String IP2_KEY = "ip2";
	private final String IP3_KEY = "ip3";

	/**
	 * One stored device record. Fields a constructor doesn't set stay null, and after a save and
	 * reload they come back as empty strings.
	 */
	public static class DIDInfo {
		String did; //检测DID
		String license;
		String crcKey; //crc key
		String initString;
		String wakeupKey;
		String ip1, ip2, ip3; //ip 地址

		DIDInfo(String did, String initString) {
			this.did = did;
			this.initString = initString;
		}

		DIDInfo(String did, String license, String crcKey, String initString) {
			this.did = did;
			this.license = license;
			this.crcKey = crcKey;
			this.initString = initString;
		}

		DIDInfo(String did,
				String initString, String wakeupKey, String ip1, String ip2, String ip3) {
			this.did = did;
			this.initString = initString;
			this.wakeupKey = wakeupKey;
			this.ip1 = ip1;
			this.ip2 = ip2;
			this.ip3 = ip3;
		}

		DIDInfo(String did, String license, String crcKey, String initString,
				String wakeupKey, String ip1, String ip2, String ip3) {
			this.did = did;
			this.license = license;
			this.crcKey = crcKey;
			this.initString = initString;
			this.wakeupKey = wakeupKey;
			this.ip1 = ip1;
			this.ip2 = ip2;
			this.ip3 = ip3;
		}

		public String getDid() {
			return did;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public String getLicense() {
			return license;
		}

		void setLicense(String license) {
			this.license = license;
		}

		public String getCrckey() {
			return crcKey;
		}

		void setCrckey(String crcKey) {
			this.crcKey = crcKey;
		}

		public String getInitString() {
			return initString;
		}

		void setInitString(String initString) {
			this.initString = initString;
		}

		public String getWakeupKey() {
			return wakeupKey;
		}

		void setWakeupKey(String wakeupKey) {
			this.wakeupKey = wakeupKey;
		}

		public String getIp1() {
			return ip1;
		}

		void setIp1(String ip1) {
			this.ip1 = ip1;
		}

		public String getIp2() {
			return ip2;
		}

		void setIp2(String ip2) {
			this.ip2 = ip2;
		}

		public String getIp3() {
			return ip3;
		}

		void setIp3(String ip3) {
			this.ip3 = ip3;
		}

	}

	/**
	 * Returns null, not an empty array, when no history is stored.
	 */
	public String[] getDIDList() {
		List<DIDInfo> data = getHistoryDIDInfo();
		String[] dids = new String[data.size()];
		if(data.isEmpty()) {
			return null;
		} else {
			for(int i=0;i<dids.length;i++) {
				dids[i] = data.get(i).getDid();
			}
		}
		return dids;
	}

	/**
	 * An empty or missing store yields an empty list; a malformed array keeps the records parsed
	 * before the error.
	 */
	public List<DIDInfo> getHistoryDIDInfo() {
		Log.d(TAG,"getHistoryDIDInfo...");
		String history = readHistoryData();
		List<DIDInfo> data = new ArrayList<>();
		if(history != null && !history.equals("")) {
			try {

				JSONArray dataJson = new JSONArray(history);
				Log.d(TAG,"getHistoryDIDInfo JSONArray(" + dataJson.length() + ")");
				for(int i=0;i<dataJson.length();i++) {
					DIDInfo info = getDIDInfo(dataJson.getJSONObject(i));
					data.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG,"getHistoryDIDInfo: data size = " + data.size());
			return data;
		} else {
			return data;
		}
	}

	/**
	 * Replaces the whole stored history with this list; if a record fails to convert, the records
	 * added before it are still saved.
	 */
	public void saveHistoryDIDInfo(List<DIDInfo> data) {
		Log.d(TAG,"saveHistoryDIDInfo size: " + data.size());
		JSONArray dataJson = new JSONArray();
		try {
			for(DIDInfo info : data) {
				dataJson.put(getJsonObject(info));
			}
		} catch (JSONException e) {
			Log.e(TAG,"error: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		saveHistoryData(dataJson.toString());
	}

	/**
	 * JSONObject.put with a null value removes the key, so null fields are left out of the saved
	 * record.
	 */
	private JSONObject getJsonObject(DIDInfo info) throws JSONException {
		Log.d(TAG,"getJsonObject list size: " + info.toString());
		JSONObject json = new JSONObject();
		json.put(DID_KEY,info.getDid());
		json.put(LICENSE_KEY,info.getLicense());
		json.put(CRC_KEY_KEY,info.getCrckey());
		json.put(INIT_STRING_KEY,info.getInitString());
		json.put(WAKEUP_KEY_KEY,info.getWakeupKey());
		json.put(IP1_KEY,info.getIp1());
		json.put(IP2_KEY,info.getIp2());
		json.put(IP3_KEY,info.getIp3());

		return json;
	}

	/**
	 * optString returns "" for absent keys, so every field of the rebuilt record is non-null.
	 */
	private DIDInfo getDIDInfo(JSONObject json) {
		Log.d(TAG,"getDIDInfo json fields: " + json.length());
		String did = json.optString(DID_KEY);
		String license = json.optString(LICENSE_KEY);
		String crcKey = json.optString(CRC_KEY_KEY);
		String initString = json.optString(INIT_STRING_KEY);
		String wakeUpKey = json.optString(WAKEUP_KEY_KEY);
		String ip1 = json.optString(IP1_KEY);
		String ip2 = json.optString(IP2_KEY);
		String ip3 = json.optString(IP3_KEY);
		DIDInfo info = new DIDInfo(did,license,crcKey,initString,wakeUpKey,ip1,ip2,ip3);
		Log.d(TAG,"getDIDInfo:" + info.toString());
		return info;
	}

	private String readHistoryData() {
		Log.d(TAG,"readHistoryData");
		// MODE_PRIVATE keeps the file to this app, and missing data reads as "".
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(DID_INFO_NAME,Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(DID_INFO_NAME,"");
		Log.d(TAG,"readHistoryData get data length: " + (value == null ? 0 : value.length()));
		return value;
	}

	@SuppressLint("ApplySharedPref")
	private void saveHistoryData(String data) {
		Log.d(TAG,"saveHistoryData length: " + (data == null ? 0 : data.length()));
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(DID_INFO_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(DID_INFO_NAME,data);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	/**
	 * For each channel from 0 to nub-1 it adds an RWInfo and starts a writer and a reader on the
	 * same session and channel, pausing 20 ms between channels. After joining all threads it
	 * reports totals, times and speeds per channel.
	 */
	void ReadWriteTester(int session, int nub)
	{
		Log.d(TAG,"ReadWriteTester running...");
		
		List<Thread> workers_write = new ArrayList<Thread>();
		List<Thread> workers_read = new ArrayList<Thread>();
		try {
			
			for(int i = 0; i < nub; i++)
			{
				mRWInfoList.add(new RWInfo());
				Log.d(TAG, "create write thread "+ i + "...\n");
				Thread th1 = new Thread(new ThreadWrite(session, i));
				th1.start();
				workers_write.add(th1);
	    		
				Log.d(TAG, "create read thread "+ i + "...\n");
				Thread th2 = new Thread(new ThreadRead(session, i));
				th2.start();
				workers_read.add(th2);
				Thread.sleep(20);
			}
			
			for(int i = 0; i < nub; i++)
			{
				// join also makes the RWInfo values written by the workers visible to this thread.
				workers_write.get(i).join();
				workers_read.get(i).join();
			}
			updateLog("\n");
			for(int i = 0; i < nub; i++)
			{
				RWInfo info = mRWInfoList.get(i);
				if( info == null)
				{
					continue;
				}
				// Speed is bytes per millisecond, shown as KBytes/Sec, and above 1024 it is
				// divided again into MBytes/Sec. For example, 113,090,560 bytes in 10,000 ms is
				// about 11309, logged as 11.04 MBytes/Sec. Zero bytes gives 0 instead of dividing.
				double r_speed = (info.totalRead==0)?0.0d:((double)info.totalRead/((double)info.readTimes*1.0d));
				// Read results go only to logcat; the write results below also reach the Handler.
				Log.d(TAG, "ThreadRead  done.");
				Log.d(TAG, String.format("Channel %d TotalSize: %d Byte(%.2f MByte), Time:%.2f sec, ", 
						i, info.totalRead, (double)info.totalRead/(1024.0d*1024.0d), (double)info.readTimes/1000.0d));
				
				if( r_speed > 1024.0d )
				{
					Log.d(TAG, String.format("%.2f MBytes/Sec.\n",r_speed/1024.0d));
				}
				else
				{
					Log.d(TAG, String.format("%.2f KBytes/Sec.\n",r_speed));
				}
				
				double w_speed = (info.totalWrite==0)?0.0d:((double)info.totalWrite/((double)info.writeTimes*1.0d));
				updateLog( "ThreadWrite done.\n");
				updateLog( String.format("Channel %d TotalSize: %d Byte(%.2f MByte), Time:%.2f sec, ", 
						i, info.totalWrite, (double)info.totalWrite/(1024.0d*1024.0d), (double)info.writeTimes/1000.0d));
				
				if( w_speed > 1024.0d )
				{
					updateLog(  String.format("%.2f MBytes/Sec.\n",w_speed/1024.0d));
				}
				else
				{
					updateLog(  String.format("%.2f KBytes/Sec.\n",w_speed));
				}
			}
			
		} catch (InterruptedException e) {
			// An interrupt during the sleeps or joins skips the remaining joins and the report.
			e.printStackTrace();
		}
		
	}
	/**
	 * One entry per channel, indexed by channel number and filled in by the worker threads.
	 */
	private List<RWInfo> mRWInfoList = new ArrayList<RWInfo>();
	public static class RWInfo {
		long readTimes;
		long writeTimes;
		int totalRead;
		int totalWrite;
	}
	/**
	 * 1004 is a multiple of 251, which keeps the byte pattern continuous across blocks.
	 */
	private int TEST_WRITE_SIZE = 1000+2+2;
	/**
	 * 1004 × 110 × 1024 gives 113,090,560 bytes per channel, well within int range.
	 */
	private int TOTAL_WRITE_SIZE = TEST_WRITE_SIZE * 110 *1024;
	/**
	 * Maps a library result code to its constant's name for log lines; any code not listed gets a
	 * generic message.
	 */
	String getP2PErrorMessage(int code)
	{
		switch(code)
		{
			case PPCS_APIs.ERROR_PPCS_SUCCESSFUL:
					return "ERROR_PPCS_SUCCESSFUL";
			case PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED:
					return "ERROR_PPCS_NOT_INITIALIZED";
			case PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED:
					return "ERROR_PPCS_ALREADY_INITIALIZED";
			case PPCS_APIs.ERROR_PPCS_TIME_OUT:
					return "ERROR_PPCS_TIME_OUT";
			case PPCS_APIs.ERROR_PPCS_INVALID_ID:
					return "ERROR_PPCS_INVALID_ID";
			case PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER:
					return "ERROR_PPCS_INVALID_PARAMETER";
			case PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE:
					return "ERROR_PPCS_DEVICE_NOT_ONLINE";
			case PPCS_APIs.ERROR_PPCS_FAIL_TO_RESOLVE_NAME:
					return "ERROR_PPCS_FAIL_TO_RESOLVE_NAME";
			case PPCS_APIs.ERROR_PPCS_INVALID_PREFIX:
					return "ERROR_PPCS_INVALID_PREFIX";
			case PPCS_APIs.ERROR_PPCS_ID_OUT_OF_DATE:
					return "ERROR_PPCS_ID_OUT_OF_DATE";
			case PPCS_APIs.ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE:
					return "ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE";
			case PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE:
					return "ERROR_PPCS_INVALID_SESSION_HANDLE";
			case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE:
					return "ERROR_PPCS_SESSION_CLOSED_REMOTE";
			case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT:
					return "ERROR_PPCS_SESSION_CLOSED_TIMEOUT";
			case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_CALLED:
					return "ERROR_PPCS_SESSION_CLOSED_CALLED";
			case PPCS_APIs.ERROR_PPCS_REMOTE_SITE_BUFFER_FULL:
					return "ERROR_PPCS_REMOTE_SITE_BUFFER_FULL";
			case PPCS_APIs.ERROR_PPCS_USER_LISTEN_BREAK:
					return "ERROR_PPCS_USER_LISTEN_BREAK";
			case PPCS_APIs.ERROR_PPCS_MAX_SESSION:
					return "ERROR_PPCS_MAX_SESSION";
			case PPCS_APIs.ERROR_PPCS_UDP_PORT_BIND_FAILED:
					return "ERROR_PPCS_UDP_PORT_BIND_FAILED";
			case PPCS_APIs.ERROR_PPCS_USER_CONNECT_BREAK:
					return "ERROR_PPCS_USER_CONNECT_BREAK";
			case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY:
					return "ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY";
			case PPCS_APIs.ERROR_PPCS_INVALID_APILICENSE:
					return "ERROR_PPCS_INVALID_APILICENSE";
			case PPCS_APIs.ERROR_PPCS_FAIL_TO_CREATE_THREAD:
					return "ERROR_PPCS_FAIL_TO_CREATE_THREAD";
			case PPCS_APIs.ERROR_PPCS_INVALID_DSK:
				return "ERROR_PPCS_INVALID_DSK";
		}
		return"Unknow, something is wrong!";
	}
	
    /**
     * Channel numbers: CH_CMD has the same value as P2P_CMDCHANNEL, and CH_DATA the same as
     * P2P_LV_STREAM_CHANNEL.
     */
    byte CH_CMD = 0x00; // P2P command channel 
    byte CH_DATA = 0x01; // P2P data channel 
    byte MAX_P2P_CONNECT = 0x08;  
    
    byte P2P_CMDCHANNEL = 0x00;
    byte P2P_LV_STREAM_CHANNEL = 0x01 ;        // live stream channel
    byte P2P_NOTICE_CHANNEL = 0x02;             // channel for notice
    byte P2P_TALKCHANNEL = 0x03;                // realtime dual talk channel
    byte P2P_PLAYBACK = 0x04 ;                   // playback channel
    byte P2P_ALARMCHANNEL = 0x05;
    byte P2P_DOWNLOAD = 0x06 ;                   // channel for DownLoadServer
}
