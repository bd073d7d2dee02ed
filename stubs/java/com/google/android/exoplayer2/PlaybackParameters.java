// Stand-in for ExoPlayer 2.9's PlaybackParameters: a type only (the stand-in never changes them).
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
