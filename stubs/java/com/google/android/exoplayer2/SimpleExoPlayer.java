// Stand-in for ExoPlayer 2.9's SimpleExoPlayer. It plays no sound: prepare() opens the media source's
// DataSource on a daemon loader thread and reads it (discarding the bytes) while playWhenReady is set, so
// data and ICY metadata flow. Listeners hear, on the Looper of the thread that made the player (posted,
// never called directly): BUFFERING on prepare, READY once data arrives, ENDED at the end of the stream,
// and on an IOException onPlayerError(TYPE_SOURCE) then IDLE. Analytics listeners get onAudioSessionId
// once, on the first READY. stop() and release() end the loader, which closes the source after its
// current read returns.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleExoPlayer implements Player {

    private static final AtomicInteger nextAudioSessionId = new AtomicInteger(1);

    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean reportedPlayWhenReady;
    private int reportedState = STATE_IDLE;
    private int audioSessionId;
    private float volume = 1f;
    private Loader loader;

    protected SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stopLoader();
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        loader = new Loader(source.getDataSourceFactory().createDataSource(), new DataSpec(source.getUri()));
        setState(STATE_BUFFERING);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        synchronized (this) {
            this.playWhenReady = playWhenReady;
            notifyAll();
        }
        // The state is read when the message runs: a loader event queued before it may change it.
        handler.post(() -> notifyState(playWhenReady, playbackState));
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** A live stream can't seek: only onSeekProcessed is reported. */
    @Override
    public void seekTo(long positionMs) {
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        stopLoader();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stopLoader();
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void stopLoader() {
        if (loader != null) {
            loader.canceled = true;
            loader = null;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /** Sets the state now and tells the listeners through the handler, if it changed. */
    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        boolean playWhenReady = this.playWhenReady;
        handler.post(() -> notifyState(playWhenReady, state));
    }

    /** Tells the listeners, unless they already heard this pair last. */
    private void notifyState(boolean playWhenReady, int state) {
        if (playWhenReady == reportedPlayWhenReady && state == reportedState) {
            return;
        }
        reportedPlayWhenReady = playWhenReady;
        reportedState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Runs on the handler's thread (so it tells the listeners directly): applies what a loader found,
     * unless that loader was stopped since.
     */
    private void onLoaderEvent(Loader from, int state, ExoPlaybackException error) {
        if (from != loader) {
            return;
        }
        if (error != null) {
            loader = null;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
        if (playbackState != state) {
            playbackState = state;
            notifyState(playWhenReady, state);
        }
        if (state == STATE_READY && audioSessionId == 0) {
            audioSessionId = nextAudioSessionId.getAndIncrement();
            AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onAudioSessionId(eventTime, audioSessionId);
            }
        }
        if (state == STATE_ENDED) {
            loader = null;
        }
    }

    private final class Loader extends Thread {

        private final DataSource dataSource;
        private final DataSpec dataSpec;
        volatile boolean canceled;

        Loader(DataSource dataSource, DataSpec dataSpec) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            this.dataSource = dataSource;
            this.dataSpec = dataSpec;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[8 * 1024];
            boolean ready = false;
            try {
                dataSource.open(dataSpec);
                while (!canceled) {
                    synchronized (SimpleExoPlayer.this) {
                        while (!playWhenReady && !canceled) {
                            SimpleExoPlayer.this.wait();
                        }
                    }
                    if (canceled) {
                        break;
                    }
                    int read = dataSource.read(buffer, 0, buffer.length);
                    if (read == C.RESULT_END_OF_INPUT) {
                        post(STATE_ENDED, null);
                        break;
                    }
                    if (!ready && read > 0) {
                        ready = true;
                        post(STATE_READY, null);
                    }
                }
            } catch (IOException e) {
                post(STATE_IDLE, ExoPlaybackException.createForSource(e));
            } catch (InterruptedException e) {
                // Nothing interrupts the loader; end it.
            } finally {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                    // Closing is best effort: the loader is done with the source.
                }
            }
        }

        private void post(int state, ExoPlaybackException error) {
            if (!canceled) {
                handler.post(() -> onLoaderEvent(this, state, error));
            }
        }
    }
}
