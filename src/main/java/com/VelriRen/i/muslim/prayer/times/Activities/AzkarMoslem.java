/*
 * Shows a five-page swipeable azkar screen whose pages are the TabSabah, TabMasaa, TabSalah,
 * TabNoom and TabOthers fragments supplied by SectionsPagerAdapter. onCreate sets up font
 * interception, constructs AzkarGetArrays before the pager gets its adapter, then links the pager
 * and the TabLayout in both directions and restyles the tab labels. The toolbar arrow closes the
 * screen and the settings icon opens AppSettings. PlaceholderFragment shows a section number taken
 * from its arguments.
 */
package com.VelriRen.i.muslim.prayer.times.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VelriRen.i.muslim.prayer.times.Azkar.AzkarGetArrays;
import com.VelriRen.i.muslim.prayer.times.Azkar.TabMasaa;
import com.VelriRen.i.muslim.prayer.times.Azkar.TabNoom;
import com.VelriRen.i.muslim.prayer.times.Azkar.TabOthers;
import com.VelriRen.i.muslim.prayer.times.Azkar.TabSabah;
import com.VelriRen.i.muslim.prayer.times.Azkar.TabSalah;
import com.VelriRen.i.muslim.prayer.times.GeneralUtils.Utils;
import com.VelriRen.i.muslim.prayer.times.R;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AzkarMoslem extends AppCompatActivity {


    /**
     * Built from the support fragment manager, so the page fragments it creates belong to this
     * activity.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    ImageView settings, Arrow, toolbar_logo;
    TabLayout tabLayout;
    TextView title;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Must run before setContentView so the layout's text views are inflated with the default
        // font; attachBaseContext supplies the wrapped context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/ge_ss_med.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        setContentView(R.layout.activity_azkar_moslem);


        // Create the adapter that will return a fragment for each of the five
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Constructed before the pager is filled, and the instance is not stored.
        new AzkarGetArrays(AzkarMoslem.this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.azkarTabsPager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With a limit of 5, all five pages stay created while the user swipes, instead of being
        // torn down and rebuilt.
        mViewPager.setOffscreenPageLimit(5);


        title = (TextView) findViewById(R.id.idTitle);
        toolbar_logo = (ImageView) findViewById(R.id.idImageLogo);

        title.setText(getString(R.string.azkar_moslem));
        toolbar_logo.setImageResource(R.drawable.azkar_logo);


        Arrow = (ImageView) findViewById(R.id.idArrow);
        settings = (ImageView)findViewById(R.id.idSettings);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AzkarMoslem.this, AppSettings.class));
            }
        });

        Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tabLayout = findViewById(R.id.tabs);

        // The two listeners keep the pages and tabs in step: a swipe selects the matching tab, and
        // a tapped tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // Runs last because it walks the tab views, which must already exist in the TabLayout.
        changeTabsFont();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private void changeTabsFont() {

        // Assumes the TabLayout's first child is the strip holding one view per tab. Inside each
        // tab, only TextView children are restyled, using style 2 of Utils.changeFont.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Utils.changeFont(getApplicationContext(), (TextView) tabViewChild, 2);
                }

            }
        }




    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only positions 0 to 4 are requested, since getCount returns 5, so the null default is
         * reached only for an out-of-range position.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return new TabSabah();
                case 1:
                    return new TabMasaa();
                case 2:
                    return new TabSalah();
                case 3:
                    return new TabNoom();
                case 4:
                    return new TabOthers();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle rather than a field, so the
            // platform restores it when it re-creates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_azkar_moslem2, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // Formats the number stored by newInstance into the section_format string;
            // getArguments() is null if the fragment was built with the bare constructor, so
            // newInstance is the expected way to create it.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }
}
