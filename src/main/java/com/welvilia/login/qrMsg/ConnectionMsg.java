package com.welvilia.login.qrMsg;

/**
 * One way to reach this phone for a QR login, as listed in the QR code: t = 0; p = 0 for the LAN
 * socket server (s its address, pt its port), p = 1 for the MQTT broker (s its address, tp the topic
 * this phone listens on).
 */
public class ConnectionMsg {
    public int t;
    public int p;
    public int pt;
    public String s;
    public String tp;
}
