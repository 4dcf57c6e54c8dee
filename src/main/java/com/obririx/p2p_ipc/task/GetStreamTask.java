/*
 * Opens a peer-to-peer session to a camera by device ID, logs in, syncs its clock, asks for a live
 * stream, and pushes the received frames into two static queues, one for audio and one for video.
 * Work runs on a background thread started by startGetStreamTester. Its run method initializes the
 * P2P library, connects with limited retries, then calls loginCheck, timeCheck and controlerStream
 * in that order, each needing the one before to return 0. Only then does it call readStreamData.
 * Teardown always sends a stream-close command when a session exists, closes the session, clears
 * the queues and tells the handler the task has exited.
 */
package com.obririx.p2p_ipc.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obririx.p2p_ipc.bean.E_NET_CMD_TYPE;
import com.obririx.p2p_ipc.bean.E_NET_FRAME_TYPE;
import com.obririx.p2p_ipc.bean.E_NET_STREAM_TYPE;
import com.obririx.p2p_ipc.bean.T_NET_CMD_MSG;
import com.obririx.p2p_ipc.bean.T_NET_FRAME_HEADER;
import com.obririx.p2p_ipc.bean.T_NET_FRAME_HEADER_AUDIO;
import com.obririx.p2p_ipc.bean.T_NET_FRAME_HEADER_VIDEO;
import com.obririx.p2p_ipc.bean.T_NET_LOGIN;
import com.obririx.p2p_ipc.bean.T_NET_STREAM_TYPE;
import com.obririx.p2p_ipc.bean.T_NET_UTC_TIME_ZONE;
import com.obririx.p2p_ipc.bean.T_REQ_MSG;
import com.obririx.cloud.utils.HexUtil;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("DefaultLocale")
public class GetStreamTask extends BaseTask {
    /**
     * Video payloads go into mCache and audio payloads into mAudioCache. Both queues are static
     * and concurrent, so code outside this instance can drain them while the reader thread adds to
     * them. stopTask empties both.
     */
    public static ConcurrentLinkedQueue<byte[]> mCache = new ConcurrentLinkedQueue<>();
    public static ConcurrentLinkedQueue<byte[]> mAudioCache = new ConcurrentLinkedQueue<>();
    private String TAG = "ReadWriteTask";
    /**
     * True only while PPCS_Connect is blocking, so stopGetStream knows a PPCS_Connect_Break call
     * can still interrupt it.
     */
    private boolean isConnect = false;
    /**
     * Volatile because stopGetStream clears it from another thread to end the frame loop in
     * readStreamData; the loop sees the change only after the current frame's reads return.
     */
    private volatile boolean isReadWriteData = false;
    /**
     * -99 marks "no session". Every use checks mSessionHandle >= 0, and any negative value,
     * including a PPCS error code returned by PPCS_Connect, fails that check.
     */
    private int mSessionHandle = -99;
    /**
     * Credentials copied into the T_NET_LOGIN body by loginCheck.
     */
    private String username = "testuser";
    private String password = "PASSWORD_PLACEHOLDER";

