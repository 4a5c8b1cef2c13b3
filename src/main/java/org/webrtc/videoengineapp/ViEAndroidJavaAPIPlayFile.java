/*
 * Java side of a native API covering login, calls, channels, codecs, rendering, recording,
 * detection and a set of VoE audio calls. All entry points are instance natives, so a caller first
 * obtains the single instance from get(). Its private constructor loads the native library and
 * runs NativeInit before any other native call can be made. A failed initialization surfaces as a
 * RuntimeException from get().
 */
package org.webrtc.videoengineapp;

import android.content.Context;
import android.util.Log;

import app.welvilia.util.AppLog;

import com.welvilia.base.WelviLiaApp;

// Java wrapper of native AndroidJavaAPI class. 
public class ViEAndroidJavaAPIPlayFile {
    /**
     * Set only by get(). It stays null if the constructor throws, so a later get() tries again.
     */
    private static ViEAndroidJavaAPIPlayFile _instance;

	private ViEAndroidJavaAPIPlayFile() {
		Log.d(TAG, "Loading ViEAndroidJavaAPIPlayFile...");
        long loadStart = System.currentTimeMillis();
		// Must complete before NativeInit or any other native method of this class is called.
		System.loadLibrary("aicam-jni");
        long initStart = System.currentTimeMillis();
		Log.d(TAG, "Calling native init...");
		// The application instance is passed as the Context. A false result aborts construction,
		// so no instance exists without a successful init.
		if (!NativeInit(WelviLiaApp.getInstance())) {
			Log.e(TAG, "Native init failed");
			throw new RuntimeException("Native init failed");
		}
		else {
			Log.d(TAG, "Native init successful");
		}
        // step1 is the library load time and step2 the init time. For example, loading at 1000 ms,
        // init starting at 1120 ms and the log built at 1150 ms prints step1: 120 step2: 30.
        AppLog.info("ViEAndroidJavaAPIPlayFile step1: "+(initStart-loadStart) + " step2: "+(System.currentTimeMillis() - initStart));
	}

    // Lazily created shared instance; loads the native library on first use.
    public static ViEAndroidJavaAPIPlayFile get() {
        if (_instance == null) {
            _instance = new ViEAndroidJavaAPIPlayFile();
        }
        return _instance;
    }

    /**
     * Each level's index is its ordinal, so LS_SENSITIVE is 0, LS_INFO 2 and LS_NOLOGGING 5.
     * Reordering the constants changes these numbers.
     */
    public enum LOGLEVEL {
        LS_SENSITIVE ,
        LS_VERBOSE ,
        LS_INFO ,
        LS_WARNING ,
        LS_ERROR ,
        LS_NOLOGGING;

        private final int index;

        private LOGLEVEL() {
            // ordinal() is already set when the enum constructor runs, so index() mirrors the
            // declaration order.
            index = this.ordinal();
        }

        public int index() {
            return index;
        }

    }
    private static final String TAG = "TRACKVIEW";
    // ViE Interface

    public native String GetByCommand(String command);

    public native int 	Init(boolean isLM);
    public native int 	Terminate();
    public native boolean CrashNative();
    /**
     * Private, because only the constructor runs it, once per successfully created instance.
     */
    private native boolean NativeInit(Context context);
    public native String 	GetCurrentVersionString();
    public native int 	GetCurrentVersionNum();

    public native int CreateChannel(int jniObj);
    public native int GetVideoEngine();

    /**
     * The address is passed as raw bytes here, while VoE_SetSendDestination takes it as a String.
     */
    public native int SetSendDestination(int videoChannel, int sPort, byte[] ipadr);
    public native int SetLocalReceiver(int videoChannel, int rPort);

    // Codec
    public native int SetSendCodec(int videoChannel,int codecType,
                                       int fps, int maxBitRate, int width, int height);

    public native int SetReceiveCodec(int videoChannel,int codecType,
                                          int fps, int minBitRate, int width, int height);

    // Render
    public native int 	StartRender(int channel);
    public native int 	StopRender(int channel);
    public native int 	StartSend(int channel);
    public native int 	AddRemoteRenderer(int channel, Object glSurface);
    public native int 	RemoveRemoteRenderer(int channel);

