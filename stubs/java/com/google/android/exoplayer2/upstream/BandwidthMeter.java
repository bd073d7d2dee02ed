// Stand-in for ExoPlayer 2.9's BandwidthMeter: a type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
