/*
 * Runnable that defers one call to ConfigManager.a with a stored map and downloader. The
 * constructor used fixes the mode, and the mode decides the order in which the two arguments are
 * passed.
 */
package app.task;

import com.vungle.ads.internal.ConfigManager;
import com.vungle.ads.internal.downloader.u_2;

import java.util.Map;

public final class ConfigTask implements Runnable {
    public final int mode;
    public final Map config;
    public final u_2 downloader;

    /**
     * Map-first construction sets mode 1, which run handles in its default branch.
     */
    public ConfigTask(Map config, u_2 downloader) {
        this.mode = 1;
        this.config = config;
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ConfigManager.a(this.downloader, this.config);
                return;
            default:
                ConfigManager.a(this.config, this.downloader);
                return;
        }
    }

    public ConfigTask(u_2 downloader, Map config) {
        this.mode = 0;
        this.downloader = downloader;
        this.config = config;
    }
}
