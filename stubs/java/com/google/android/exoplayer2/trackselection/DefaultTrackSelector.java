// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: a type only (the stand-in selects no tracks).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
