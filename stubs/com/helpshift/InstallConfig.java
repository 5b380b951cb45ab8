// Stand-in for Helpshift's install settings; the game sets none.
package com.helpshift;

public class InstallConfig {

    public static class Builder {

        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