    public GetStreamTask(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Returns at once; the whole connect, login and stream sequence runs on a new thread, and
     * progress is reported only through updateLog and the handler's MSG_TASK_EXIT message.
     */
    public void startGetStreamTester(String didString, String initString) {
        Thread thread = new Thread(new GetStreamThread(didString, initString));
        thread.start();
    }

    /**
     * Every stored entry whose DID matches gets the new init string; if none matches, one new
     * entry is appended. The list is saved in both cases, so calling this twice with the same DID
     * leaves one entry, not two.
     */
    private void updateHistoryList(String didString, String initString) {
        Log.d(TAG, String.format("updateDIDHistoryList(DID: %s, InitString: %s)..", didString, initString));
        List<DIDInfo> histList = getHistoryDIDInfo();
        boolean isSame = false;
        for (int j = 0; j < histList.size(); j++) {
            DIDInfo info = histList.get(j);
            if (info.getDid().equals(didString)) {
                info.setInitString(initString);
                histList.set(j, info);
                isSame = true;
            }
        }
        if (!isSame) {
            histList.add(new DIDInfo(didString, initString));
        }
        saveHistoryDIDInfo(histList);
        Log.d(TAG, "updateDIDHistoryList done, exit size: " + histList.size());
    }


    /**
     * Each command is sent as two writes on CH_CMD: a T_NET_CMD_MSG header giving type and body
     * length, then the body itself. Any negative write result is returned at once. Otherwise the
     * result comes from readREQmsg, so 0 means the device accepted the login and any other value
     * is either a PPCS error or the device's reply code.
     */
    private int loginCheck() {
        T_NET_LOGIN msgLogin = new T_NET_LOGIN();
        msgLogin.setUser(username);
        msgLogin.setPasswd(password);
        T_NET_CMD_MSG cmd = new T_NET_CMD_MSG();
        cmd.setStartcode(T_NET_CMD_MSG.JH_NET_CMD_START_CODE);
        cmd.setType(E_NET_CMD_TYPE.CMD_LOGIN);
        cmd.setLen(64);
        cmd.setVersion(T_NET_CMD_MSG.JH_NET_VERSION);
        byte[] byData = cmd.toByteArray();
        Log.w("test123", "T_NET_CMD_MSG " + HexUtil.bytesToHexString(byData));
        int ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, byData, byData.length);
        if (ret < 0) {
            Log.d(TAG, String.format("PPCS_Write: Session=%d,CH=%d,SendSize=%d,Data:[%d],ret=%d [%s]",
                    mSessionHandle, CH_CMD, byData.length, byData[0], ret, getP2PErrorMessage(ret)));
            return ret;
        } else {
            Log.d(TAG, String.format("PPCS_Write: T_NET_CMD_MSG ret=%d,Session=%d,CH=%d,SendSize=%d => [%d]",
                    ret, mSessionHandle, CH_CMD, byData.length, byData[0]));
            // The body is written only after the header write succeeds, so the device never gets a
            // login body without its header.
            byData = msgLogin.toByteArray();
            ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, byData, byData.length);
            if (ret < 0) {
                return ret;
            } else {
                ret = readREQmsg();
                return ret;
            }
        }

    }

    /**
     * Same header-then-body pattern as loginCheck. The body carries the phone's current time in
     * whole seconds since the epoch and a fixed zone offset, and the result is the device reply
     * read by readREQmsg.
     */
    private int timeCheck() {
        // T_NET_UTC_TIME_ZONE
        T_NET_UTC_TIME_ZONE msgTimeZone = new T_NET_UTC_TIME_ZONE();
        msgTimeZone.setUtc_offset(System.currentTimeMillis() / 1000);
        msgTimeZone.setZone_offset(28800);
        T_NET_CMD_MSG cmd = new T_NET_CMD_MSG();
        cmd.setStartcode(T_NET_CMD_MSG.JH_NET_CMD_START_CODE);
        cmd.setType(E_NET_CMD_TYPE.CMD_ADJUST_TIME);
        cmd.setLen(12);
        cmd.setVersion(T_NET_CMD_MSG.JH_NET_VERSION);
        byte[] buf = cmd.toByteArray();
        int ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, buf, buf.length);
        if (ret < 0) {
            Log.d(TAG, String.format("PPCS_Write: Session=%d,CH=%d,SendSize=%d,Data:[%d],ret=%d [%s]",
                    mSessionHandle, CH_CMD, buf.length, buf[0], ret, getP2PErrorMessage(ret)));
            return ret;
        }
        buf = msgTimeZone.toByteArray();
        ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, buf, buf.length);
        if (ret < 0) {
            return ret;
        } else {
            ret = readREQmsg();
            return ret;
        }

    }

    /**
     * Sends a stream command of the given type for the given stream. run uses it both to open the
     * live stream before reading and to close it during teardown. The header declares a 4-byte
     * body, and the result follows the same rules as loginCheck.
     */
    private int controlerStream(int type, int streamType) {
        T_NET_STREAM_TYPE msgStreamType = new T_NET_STREAM_TYPE();
        msgStreamType.setStream_type(streamType);
        T_NET_CMD_MSG cmd = new T_NET_CMD_MSG();
        cmd.setStartcode(T_NET_CMD_MSG.JH_NET_CMD_START_CODE);
        cmd.setType(type);
        cmd.setLen(4);
        cmd.setVersion(T_NET_CMD_MSG.JH_NET_VERSION);
        byte[] buf = cmd.toByteArray();
        int ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, buf, buf.length);
        if (ret < 0) {
            Log.d(TAG, String.format("PPCS_Write: Session=%d,CH=%d,SendSize=%d,Data:[%d],ret=%d [%s]",
                    mSessionHandle, CH_CMD, buf.length, buf[0], ret, getP2PErrorMessage(ret)));
            return ret;
        }
        buf = msgStreamType.toByteArray();
        ret = PPCS_APIs.PPCS_Write(mSessionHandle, CH_CMD, buf, buf.length);
        if (ret < 0) {
            Log.d(TAG, String.format("PPCS_Write: Session=%d,CH=%d,SendSize=%d,Data:[%d],ret=%d [%s]",
                    mSessionHandle, CH_CMD, buf.length, buf[0], ret, getP2PErrorMessage(ret)));
            return ret;
        } else {
            ret = readREQmsg();
            return ret;
        }
    }


    /**
     * Reads at most 20 bytes from CH_CMD and waits up to 1000 for a reply. A negative PPCS error
     * is returned unchanged. Otherwise the buffer is parsed as T_REQ_MSG and its ret field is
     * returned, so callers cannot tell a device error from a transport error except by value.
     */
    private int readREQmsg() {
        byte[] buff = new byte[20];
        int[] length = new int[1];
        length[0] = buff.length;
        int ret = PPCS_APIs.PPCS_Read(mSessionHandle, CH_CMD, buff, length, 1000);
        if (ret < 0) {
            return ret;
        }
        T_REQ_MSG msg = new T_REQ_MSG();
        msg.getFromByte(buff);
        Log.w("test123", "T_REQ_MSG " + msg.getRet());
        return msg.getRet();
    }


    /**
     * Each pass of the outer loop reads one frame in three PPCS_Read calls on CH_DATA, each
     * filling exactly hLen bytes. The loop ends when isReadWriteData is cleared, when a read fails
     * with anything but a timeout, or when an exception occurs. readSize adds up every byte
     * received over the whole call, not per frame.
     */
    private void readStreamData(int sessionHandle) {
        int readSize = 0;
        try {
            isReadWriteData = true;
            long start_time = getTimes();
            while (isReadWriteData) {
                // each frame is read in three steps: common header, audio/video header, payload
                int hLen = 12;
                int ret = 0;
                T_NET_FRAME_HEADER fheaderPackage = new T_NET_FRAME_HEADER();
                // type is the step counter: 0 is the common header, 1 is the audio or video
                // header, 2 is the payload.
                int type = 0;
                do {
                    int[] readLen = new int[1];
                    // A new array each step matters because the payload array itself goes into a
                    // queue; reusing one buffer would overwrite frames still waiting there.
                    byte[] fheader = new byte[hLen];
                    readLen[0] = fheader.length;
                    ret = PPCS_APIs.PPCS_Read(sessionHandle, CH_DATA, fheader, readLen, -1);
                    // Bytes are parsed only when the session and parameters are valid and data
                    // actually arrived. If a step gets no bytes, type still advances, so the next
                    // step reuses the previous hLen without parsing.
                    if (ret != PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER && ret != PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE) {
                        if (readLen[0] > 0) {
                            readSize += readLen[0];
                            if (type == 0) {
                                fheaderPackage.getFromByte(fheader);
                                if (fheaderPackage.getFrame_type() == E_NET_FRAME_TYPE.NET_FRAME_TYPE_A) {
                                    hLen = 10 + 10;
                                } else if (fheaderPackage.getFrame_type() == E_NET_FRAME_TYPE.NET_FRAME_TYPE_I || fheaderPackage.getFrame_type() == E_NET_FRAME_TYPE.NET_FRAME_TYPE_P) {
                                    hLen = 10 + 18;
                                }
                            } else if (type == 1) {
                                if (fheaderPackage.getFrame_type() == E_NET_FRAME_TYPE.NET_FRAME_TYPE_A) {
                                    T_NET_FRAME_HEADER_AUDIO fheaderAudio = new T_NET_FRAME_HEADER_AUDIO();
                                    fheaderAudio.getFromByte(fheader);
                                    // The payload length comes straight from the header, so a
                                    // frame_size of 1200 makes the next read allocate and fill
                                    // 1200 bytes.
                                    hLen = fheaderAudio.getFrame_size();
                                } else {
                                    T_NET_FRAME_HEADER_VIDEO fheaderPackageVideo = new T_NET_FRAME_HEADER_VIDEO();
                                    fheaderPackageVideo.getFromByte(fheader);
                                    hLen = fheaderPackageVideo.getFrame_size();
                                }
                            } else if (type == 2) {
                                if (fheaderPackage.getFrame_type() == E_NET_FRAME_TYPE.NET_FRAME_TYPE_A) {
                                    // Audio frames go to mAudioCache; I, P and any other frame
                                    // type go to mCache.
                                    mAudioCache.add(fheader);
                                } else {
                                    mCache.add(fheader);
                                }
                            }
                        }
                    }
                    // Timeouts are tolerated and do not end the frame. Any other negative result
                    // logs a reason and leaves the three-step loop early, and the check after the
                    // summary then ends the outer loop too.
                    if (ret < 0 && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                        if (ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT) {
                            Log.d(TAG, "Session Close TimeOut!!");
                        } else if (ret == PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE) {
                            Log.d(TAG, "Session Remote Close!!");
                        } else {
                            Log.d(TAG, String.format("PPCS_Read failed ret=%d[%s]", ret, getP2PErrorMessage(ret)));
                        }
                        break;
                    }
                    if (ret != PPCS_APIs.ERROR_PPCS_TIME_OUT || readLen[0] != 0) {
                        // A dot is logged only when the running total is an exact multiple of
                        // 0x100000. With 12, 28 and 1000 bytes read, readSize goes 12, 40, 1040,
                        // and no dot appears.
                        if (readSize % 0x100000 == 0) {
                            updateLog(". ");
                        }
                    }
                    type++;
                } while (type < 3);

                // The summary is recomputed after every frame, from the start of readStreamData.
                // ts is divided by 1000 to print seconds, so getTimes is treated as milliseconds,
                // and dspeed is bytes per tick of getTimes.
                long finish_time = getTimes();
                long ts = finish_time - start_time;
                double dspeed = 1.0 * readSize / ts;
                double dMSize = readSize / 1048576.0;
                double dTime = ts / 1000.0;
                updateLog(String.format("\nFile Transfer done!! ReadSize=%d Byte(%.2f MByte), Time:%.3f sec",
                        readSize, dMSize, dTime));
                if (dspeed > 1024) {
                    updateLog(String.format("(%.2f MByte/sec)\n", dspeed / 1024));
                } else {
                    updateLog(String.format("(%.2f KByte/sec)\n", dspeed));
                }
                if (ret < 0 && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                    break;
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here on every exit path, normal or exception, so stopTask later sees the reader
        // as stopped.
        isReadWriteData = false;
        Log.d(TAG, "fileTransferTest exit ...");
    }


    /**
     * Can be called from any thread. It interrupts a connect still in progress and tells the frame
     * loop to stop. It does not close the session itself; run closes the session after
     * readStreamData returns.
     */
    public void stopGetStream() {
        if (isConnect) {
            isConnect = false;
            PPCS_APIs.PPCS_Connect_Break();
            updateLog("Call PPCS_Connect_Break()..");
            Log.d(TAG, "Call PPCS_Connect_Break()..");
        }
        if (isReadWriteData) {
            isReadWriteData = false;
        }
    }
    /**
     * Called at the end of run. It breaks an open connect and closes the session only if the
     * matching flag is still set, and it always empties both frame queues so no stale frames
     * remain.
     */
    private void stopTask() {
        Log.d(TAG, "stopTask");
        if (isConnect) {
            isConnect = false;
            PPCS_APIs.PPCS_Connect_Break();
            updateLog("Call PPCS_Connect_Break()..");
            Log.d(TAG, "Call PPCS_Connect_Break()..");
        }
        if (isReadWriteData) {
            isReadWriteData = false;
            PPCS_APIs.PPCS_Close(mSessionHandle);
            updateLog("Call PPCS_Close: " + mSessionHandle + "\n");
            Log.d(TAG, "Call PPCS_Close: " + mSessionHandle + "\n");
        }
        if (mCache != null) {
            mCache.clear();
        }
        if (mAudioCache != null) {
            mAudioCache.clear();
        }
        Log.d(TAG, "stopTask done.");
    }

    /**
     * Worker that runs the whole session for one device ID and init string, from library setup
     * through teardown.
     */
    @SuppressLint("SimpleDateFormat")
    public class GetStreamThread implements Runnable {
        String deviceID;
        String initString;

        GetStreamThread(String deviceID, String initString) {
            this.deviceID = deviceID;
            this.initString = initString;
        }

        @Override
        public void run() {
            Log.d(TAG, "readWriteThread start...");
            // TESTER_RUNNING is set before init and cleared on both exit paths, including the
            // early return when init fails.
            TESTER_RUNNING = true;
            // If init returns anything but 0, the thread exits at once without connecting, still
            // sending MSG_TASK_EXIT so the handler knows the task ended.
            int ret = InitializeP2P(initString);
            if (ret != 0) {
                TESTER_RUNNING = false;
                mHandle.sendEmptyMessage(MSG_TASK_EXIT);
                Log.d(TAG, "readWriteThread exit...");
                return;
            }
            NetworkDetect();
            updateHistoryList(deviceID, initString);
            updateLog(String.format("PPCS_Connect(%s, 0x7E, 0)...\n", deviceID));
            // At most three connect attempts, and only a timeout leads to another try. Example:
            // two timeouts and then a valid handle take three passes; any other error stops after
            // one.
            int retry = 0;
            while (retry < 3) {
                // isConnect brackets only the blocking PPCS_Connect call, which lets stopGetStream
                // break it.
                isConnect = true;
                mSessionHandle = PPCS_APIs.PPCS_Connect(deviceID, (byte) 0x7E, 0);
                isConnect = false;
                if (mSessionHandle >= 0) {
                    st_PPCS_Session SInfo = new st_PPCS_Session();
                    ret = PPCS_APIs.PPCS_Check(mSessionHandle, SInfo);
                    // A session that fails PPCS_Check is closed and reset to -99, and the loop
                    // still breaks, so later steps see no session and nothing is retried.
                    if (ret != 0) {
                        updateLog(String.format("-%02d-Session=%d,RemoteAddr=Unknown(PPCS_Check:%d)\n", retry, mSessionHandle, ret));
                        PPCS_APIs.PPCS_Close(mSessionHandle);
                        updateLog(String.format("** PPCS_Close(%d) **\n", mSessionHandle));
                        mSessionHandle = -99;
                    } else {
                        String net_type = "RLY";
                        // Mode 0 is reported as LAN when checkIsLanIP accepts the local and remote
                        // addresses and as P2P otherwise; any other mode is reported as RLY.
                        if (SInfo.getMode() == 0) {
                            if (checkIsLanIP(SInfo.getMyLocalIP(), SInfo.getRemoteIP())) {
                                net_type = "LAN";
                            } else {
                                net_type = "P2P";
                            }
                        }
                        updateLog(String.format("----------- Session info: %s -----------\n", mSessionHandle));
                        updateLog(String.format("Socket: %d\n", SInfo.getSkt()));
                        updateLog(String.format("Remote Addr: %s:%d\n", SInfo.getRemoteIP(), SInfo.getRemotePort()));
                        updateLog(String.format("My Lan Addr: %s:%d\n", SInfo.getMyLocalIP(), SInfo.getMyLocalPort()));
                        updateLog(String.format("My Wan Addr: %s:%d\n", SInfo.getMyWanIP(), SInfo.getMyWanPort()));
                        updateLog(String.format("Connection time: %d second before\n", SInfo.getConnectTime()));
                        updateLog(String.format("DID: %s\n", SInfo.getDID()));
                        updateLog(String.format("I am %s\n", SInfo.getCorD() == 0 ? "Client" : "Device"));
                        updateLog(String.format("Connection mode: %s\n", net_type));
                        updateLog("---------- End of Session info ----------\n");
                    }
                    break;
                } else {
                    updateLog(String.format("%02d - Connect failed ret=%d[%s]\n", retry, mSessionHandle, getP2PErrorMessage(mSessionHandle)));
                    if (mSessionHandle != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                        break;
                    }
                }
                retry++;
            }
            // Short-circuit order means login runs only with a valid handle, time sync only after
            // login returns 0, and stream open only after time sync returns 0.
            if (mSessionHandle >= 0 && loginCheck() == 0) {
                if (timeCheck() == 0) {
                    if (controlerStream(E_NET_CMD_TYPE.CMD_LV_OPEN, E_NET_STREAM_TYPE.STREAM_LV_FIRST) == 0) {
                        readStreamData(mSessionHandle);
                    }
                }
            }
            // The close command is sent whenever a session exists, even if login or stream open
            // failed, and its result is ignored.
            if (mSessionHandle >= 0) {
                controlerStream(E_NET_CMD_TYPE.CMD_LV_CLOSE, E_NET_STREAM_TYPE.STREAM_LV_FIRST);
            }
            try {
                // Waits 300 ms after the close command before PPCS_Close. An interrupt skips the
                // close but still falls through to stopTask and the exit message.
                Thread.sleep(300);
                if (mSessionHandle >= 0) {
                    if (PPCS_APIs.PPCS_Close(mSessionHandle) == 0) {
                        updateLog(String.format("PPCS_Close(%d)\n", mSessionHandle));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs on every path that got past init, so the queues are cleared and the handler
            // gets MSG_TASK_EXIT whatever the outcome.
            stopTask();
            TESTER_RUNNING = false;
            mHandle.sendEmptyMessage(MSG_TASK_EXIT);
            Log.d(TAG, "readWriteThread exit...");
        }
    }


}
