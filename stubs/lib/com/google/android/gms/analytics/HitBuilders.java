package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services analytics' HitBuilders: builds the exception hit's parameters; the
 * Tracker stand-in sends nothing.
 */
public class HitBuilders {
    public static class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public ExceptionBuilder setDescription(String description) {
            params.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("fatal", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
