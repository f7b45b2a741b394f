// Stand-in for Google Analytics: the analytics log level.
package com.google.android.gms.analytics;

public interface Logger {
    final class LogLevel {
        public static final int VERBOSE = 0;

        private LogLevel() {
        }
    }

    void setLogLevel(int level);
}
