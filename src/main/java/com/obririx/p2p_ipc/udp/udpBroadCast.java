package com.obririx.p2p_ipc.udp;

import android.util.Log;

import com.obririx.cloud.net.Urls;
import com.obririx.p2p_ipc.udp.bean.SMC_BC_CMD;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one device search: the 12-byte SMC_BC_CMD {startcode SMC_START_CODE, e_cmd BC_GET_DEVICE,
 * size 0}, little-endian, to port 33301: to the host of the smc.server setting when it is set,
 * else as a broadcast. Cameras answer with BC_GET_DEVICE_RESP, which udpReceive parses.
 * DeviceAddActivity starts a new one every 3 s while it searches.
 */
public class udpBroadCast extends Thread {

    @Override
    public void run() {
        SMC_BC_CMD cmd = new SMC_BC_CMD();
        cmd.setStartcode(ProtocolUtil.SMC_START_CODE);
        cmd.setE_cmd(ProtocolUtil.BC_GET_DEVICE);
        cmd.setSize(0);
        byte[] data = cmd.toByteArray();
        String host = Urls.serverHost();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            InetAddress target = InetAddress.getByName(host != null ? host : ProtocolUtil.SMC_BROADCAST_ADDRESS);
            socket.send(new DatagramPacket(data, data.length, target, ProtocolUtil.SMC_BROADCAST_PORT));
        } catch (Exception e) {
            Log.w("udpBroadCast", "search not sent: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
