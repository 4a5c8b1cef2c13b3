/*
 * Local TCP endpoint for QR login. startServer binds an ephemeral port and starts a thread that
 * accepts clients one at a time. For each client the thread reads one UTF string and parses it as
 * a login message, then posts QrCodeLoginEvent. It blocks until the registered listener sees a
 * success or failure event, writes back an encoded legacy confirmation and closes the client.
 * getLocalIp and getPort supply the address that goes into the QR code.
 */
package com.welvilia.login;

import com.welvilia.login.qrMsg.LoginMsg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

import app.welvilia.util.AppLog;
import app.welvilia.util.ErrorReporter;

import app.model.EventBus;
import events.LoginFailedEvent;
import events.LoginSucceededEvent;
import events.QrCodeLoginEvent;

public class SocketLoginServer {
    private ServerSocket serverSocket;
    private boolean loggedIn = false;
    private boolean answered = false;
    private Object lock = new Object();

    public SocketLoginServer() {
    }

    /**
     * Returns the first site-local address (10/8, 172.16/12 or 192.168/16) found across all
     * interfaces; gives "" if there is none or enumeration fails.
     */
    public String getLocalIp() {
        String ipAddress = "";

        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces
                        .nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            AppLog.analytics("getIPAddress exception: " + e.getMessage());
            ErrorReporter.report(e);
        }
        return ipAddress;
    }

    /**
     * Returns 0 before startServer has bound a socket.
     */
    public int getPort() {
        if (serverSocket == null)
            return 0;

        return serverSocket.getLocalPort();
    }

    private class AcceptThread extends Thread {
        public void run() {
            try {
                while (true) {
                    // The next client is accepted only after the current one has been answered and
                    // closed.
                    Socket client = serverSocket.accept();
                    try {
                        String sMsg = null;
                        DataInputStream stream = new DataInputStream(client.getInputStream());
                        sMsg = stream.readUTF();
                        LoginMsg lm = QrMsgCodec.parseLoginMsg(sMsg);
                        if (lm == null) {
                            // continue still runs the finally block, so an unparseable client is
                            // closed.
                            continue;
                        }
                        AppLog.analytics("QrCodeLoginEvent socket");
                        // Cleared before posting so an earlier answer cannot release this wait;
                        // with no listener registered, the thread waits indefinitely.
                        answered = false;
                        EventBus.post(new QrCodeLoginEvent(lm.c));

                        synchronized (lock) {
                            while (!answered)
                                lock.wait();
                        }

                        // Legacy confirmation without a reply topic, written with writeUTF to
                        // match the readUTF framing.
                        sMsg = QrMsgCodec.buildConfirmMsg(loggedIn, true, null);
                        DataOutputStream output = new DataOutputStream(client.getOutputStream());
                        output.writeUTF(sMsg);
                    } catch (IOException e) {
                        ErrorReporter.report(e);
                    } finally {
                        client.close();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    public void registerBus() {
        EventBus.register(eventListener);
    }

    public void unregisterBus() {
        EventBus.unregister(eventListener);
    }

    /**
     * Port 0 lets the system choose a free port; the thread starts only after binding succeeds,
     * and the method returns false if binding fails.
     */
    public boolean startServer() {
        boolean result = true;
        Thread t = new Thread(new AcceptThread(), "SocketServerThread");
        try {
            serverSocket = new ServerSocket(0);
            t.start();
        } catch (Exception e) {
            AppLog.error("open socket error: " + e.getMessage());
            ErrorReporter.report(e);
            result = false;
        }
        return result;
    }

    /**
     * Closing the socket also stops the accept thread through the exception it raises.
     */
    public void stopServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                AppLog.analytics("close serverSocket exception: " + e.getMessage());
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Does the same job as the controller's listener for the socket path: it records the result
     * and wakes the accept thread waiting on lock.
     */
    private EventBus.EventListener eventListener = new EventBus.EventListener() {
        public void onEventMainThread(LoginSucceededEvent event) {
            loggedIn = true;
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }

        public void onEventMainThread(LoginFailedEvent event) {
            loggedIn = false;
            synchronized (lock) {
                answered = true;
                lock.notify();
            }
        }
    };
}
