/*
 * Packs a user name and a password into a fixed 64-byte record, 32 bytes each, with the user
 * first. getFromByte reads back the same split.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 登录信息
 */
public class T_NET_LOGIN {
    private byte[] user;//32
    private byte[] passwd;//32

    public void getFromByte(byte[] buf) {
        // Fresh arrays are allocated on each call. A null buf throws NullPointerException, and
        // fewer than 64 bytes throws BufferUnderflowException.
        user = new byte[32];
        passwd = new byte[32];
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.get(user);
        bb.get(passwd);
    }

    public byte[] toByteArray() {
        // Both arrays must be set and must total at most 64 bytes. A null array throws
        // NullPointerException, and a longer one throws BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(64);
        bb.put(user);
        bb.put(passwd);

        return bb.array();
    }

    public byte[] getUser() {
        return user;
    }

    public void setUser(byte[] user) {
        this.user = user;
    }

    public void setUser(String user) {
        // Encodes with the platform default charset, then pads with zero bytes or truncates to 32.
        // For example, "admin" becomes 5 bytes followed by 27 zeros.
        this.user = Arrays.copyOf(user.getBytes(), 32);
    }

    public byte[] getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = Arrays.copyOf(passwd.getBytes(), 32);
    }

    public void setPasswd(byte[] passwd) {
        this.passwd = passwd;
    }
}
