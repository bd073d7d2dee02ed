// Stand-in for ExoPlayer 2.9's TrackSelection: a type with its Factory (the stand-in selects no tracks).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
