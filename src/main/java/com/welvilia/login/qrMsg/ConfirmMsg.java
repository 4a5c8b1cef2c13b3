package com.welvilia.login.qrMsg;

/**
 * The reply to a LoginMsg: t = 2, v = 0 signed in or 1 failed, tp this phone's topic (not sent to
 * legacy clients).
 */
public class ConfirmMsg {
    public int t;
    public int v;
    public String tp;
}
