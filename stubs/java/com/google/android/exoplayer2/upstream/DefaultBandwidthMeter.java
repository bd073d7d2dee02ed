// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: a type only (the stand-in measures nothing).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
