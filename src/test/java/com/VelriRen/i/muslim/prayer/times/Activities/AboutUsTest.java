/*
 * Checks two taps on the about screen: the channel icon must start a plain view intent for the
 * channel address, and the settings icon must start AppSettings. Each getNextStartedActivity call
 * takes one recorded start, so the checks read the starts in the order the clicks made them.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.VelriRen.i.muslim.prayer.times.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void linksOpenAndSettingsIconLeadsToSettings() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();

        about.findViewById(R.id.idyoutube).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.example/channel/app-channel", link.getDataString());

        about.findViewById(R.id.idSettings).performClick();
        assertEquals(AppSettings.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
