// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory: a type only (the stand-in decodes nothing).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
