// Stand-in for ExoPlayer 2.9's C: the two constants of the DataSource contract.
package com.google.android.exoplayer2;

public final class C {

    public static final int RESULT_END_OF_INPUT = -1;
    public static final long LENGTH_UNSET = -1;

    private C() {
    }
}
