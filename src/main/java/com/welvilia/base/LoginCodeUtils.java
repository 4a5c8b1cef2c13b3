/*
 * Maps a one-letter mode name to a flag value and derives a number from a login code.
 */
package com.welvilia.base;

import com.welvilia.login.DeviceNames;

public class LoginCodeUtils {
	public static int toModeFlag(String modeName) {
		int modeFlag;
		if ("a".equals(modeName)) {
			modeFlag = 1;
		}
		else if ("i".equals(modeName)) {
			modeFlag = 2;
		}
		else if ("w".equals(modeName)) {
			modeFlag = 4;
		}
		else if ("m".equals(modeName)) {
			modeFlag = 0;
		}
		else {
			// Unknown names and null fall back to the "a" flag, 1.
			modeFlag = 1;
		}
		return modeFlag;
	}

	public static int parseLoginCode(String loginCode) {
		// Integer division: a value of 48 gives 48 / 16 - 2 = 1, and so does any value up to 63.
		return (DeviceNames.lastChar(loginCode) / 16) - 2;
	}
}
