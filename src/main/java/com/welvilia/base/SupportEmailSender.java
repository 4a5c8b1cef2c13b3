/*
 * Collects device details and logs and hands them to an email app as a support message.
 * showContactDialog lets the user pick a topic and calls sendSupportEmail. That builds an
 * ACTION_SEND intent and either attaches logs at once or, for a connectivity topic soon after a
 * call, first asks the last callee for its log. The wait is held in static state: the pending
 * context and intent, a progress dialog and a 2 second timeout. onLogTimeout ends the wait, and
 * setCalleeLog stores the reply so the next saved log file includes it.
 */
package com.welvilia.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.welvilia.R;

import app.welvilia.util.AppLog;
import app.welvilia.util.AppNavigator;
import app.welvilia.util.DateFormats;
import app.welvilia.util.DialogFactory;
import app.welvilia.util.FileUtils;

import com.welvilia.main.view.ContactUsView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alert.DialogBuilder;
import media.MediaTypes;

public class SupportEmailSender {
	/**
	 * Read once when the class loads; each label is a format string filled with one or two values
	 * in buildDeviceInfo.
	 */
	private static final String supportTitle = WelviLiaApp.getStringOrNull(R.string.support_title);
	private static final String userLabel = WelviLiaApp.getStringOrNull(R.string.log_user);
	private static final String deviceLabel = WelviLiaApp.getStringOrNull(R.string.log_device);
	private static final String modelLabel = WelviLiaApp.getStringOrNull(R.string.log_model);
	private static final String appLabel = WelviLiaApp.getStringOrNull(R.string.log_app);
	private static final String osLabel = WelviLiaApp.getStringOrNull(R.string.log_os);
	private static final String playVersionLabel = WelviLiaApp.getStringOrNull(R.string.log_play_version);
	private static final String languageLabel = WelviLiaApp.getStringOrNull(R.string.log_language);
	private static final String carrierLabel = WelviLiaApp.getStringOrNull(R.string.log_carrier);
	private static final String countrySimLabel = WelviLiaApp.getStringOrNull(R.string.log_country_sim);
	private static final String countryIpLabel = WelviLiaApp.getStringOrNull(R.string.log_country_ip);
	private static final String supportEmails[] = {WelviLiaApp.getStringOrNull(R.string.support_email)};
	private static Context pendingContext;
	private static Intent pendingIntent;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Decoded log text from the callee, or null; cleared once it is attached or when the wait
	 * ends.
	 */
	private static String calleeLog;
	private static ProgressDialog progressDialog;

	private static int contactDialogHeight() {
		// For example, a 1920 px screen gives 1120; a screen of 800 px or less falls back to
		// WRAP_CONTENT.
		int height = (int) DeviceCapabilities.getScreenHeight() - 800;
		return height <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
	}

	private static int contactDialogWidth(Context context) {
		// Leaves six padding widths of margin, e.g. 1080 - 6 × 16 = 984 with 16 px padding; a
		// non-positive result falls back to the full width.
		int width = (int) DeviceCapabilities.getScreenWidth() - UiDefaults.globalPaddingPx * 6;
		return width <= 0 ? (int) DeviceCapabilities.getScreenWidth() : width;
	}

	/**
	 * Returns the builder itself so saveLogToFile can append logs after the device lines, the
	 * IssueStats counts and the install and create counters.
	 */
	public static StringBuilder buildDeviceInfo(Context context) {
		StringBuilder logBuilder = new StringBuilder(200)
				.append("----------------\n")
				.append(String.format(userLabel, AppPreferences.getLastEmail()))
				.append(String.format(deviceLabel, DeviceNameDialog.resolveNickname()))
				.append(String.format(modelLabel, Build.MANUFACTURER, Build.MODEL))
				.append(String.format(appLabel, WelviLiaApp.getStringOrNull(R.string.app_name).replace("\n", ":"), WelviLiaApp.getVersionName()))
				.append(String.format(osLabel, Build.VERSION.SDK_INT))
				.append(String.format(playVersionLabel, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE))
				.append(String.format(languageLabel, Locale.getDefault().toString()))
				.append(String.format(carrierLabel, WelviLiaApp.networkOperator))
				.append(String.format(countrySimLabel, DeviceRoster.getSimCountry(context)))
				.append(String.format(countryIpLabel, DeviceRoster.getCountryPair()))
				.append("\n")
				.append(IssueStats.dumpIssueStats()).append(String.format("Install days: %d, AppOnCreate: %d, ServiceOnCreate: %d",
						AppPreferences.daysSinceFirstInstall(), AppPreferences.getAppOnCreate(), AppPreferences.getServiceOnCreate()))
				.append("\n")
				;
		return logBuilder;
	}

