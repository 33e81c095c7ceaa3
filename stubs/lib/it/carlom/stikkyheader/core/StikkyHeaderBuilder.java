package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

/**
 * Stand-in for stikkyheader's builder: pins a header over a ScrollView. The scroll view's content
 * starts below the header; as it scrolls, the header moves up with it until only its minimum
 * height is left showing, and the animator hears how far it has moved.
 */
public class StikkyHeaderBuilder {

    private final ScrollView scrollView;
    private View header;
    private int minHeight;
    private HeaderStikkyAnimator animator;

    private StikkyHeaderBuilder(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder(scrollView);
    }

    public StikkyHeaderBuilder setHeader(int idHeader, ViewGroup container) {
        header = container.findViewById(idHeader);
        return this;
    }

    public StikkyHeaderBuilder minHeightHeaderDim(int resDimen) {
        minHeight = scrollView.getResources().getDimensionPixelSize(resDimen);
        return this;
    }

    public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
        this.animator = animator;
        return this;
    }

    public void build() {
        if (animator != null) animator.setupAnimator(header);
        scrollView.setClipToPadding(false);
        header.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (scrollView.getPaddingTop() != v.getHeight()) {
                scrollView.setPadding(scrollView.getPaddingLeft(), v.getHeight(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int moved = Math.min(scrollView.getScrollY(), Math.max(0, header.getHeight() - minHeight));
            header.setTranslationY(-moved);
            if (animator != null) animator.onScroll(moved);
        });
    }
}
