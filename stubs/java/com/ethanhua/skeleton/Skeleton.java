// Stand-in for Skeleton 1.1.2 (com.ethanhua:skeleton, not served): the entry point.
package com.ethanhua.skeleton;

import android.support.v7.widget.RecyclerView;

public final class Skeleton {

    private Skeleton() {
    }

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