	public static String getRecentLog() {
		StringBuffer logBuffer = AppLog.buildReport();
		int len = logBuffer.length();
		// Keeps the last 20000 characters: a 25000-character log starts at 5000, and a shorter one
		// is kept whole.
		int start = len >= 20000 ? len - 20000 : 0;
		return FileUtils.urlEncode(logBuffer.substring(start));
	}

	/**
	 * Ends the wait for a callee log. It runs from timeoutTask after 2000 ms or from a direct
	 * call, whichever comes first, and the callback removal below keeps it from running twice.
	 */
	public static void onLogTimeout() {
		AppLog.info("handleCalleeLog, has log: %B", calleeLog != null);
		mainHandler.removeCallbacks(timeoutTask);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// A second call finds pendingIntent null and stops here, so the email is composed only
		// once.
		if (pendingIntent == null) {
			return;
		}
		// The email is composed only if the waiting context is an Activity that is still usable;
		// otherwise the request is dropped.
		if (pendingContext instanceof Activity && !AppNavigator.isActivityInvalid((Activity) pendingContext)) {
			attachLogsAndSend(pendingContext, pendingIntent, true);
		}
		// Cleared even when nothing was sent, so a stored callee log does not carry into a later
		// email.
		calleeLog = null;
		pendingIntent = null;
	}

	public static void onEmailFinished(int result) {
		AppLog.info("onEmailFinished %d", result);
	}

