// Stand-in for ExoPlayer 2.9's TrackGroupArray: a type only (the stand-in never reports tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