    // MediaProcessing
    public native int SetRotation(int cameraId, int degrees);

    public native int 	EnableNACK(int Mode,boolean enable);
    public native int 	EnablePLI(int Mode,boolean enable);
    public native int 	StartReceive(int channel);
    public native int 	StopReceive(int channel);
    public native int 	StopSend(int channel);

    /**
     * Registers the statistics receiver per video channel, in contrast to Login, which takes an
     * IViEAndroidCallback for the whole session.
     */
    public native int SetCallback(int videoChannel, IViEAndroidCallbackPlayback callback);

    public native boolean SetBufferingParameter(int buffersize, int buckTime);

    public native void SetLMSurface( Object local);

    /**
     * Combines the session callback, the local surface and the encoding and registration settings
     * in one call, and returns false on failure.
     */
    public native boolean Login(String accessToken, String onvCodec, String detFPS, Object local,IViEAndroidCallback callback, String account, boolean reg, String tag20, int minBitRate, boolean isLM);
    public native boolean Logout();
    public native boolean SetRemoteSurface(Object remote);

    public native  boolean SendCommand(String command);
    public native  boolean HandleMessage(String gateWay, String message);

    public native int GetCameraOrientation(int channel);
    public native int StartCamera(int channel, int type);
    public native int StopCamera(int channel);

    public native boolean SetFullRecordingTime(int second);
    public native int GetLMErrorCode();
    public native boolean StartLocalRecording(String fileName);
    public native boolean StopLocalRecording();
    public native boolean SwitchLMCamera();
    public native int GetRecordingFileSize();
    public native boolean GetLMSoundDetectionFlag();
    public native boolean GetLMMotionDetectionFlag();
    public native boolean SetSoundDetectionSensitivity(int sensitivity);
    public native boolean SetMotionDetectionSensitivity(int sensitivity);
    public native boolean SetSoundDetectionPeriod(int seconds);
    public native boolean SetMotionDetectionPeriod(int seconds);
    public native boolean StartSoundDetection();
    public native boolean StopSoundDetection();
    public native boolean StartMotionDetection();
    public native boolean StopMotionDetection();
    public native boolean StartSoundDetectionWithoutDefaultSet();
    public native boolean StartMotionDetectionWithoutDefaultSet();

    public native boolean InitLM(int cstype, int lmCameraID, int lmCameraHW);
    public native boolean InitLMOnCam(int fps, int width, int height, int cameraId);
    public native boolean DeInitLM();

    public native boolean StartWatch(Object local, String accessToken, String camID);
    public native boolean StopWatch();

    public native boolean SetCodec(int codec);

    /**
     * Takes the address as a string, unlike SetSendDestination, which takes a byte array.
     */
    public native int VoE_SetSendDestination(int channel, int srcPort,
                                             String ipaddr);

    // VE Base
    public native boolean VoE_Create();
    public native boolean VoE_Delete();
    public native int VoE_Init(boolean enableTrace);
    public native int VoE_CreateChannel();
    public native int VoE_DeleteChannel(int channel);
    public native int VoE_SetLocalReceiver(int channel, int port);
    public native int VoE_SetSendCodec(int channel, int index);
    public native int VoE_SetECStatus(boolean enable, int ecMode, int aesMode,
                                      int delay_ms);
    public native int VoE_SetAGCStatus(boolean enable, int agcMode);
    public native int VoE_SetNSStatus(boolean enable, int nsMode);
    public native int VoE_StartListen(int channel);
    public native int VoE_StartPlayout(int channel);
    public native int VoE_StartSend(int channel);
    public native int VoE_StopListen(int channel);
    public native int VoE_StopPlayout(int channel);
    public native int VoE_StopSend(int channel);
    public native int VoE_SetSpeakerVolume(int volume);
    public native int VoE_SetLoudspeakerStatus(boolean enable);
    public native int VoE_StartPlayingFileLocally(int channel, String filename,
                                                  boolean loop);
    public native int VoE_StopPlayingFileLocally(int channel);
    public native int VoE_StartPlayingFileAsMicrophone(int channel,
                                                       String filename, boolean loop);
    public native int VoE_StopPlayingFileAsMicrophone(int channel);
    public native int VoE_NumOfCodecs();
    public native int VoE_Terminate();
}
