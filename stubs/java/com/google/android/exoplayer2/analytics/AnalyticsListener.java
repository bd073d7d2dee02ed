// Stand-in for ExoPlayer 2.9's AnalyticsListener: only the audio session event the app listens to,
// a default method as in 2.9.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {

    final class EventTime {
        /** SystemClock.elapsedRealtime() when the event happened. */
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onAudioSessionId(EventTime eventTime, int audioSessionId) {
    }
}
