package com.welvilia.login.qrMsg;

/**
 * Sent by the client that scanned the QR code: t = 1, c the credential to sign in with, tp the
 * MQTT topic that waits for the reply.
 */
public class LoginMsg {
    public int t;
    public String c;
    public String tp;
}
