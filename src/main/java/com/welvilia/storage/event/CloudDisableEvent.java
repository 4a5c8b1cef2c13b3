package com.welvilia.storage.event;

/**
 * Posted after the cloud was disconnected, so the recording lists reload.
 */
public class CloudDisableEvent {
}
