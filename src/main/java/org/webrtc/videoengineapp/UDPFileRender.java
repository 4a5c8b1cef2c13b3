package org.webrtc.videoengineapp;

/**
 * Native controls for playing a file into a render window, with position, duration, pause, resume,
 * stop, offset and mode.
 */
public class UDPFileRender {
	
	public native int	Play(String path, Object renderWindow);
	public native int 	GetPosition();
	public native int 	GetDuration(String path);
	public native int	Pause();
	public native int 	Resume();
	public native int	Stop();
	public native void 	SetOffset(int nOffset);
	public native void 	SetMode(int nMode);
}
