/*
 * Builds, parses and sends text commands through the player object returned by
 * ViEAndroidJavaAPIPlayFile.get(). Outgoing messages are lines of the form "send <jid>
 * VSKYREMOTE<payload>\n". A payload with an argument joins command and argument with "&&&", and
 * parse splits them again on the receiving side. The other send methods pass a line straight to
 * SendCommand, and queryPlayer reads values such as the jid back from the same player.
 */
package com.welvilia.base;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.webrtc.videoengineapp.ViEAndroidJavaAPIPlayFile;

import app.welvilia.util.AppLog;

/**
 * Holds one parsed message; both fields are null when the text did not start with the VSKYREMOTE
 * prefix.
 */
public class RemoteCommand {

    public String command;
    public String payload;

    public RemoteCommand(String command, String payload) {
        this.command = command;
        this.payload = payload;

    }
    public static String format(String jid, String payload) {
        // Builds "send <jid> VSKYREMOTE<payload>\n"; for example "a%%" and "x" give "send a%%
        // VSKYREMOTEx\n".
        return String.format(Locale.US, "send %s %s%s\n", jid, "VSKYREMOTE", payload);
    }
    /**
     * For example "ping" and "7" give the payload "ping&&&7".
     */
    public static String formatWithArgs(String jid, String arg1, String arg2) {
        return format(jid, arg1 + "&&&" + arg2);
    }
    public static String queryPlayer(String command) {
        return ViEAndroidJavaAPIPlayFile.get().GetByCommand(command);
    }

    public static String getJid() {
        return RemoteCommand.queryPlayer("jid");
    }
    /**
     * Strips the prefix and splits on "&&&": "VSKYREMOTEzoom&&&2" yields command "zoom" and
     * payload "2", and "VSKYREMOTEzoom" yields payload "". Parts after a second separator are
     * dropped, and a null msg throws.
     */
    public static RemoteCommand parse(String msg) {
        if (!msg.startsWith("VSKYREMOTE"))
            return new RemoteCommand(null, null);
        msg = msg.substring("VSKYREMOTE".length());

        String[] list = msg.split("&&&");

        String arg = list.length > 1 ? list[1] : "";
        return new RemoteCommand(list[0], arg);
    }

    public static void sendPing() {
        sendRaw("sendping\n");
    }
    public static void sendPingTo(final String jid) {
        sendFormatted(jid, "ping");
    }
    public static void sendRaw(String command) {
        // Only the part before the first "&&&" is logged, so an argument joined by formatWithArgs
        // does not reach the log.
        AppLog.info("Command: %s", command.split("&&&")[0]);
        ViEAndroidJavaAPIPlayFile.get().SendCommand(command);
    }
    public static void sendFormatted(String jid, String command) {
        sendRaw(format(jid, command));
    }

    public static void sendWithArgs(String jid, String cmd, String arg) {
        // The command and its argument become the joined payload.
        sendRaw(formatWithArgs(jid, cmd, arg));
    }
    /**
     * An empty or null address sends a bare "setrelay". Otherwise the address and port follow,
     * separated by spaces, and the line gets no send/jid wrapper.
     */
    public static void setRelay(String address, String port) {
        if (StringUtils.isEmpty(address)) {
            sendRaw("setrelay");
        } else {
            sendRaw("setrelay " + address + " " + port);
        }
    }

}
