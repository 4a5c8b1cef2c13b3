package com.welvilia.call.view;

/**
 * The switch-camera button was pressed during a call.
 */
public class SwitchCameraEvent {
}
