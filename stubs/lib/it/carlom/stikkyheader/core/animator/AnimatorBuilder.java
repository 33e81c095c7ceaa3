package it.carlom.stikkyheader.core.animator;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for stikkyheader's AnimatorBuilder: views given vertical parallax move down by half
 * of what the header moves up, so they scroll away at half speed.
 */
public class AnimatorBuilder {

    private final List<View> parallaxViews = new ArrayList<>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    public AnimatorBuilder applyVerticalParallax(View view) {
        parallaxViews.add(view);
        return this;
    }

    void animate(int moved) {
        for (View view : parallaxViews) {
            view.setTranslationY(moved / 2f);
        }
    }
}
