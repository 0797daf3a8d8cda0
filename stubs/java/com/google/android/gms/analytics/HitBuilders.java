package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: an event is its category and action.
 */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mParams.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("action", action);
            return this;
        }

        /**
         * Keys are plain and no hit type is set; Analytics builds &ec, &ea and &t=event.
         */
        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
