package startup;

import com.welvilia.base.RemoteConfigManager;

/**
 * Work done once the main screen starts: Remote Config is set up, so the session's fetch has
 * something to fetch with.
 */
public class StartupTasks {

    public static void run() {
        RemoteConfigManager.getInstance().init();
    }
}
