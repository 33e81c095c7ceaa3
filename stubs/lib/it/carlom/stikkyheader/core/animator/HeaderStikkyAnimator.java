package it.carlom.stikkyheader.core.animator;

import android.view.View;

/**
 * Stand-in for stikkyheader's header animator: subclasses give the AnimatorBuilder for the header
 * they find with getHeader(); the builder of StikkyHeaderBuilder passes on how far the header has
 * moved up.
 */
public abstract class HeaderStikkyAnimator {

    private View header;
    private AnimatorBuilder animatorBuilder;

    public abstract AnimatorBuilder getAnimatorBuilder();

    public View getHeader() {
        return header;
    }

    public void setupAnimator(View header) {
        this.header = header;
        animatorBuilder = getAnimatorBuilder();
    }

    public void onScroll(int moved) {
        if (animatorBuilder != null) animatorBuilder.animate(moved);
    }
}
