package com.welvilia.call.view;

/**
 * The rotate-video button was pressed during a call; the call screen turns the remote video.
 */
public class RotateVideoEvent {
}
