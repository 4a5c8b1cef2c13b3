package com.welvilia.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.welvilia.R;
import com.welvilia.login.DeviceNames;
import alert.DialogBuilder;
import app.model.EventBus;
import org.apache.commons.lang3.StringUtils;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.ErrorReporter;
import app.welvilia.util.FileUtils;
import app.welvilia.util.ViewUtil;

public class DeviceNameDialog {
	public static class DeviceNameChangedEvent {
		public String jid;

		public DeviceNameChangedEvent(String jid) {
			this.jid = jid;
		}
	}
	/**
	 * Returns the custom nick, or the device model name when the nick is null or empty. The first
	 * getInstance() call builds the roster, which broadcasts this device's info.
	 */
	public static String resolveNickname() {
		String nickname = AppPreferences.getCustomNick();
		if (StringUtils.isEmpty(nickname)) {
			DeviceRoster.getInstance();
			nickname = DeviceRoster.getDeviceModelName();
		}
		return nickname;
	}

	public static String getDisplayName(String jid) {
		// A null jid is reported rather than thrown and falls through to return "". This device's
		// own jid uses the stored nickname, not the roster's.
		if (jid == null)
			ErrorReporter
					.report(new IllegalArgumentException(
							"jid should NOT be null"));
		else if (jid.equals(VieApplication.getJid()))
			return DeviceNames.getStoredNickname();
		else
			return DeviceNames.stripCheckDigit(DeviceRoster.getInstance().getJidNick(jid));
		return "";
	}

	/**
	 * "<prefix>-<this device's name>", with no spaces or '_' in the name part.
	 */
	public static String withDeviceName(String prefix) {
		return prefix + "-" + normalizeName(resolveNickname());
	}

	public static String getNormalizedName(String jid) {
		return normalizeName(getDisplayName(jid));
	}

	/**
	 * Every whitespace character and every underscore becomes '-', e.g. "Pixel 7_a" gives
	 * "Pixel-7-a".
	 */
	public static String normalizeName(String name) {
		return name.replaceAll("\\s", "-").replaceAll("_", "-");
	}

	/**
	 * True only for "Dev" followed by exactly five more characters, e.g. "Dev12345".
	 */
	public static boolean isDeviceId(String nickname) {
		if (nickname == null)
			return false;
		else
			return nickname.startsWith("Dev") && nickname.length() == 8;
	}

	/**
	 * The nick must be stored before sendInfo(), because the broadcast reads it back through
	 * appendDeviceParam.
	 */
	static void saveNickname(String newNick) {
		AppPreferences.setCustomNick(newNick);
		DeviceRoster.getInstance().sendInfo();
		DeviceNameChangedEvent event = new DeviceNameChangedEvent(VieApplication.getJid());
		EventBus.post(event);
	}

	public static boolean isDisabled() {
		return false;
	}

	public static void showChangeNickDialog(Context context) {
		DialogBuilder ad = DialogFactory.createDialog(context);
		ad.setTitle(R.string.change_nick_title);
		final EditText input = new EditText(context);
		input.setMaxLines(1);
		final String currentNick = AppPreferences.getCustomNick();
		ViewUtil.setTextKeepCursor(input, currentNick);
		ad.setContentWithPadding(input, 0);
		ad.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String newNick = input.getText().toString();
				// Unchanged text skips both the save and the broadcast.
				if (!currentNick.equals(newNick))
					saveNickname(newNick);
				dialog.dismiss();
				// The context must be an Activity. The soft input is reset here and again by the
				// dismiss listener.
				DeviceCapabilities.configureSoftInput((Activity) context);
			}
		});
		ad.setNegativeButtonRes(R.string.cancel, null);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DeviceCapabilities.configureSoftInput((Activity) context);
			}
		});
		ad.showIfAlive((Activity) context);
		DeviceCapabilities.showKeyboardDelayed(input);
	}

	/**
	 * Appends to an existing query, so each parameter starts with '&'. The nick is sent as stored,
	 * without the model-name fallback.
	 */
	public static void appendDeviceParam(StringBuilder deviceInfo) {
		String deviceNick = AppPreferences.getCustomNick();
		deviceInfo.append("&device=" + FileUtils.urlEncode(DeviceRoster.getDeviceModelName()));
		deviceInfo.append("&devicenick=" + FileUtils.urlEncode(deviceNick));
	}
}
