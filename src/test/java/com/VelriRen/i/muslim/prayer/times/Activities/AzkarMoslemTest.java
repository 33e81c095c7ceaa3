/*
 * Renders the azkar screen with native graphics and checks its five tabs against the string
 * arrays: selecting a tab moves the pager, and each page's list must hold exactly its array's
 * items with the first item shown first. Swiping the pager must move the tab strip back. Two
 * screenshots are written under target for inspection, through the static layout and save helpers.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.VelriRen.i.muslim.prayer.times.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AzkarMoslemTest {

    /** Each of the five tabs, chosen on the tab strip, shows its own azkar in its list. */
    @Test
    public void fiveTabsListTheirAzkar() throws Exception {
        AzkarMoslem activity = Robolectric.buildActivity(AzkarMoslem.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.azkarTabsPager);
        int[] lists = {R.id.AzkarSabah, R.id.AzkarMasaa, R.id.AzkarSalah, R.id.AzkarNoom, R.id.AzkarOthers};
        int[] arrays = {R.array.azkar_sabah, R.array.azkar_masaa, R.array.azkar_salah, R.array.azkar_noom, R.array.azkar_others};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            assertEquals(i, pager.getCurrentItem());
            // Each page has its own list id, so finding it confirms the selected page is attached.
            RecyclerView list = activity.findViewById(lists[i]);
            // Measure and layout are forced each round so the RecyclerView binds rows; with no
            // layout it has no children and getChildAt(0) would be null.
            layout(activity.getWindow().getDecorView());
            String[] azkar = activity.getResources().getStringArray(arrays[i]);
            assertEquals(azkar.length, list.getAdapter().getItemCount());
            TextView first = list.getChildAt(0).findViewById(R.id.txtZekr);
            assertEquals(azkar[0], first.getText().toString());
            // Only the first tab is saved in the loop; the second image is taken after the swipe.
            if (i == 0) save(activity.getWindow().getDecorView(), "target/azkar_sabah.png");
        }
        // swiping the pager moves the tab strip too
        pager.setCurrentItem(1);
        // Idling one second lets the page change settle and the tab strip follow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tabs.getSelectedTabPosition());
        layout(activity.getWindow().getDecorView());
        save(activity.getWindow().getDecorView(), "target/azkar_masaa.png");
    }

    static void layout(View v) {
        // EXACTLY specs force the whole tree to 720 by 1280 pixels, whatever its content asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    static void save(View v, String file) throws Exception {
        // The bitmap takes the view's laid-out size, so layout must run first; a zero size makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // try-with-resources closes the file even if compression fails; the target directory must
        // already exist.
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
