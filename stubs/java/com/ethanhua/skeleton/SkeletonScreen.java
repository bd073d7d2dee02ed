// Stand-in for Skeleton 1.1.2 (com.ethanhua:skeleton, not served): a placeholder shown over a view while it loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
