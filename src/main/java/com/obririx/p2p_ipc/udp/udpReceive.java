/*
 * Background thread that listens for UDP broadcasts on port 33301 and reports device IDs. For each
 * datagram it logs the raw bytes, skips packets sent from this phone's own Wi-Fi address, and
 * parses the rest as SMC_BC_DEVICE. When a device record is present, it posts the first
 * comma-separated part of dev_id as MSG_DID. Every report, including log text sent as MSG_LOG,
 * goes through the Handler given to the constructor. stopListen sets a flag that is checked only
 * between receives, after which the socket is closed.
 */
package com.obririx.p2p_ipc.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obririx.cloud.MyApplication;
import com.obririx.cloud.utils.HexUtil;
import com.obririx.p2p_ipc.task.BaseTask;
import com.obririx.p2p_ipc.udp.bean.SMC_BC_DEVICE;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class udpReceive extends Thread {

    /**
     * 发送端口号
     */
    public static final int SEND_BROADCAST_PORT = 33301;
    /**
     * 广播主机地址
     */
    public static final String BROADCAST_ADDR = "255.255.255.255";
    /**
     * 接收广播端口
     */
    public static final int RECV_BROADCAST_PORT = 33301;
    /**
     * Stays null if creating the socket fails, and run then returns without looping.
     */
    MulticastSocket ms = null;
    DatagramPacket dp;
    /**
     * volatile so that a write from stopListen on another thread is seen by the loop in run.
     */
    private volatile boolean stopRequested = false;

    Handler mHandler;
    public udpReceive(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        // One buffer is reused for every packet; 1024 bytes holds the 268-byte device reply.
        byte[] buf = new byte[1024];
        InetAddress byName = null;
        try {
            byName = InetAddress.getByName(BROADCAST_ADDR);
            ms = new MulticastSocket(RECV_BROADCAST_PORT);
            ms.joinGroup(byName);

        } catch (Exception e) {
            // Any setup exception is only printed; if the socket itself was created before the
            // failure, the loop still runs.
            e.printStackTrace();
        }
        if (ms == null) {
            return;
        }
        while (!stopRequested) {
            //接收数据包
            try {
                // Zeroing is needed because the parser reads the whole buffer rather than
                // dp.getLength(), so bytes left from a longer earlier packet would otherwise be
                // read as data.
                Arrays.fill(buf, (byte) 0);
                dp = new DatagramPacket(buf, buf.length);
                if (ms != null) {
                    ms.receive(dp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateLog("Receive : Data " + HexUtil.bytesToHexString(buf));
            // A fresh DatagramPacket has no address until receive fills it, so an iteration whose
            // receive failed is skipped here.
            if (dp.getAddress() != null) {
                // An InetAddress with no resolved host name prints as "/a.b.c.d", and substring(1)
                // drops the slash before comparing with the dotted local address.
                String quest_ip = dp.getAddress().toString();
                String host_ip = getLocalIpAddress(MyApplication.getInstance());
                System.out.println("host_ip:  --------------------  "+host_ip);
                System.out.println("quest_ip: --------------------  "+quest_ip.substring(1));
                // Drops this phone's own broadcasts as they come back, so only other devices are
                // reported.
                if (!host_ip.equals("") && host_ip.equals(quest_ip.substring(1))) {
                    continue;
                }
                SMC_BC_DEVICE dev = new SMC_BC_DEVICE();
                dev.getFromByte(buf);
                // getB_cmd() is non-null here because buf is never empty, so getFromByte always
                // reads a header.
                Log.w("test123", "startcode " + Integer.toHexString(dev.getB_cmd().getStartcode())
                        + " E_cmd " + Integer.toHexString(dev.getB_cmd().getE_cmd())
                        + " size " + Integer.toHexString(dev.getB_cmd().getSize()));
                if (dev.getDev() != null) {
                    String did = HexUtil.getString(dev.getDev().getDev_id());
                    updateLog("Receive : did " + did);
                    String dids[] = did.split(",");
                    // The length check matters: a dev_id string made only of commas, such as ",",
                    // splits into an empty array.
                    if (dids != null && dids.length > 0) {
                        Message msg = new Message();
                        msg.what = BaseTask.MSG_DID;
                        msg.obj = dids[0];
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
        // Reached only after stopListen; a receive already in progress blocks until a packet
        // arrives before the flag is seen.
        ms.close();

    }


    public void stopListen() {
        stopRequested = true;
    }

    /**
     * Appends a newline and posts the text as MSG_LOG to the same handler used for device IDs.
     */
    void updateLog(String content) {
        Message msgMessage = new Message();
        msgMessage.what = BaseTask.MSG_LOG;
        msgMessage.obj = content + "\n";
        mHandler.sendMessage(msgMessage);
    }

    /**
     * Returns the first non-loopback address found on any interface, which may be IPv6, or an
     * empty string if none is found or the interface list fails.
     */
    private String getLocalHostIp() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("feige", "获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;
    }

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取本机的IP地址
     */
    public static String getLocalIpAddress(Context context) {
        try {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            return int2ip(ipAddress);
        } catch (Exception e) {
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
    }
}