	private static Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			SupportEmailSender.onLogTimeout();
		}
	};

	/**
	 * pendingIntent is set before the log request goes out and the timeout is scheduled last, so
	 * onLogTimeout always finds the intent it must send.
	 */
	private static void showLoadingAndRequestLog(Context context, Intent intent) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(WelviLiaApp.getStringOrNull(R.string.loading));
		progressDialog.show();
		pendingContext = context;
		SharedPreferences prefs = AppPreferences.getAppPrefs();
		String calleeJid = prefs.getString("PREF_LAST_CALLEE_JID", "");
		AppLog.info("getCalleeLogAndCompose %s", calleeJid);
		pendingIntent = intent;
		RemoteCommand.sendFormatted(calleeJid, "requestuserlog");
		mainHandler.postDelayed(timeoutTask, 2000);
	}

	/**
	 * The file is named after the current timestamp in MediaTypes.directory. includeCallerLog
	 * decides whether this app's log goes in at all. A stored callee log is appended after it and
	 * then cleared, so it is attached only once.
	 */
	public static File saveLogToFile(Context context, boolean includeCallerLog) {
		String fileName = String.format("%s/%s.txt", MediaTypes.directory.getAbsolutePath(), DateFormats.currentTimestamp());
		StringBuilder logBuilder = buildDeviceInfo(context);
		if (includeCallerLog) {
			StringBuffer logBuffer;
			if (calleeLog != null) {
				logBuffer = new StringBuffer(AppLog.buildReport());
				logBuffer.append("\n=========== Callee Log ===========\n");
				logBuffer.append(calleeLog);
				calleeLog = null;
			}
			else {
				logBuffer = AppLog.buildReport();
			}
			logBuilder.append(logBuffer.toString());
		}
		File file = FileUtils.writeFile(context, fileName, logBuilder.toString());
		AppLog.analytics("saveLogToFile: %s, %b", fileName, file != null);
		return file;
	}

	public static void setCalleeLog(String encodedLog) {
		calleeLog = FileUtils.urlDecode(encodedLog);
	}

	/**
	 * True only for tags with the connectivity issue, "lA2l" (ContactUsView.getSelectionCode),
	 * when a call was recorded less than 120000 ms (2 minutes) ago. A missing call time reads as
	 * 0, which never counts as recent.
	 */
	private static boolean wasRecentlyCalled(String tag) {
		if (!tag.contains("lA2l")) {
			return false;
		}
		SharedPreferences prefs = AppPreferences.getAppPrefs();
		long lastCallTime = prefs.getLong("PREF_LAST_CALL_TIME", 0);
		return System.currentTimeMillis() - lastCallTime < 120000;
	}

	public static void showContactDialog(final Context context) {
		// context must be an Activity, because showIfAlive receives it cast to one.
		DialogBuilder builder = DialogFactory.createCancelableDialog(context);
		WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
		lp.width = contactDialogWidth(context);
		builder.getWindow().setAttributes(lp);
		final ContactUsView view = new ContactUsView(context);
		builder.setContentWithParams(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contactDialogHeight()), 0);
		builder.setTitle(R.string.contact_us);
		builder.setNegativeButtonRes(R.string.cancel, null);
		builder.setPositiveButtonRes(R.string.continue_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tag = view.getSelectionCode();
				// hasIssueOrSubscriptionSelected becomes actionRequired, which decides whether the
				// app log is attached when no callee log is awaited.
				SupportEmailSender.sendSupportEmail(context, tag, view.hasIssueOrSubscriptionSelected());
				dialog.dismiss();
			}
		});
		builder.showIfAlive((Activity) context);
	}

	/**
	 * If any .pcm files exist, they and the log are zipped and the zip is attached; otherwise only
	 * the log file is attached. The .pcm files that went into the zip are deleted only after it
	 * closes without an exception.
	 */
	private static void attachLogsAndSend(Context context, Intent intent, boolean includeCallerLog) {
		File logFile = saveLogToFile(context, includeCallerLog);
		// .pcm files are looked for in an APP_TAG folder on external storage; listFiles gives null
		// when that folder is missing or unreadable.
		File pcmDirectory = new File(Environment.getExternalStorageDirectory(), WelviLiaApp.APP_TAG);
		List<File> pcmFiles = null;
		File[] files = pcmDirectory.listFiles();
		if (files != null) {
			pcmFiles = new ArrayList<>(files.length);
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".pcm")) {
					pcmFiles.add(file);
				}
			}
		}
		if (pcmFiles != null && !pcmFiles.isEmpty()) {
			// The zip is written into that same folder under a fixed name, so each send overwrites
			// the previous archive.
			File zipFile = new File(pcmDirectory + "/pcmlog.zip");
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
				// Files that fail to go into the zip are removed from the list, so they stay on
				// disk.
				pcmFiles.removeIf(pcmFile -> !addFileToZip(zos, pcmFile));
				if (logFile != null) {
					addFileToZip(zos, logFile);
				}
				zos.closeEntry();
				zos.close();
				for (File pcmFile : pcmFiles) {
					pcmFile.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra(android.content.Intent.EXTRA_STREAM, FileUtils.getFileUri(context, zipFile));
		}
		else if (logFile != null) {
			intent.putExtra(android.content.Intent.EXTRA_STREAM, FileUtils.getFileUri(context, logFile));
		}
		// Overrides the message/rfc822 type set in sendSupportEmail, and the read grant lets the
		// receiving app open the attached content URI.
		intent.setType("*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Request code 2008 identifies this request in the Activity's onActivityResult; if
		// starting the email app throws, a toast with R.string.email_us is shown instead.
		try {
			((Activity) context).startActivityForResult(intent, 2008);
		}
		catch (Exception e) {
			WelviLiaApp.showLongToastResId(R.string.email_us);
		}
	}

	/**
	 * Copies the file in 1 KB chunks under its bare name. Errors are only printed and give false,
	 * so a failed file is left out of the archive without stopping the rest.
	 */
	private static boolean addFileToZip(ZipOutputStream zos, File file) {
		byte[] buffer = new byte[1024];
		try {
			// Two files with the same bare name would make putNextEntry throw, so the second one
			// returns false and is left out.
			zos.putNextEntry(new ZipEntry(file.getName()));
			try (FileInputStream in = new FileInputStream(file)) {
				int len;
				while ((len = in.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void openContactDialog(final Context context) {
		showContactDialog(context);
	}

	/**
	 * The subject starts with the tag, then the default locale wrapped in "l" when it is not
	 * en_US. For example, tag "lA2l" with de_DE gives "lA2llde_DEl ", followed by the formatted
	 * title.
	 */
	public static void sendSupportEmail(Context context, String tag, boolean actionRequired) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, supportEmails);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final String subjectTemplate = String.format(supportTitle, AppPreferences.getLastUsername());
		String subject = tag + (!Locale.US.equals(Locale.getDefault()) ? "l" + Locale.getDefault() + "l " : "") + subjectTemplate;
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// For a connectivity topic within two minutes of a call, the email waits for the callee
		// log and then always includes the app log; otherwise actionRequired decides.
		if (wasRecentlyCalled(tag)) {
			showLoadingAndRequestLog(context, intent);
		}
		else {
			attachLogsAndSend(context, intent, actionRequired);
		}
	}
}
