// Stand-in for ExoPlayer 2.9's ExtractorsFactory: a type only (the stand-in decodes nothing).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
