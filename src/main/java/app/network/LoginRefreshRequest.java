package app.network;

/**
 * Queued in AuthTokenManager to log in again once the token refresh it waits for completes.
 */
public class LoginRefreshRequest {
}
