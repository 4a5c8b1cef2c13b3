package com.welvilia.storage.event;

/**
 * Posted when the cloud access token was refreshed.
 */
public class CloudTokenRefreshEvent {
}
