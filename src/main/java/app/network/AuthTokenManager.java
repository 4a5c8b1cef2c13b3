/*
 * Holds requests back while the sign-in token is refreshed, then replays them. isTokenExpired
 * measures the time since the saved token time. enqueue adds a request to the pending queue and
 * starts a refresh only if none is running; the refresh callback clears the flag and drains the
 * queue through processQueue. The tokenQueued flag keeps at most one LoginRefreshRequest waiting
 * in the queue.
 */
package app.network;

import com.android.volley.Request;
import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.VieApplication;
import com.welvilia.login.GoogleLogin;

import analytics.Analytics;

import java.util.concurrent.LinkedBlockingQueue;

public class AuthTokenManager {
    static AuthTokenManager instance;
    LinkedBlockingQueue<Object> pending = new LinkedBlockingQueue<>();
    boolean refreshing = false;
    boolean tokenQueued = false;
    private int tokenLifetime = 3600;

    public static AuthTokenManager getInstance() {
        if (instance == null) {
            instance = new AuthTokenManager();
        }
        return instance;
    }

    public static void logTokenExpiry() {
        // With no saved time the default 0 makes diff equal to the current epoch milliseconds.
        long lastTokenTime = AppPreferences.getAppPrefs().getLong("PREF_LAST_GTOKEN_TIME", 0L);
        long diff = System.currentTimeMillis() - lastTokenTime;
        Analytics.reportErrorWithParam("ERR_TOKEN_EXPIRED", Long.toString(diff));
    }

    public int getTokenLifetime() {
        return this.tokenLifetime;
    }

    public boolean isTokenExpired() {
        // Lifetime is in seconds and the timestamp in milliseconds, so 3600 gives a limit of
        // 3,300,000 ms; a missing timestamp reads as 0 and therefore always counts as expired.
        long lastTokenTime = AppPreferences.getAppPrefs().getLong("PREF_LAST_GTOKEN_TIME", 0L);
        // the token counts as expired five minutes before its lifetime ends
        return System.currentTimeMillis() - lastTokenTime > (getTokenLifetime() - 300) * 1000;
    }

    public synchronized void enqueue(Object request) {
        if (request != null) {
            if (request instanceof LoginRefreshRequest) {
                if (!this.tokenQueued) {
                    this.tokenQueued = true;
                    this.pending.offer(request);
                }
            } else {
                this.pending.offer(request);

            }
        }
        // This runs even for a null request, so a bare call still starts a refresh when none is
        // running.
        if (!this.refreshing) {
            this.refreshing = true;
            GoogleLogin.refreshToken(true, new GoogleLogin.TokenCallback() {
                @Override
                public void onToken(String token) {
                    AuthTokenManager.this.refreshing = false;
                    AuthTokenManager.this.processQueue();
                }
            });
        }
    }

    public synchronized Object takeNext() {
        return this.pending.poll();
    }

    synchronized void processQueue() {
        Object req = takeNext();
        while (req != null) {
            if (req instanceof LoginRefreshRequest) {
                this.tokenQueued = false;
                GoogleLogin.saveEmailPreference(AppPreferences.getLastEmail());
                ((VieApplication) WelviLiaApp.getInstance()).startLogin("TokenRefreshed");
            } else if (req instanceof Request) {
                // Replayed requests go through the expiry check again; if the token time is still
                // old, they come back into this queue.
                RequestSender.sendAuthenticated((Request) req, "process");
            }
            req = takeNext();
        }
    }

    public synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setTokenLifetime(int life) {
        this.tokenLifetime = life;
    }
}
