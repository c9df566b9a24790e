/*
 * Shows a full-screen, swipeable series of news slides with page-indicator dots and a close
 * button. The activity builds a pager adapter whose page count depends on whether the default
 * locale's language contains "pt". Each page is a NewsFragment created with a one-based section
 * number. The fragment uses that number minus one to pick its title, subtitle and background from
 * resource arrays, and to pick the file name of a cover image that Picasso loads from a remote
 * URL. Its arrow buttons move the pager through the static viewPager field, so every fragment
 * drives the pager that the latest onCreate stored there.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;

import java.util.Locale;

public class NewsActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    Integer mode;

    private SectionsPagerAdapter sectionsAdapter;
    /**
     * Static so the static NewsFragment class can change pages without a reference to the
     * activity. Because it holds a view of the activity, onDestroy clears it.
     */
    private static ViewPager viewPager;
    private static int defaultPageCount = 2;
    /**
     * Used both by the adapter's count and by each fragment's last-page test, so the two agree on
     * how many slides exist. A language containing "pt" selects ptPageCount and any other language
     * selects enPageCount.
     */
    private static int ptPageCount = 2;
    private static int enPageCount = 2;
    /**
     * Reassigned in each fragment's onViewCreated just before the image load, so loads use
     * AppUtils.getBaseUrl() rather than this initial value.
     */
    private static String imageBaseUrl = "https://media.example/res/drawable/news";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        mode = preferences.getInt("modo", 0);

        setContentView(R.layout.activity_news);

        // FLAG_FULLSCREEN hides the status bar while the slides are shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);

        TabLayout tabLayout = findViewById(R.id.tabDots);

        // Creates one dot per page reported by getCount. The true argument makes the dots rebuild
        // when the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Clears the shared static reference only while it still points at this activity's pager,
        // so a pager stored by a newer instance's onCreate is kept.
        if (viewPager != null && viewPager == findViewById(R.id.container)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions are zero-based and section numbers start at 1: position 0 becomes
         * section 1, position 1 becomes section 2.
         */
        @Override
        public Fragment getItem(int position) {
            // Called to instantiate the fragment for the given page.
            return NewsFragment.newInstance(position + 1);

        }

        /**
         * A null language, or one containing "pt" such as "pt", selects the Portuguese count. Any
         * other language, for example "en" or "es", selects enPageCount.
         */
        @Override
        public int getCount() {
            String idioma;
            try {
                if (Locale.getDefault().getLanguage() == null || Locale.getDefault().getLanguage().contains("pt"))
                    idioma = "pt";
                else
                    idioma = "en";
            } catch (Exception e) {
                // Any failure while reading the locale falls back to the Portuguese count.
                idioma = "pt";
            }

            if (idioma.contentEquals("pt"))
                return ptPageCount;
            else
                return enPageCount;
        }
    }


    public static class NewsFragment extends Fragment {

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static NewsFragment newInstance(int sectionNumber) {

            // The section number goes into the arguments Bundle, which the fragment manager keeps
            // when it recreates the fragment, so every later read uses getArguments().
            NewsFragment fragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            String idioma;
            View rootView = inflater.inflate(R.layout.fragment_news, container, false);

            final Resources res = getResources();
            // The three arrays are read in parallel at index section_number - 1, so each needs at
            // least as many entries as getCount returns. Section 2 reads index 1 of each.
            TypedArray textoTitulo = res.obtainTypedArray(R.array.news_title);
            TypedArray textoSubtitulo = res.obtainTypedArray(R.array.news_subtitle);
            TypedArray backgrounds = res.obtainTypedArray(R.array.news_background);

            // Logs the array lengths so a size mismatch between them can be spotted.
            Log.v("NewsActivity", backgrounds.length() + " " + textoTitulo.length() + " " + textoSubtitulo.length());

            //Set the Title of the Slide.
            TextView textoTitle = rootView.findViewById(R.id.newsTitulo);
            textoTitle.setText(textoTitulo.getString(getArguments().getInt("section_number") - 1));
            // Recycled right after its only read; the TypedArray must not be used after this.
            textoTitulo.recycle();

            //Set the Subtitle of the Slide.
            TextView textoSubtitle = rootView.findViewById(R.id.subnewsTitulo);
            textoSubtitle.setText(textoSubtitulo.getString(getArguments().getInt("section_number") - 1));
            textoSubtitulo.recycle();

            //Set the Background of the Slide.
            RelativeLayout textoBackground = rootView.findViewById(R.id.newsbackground);

            // setBackground exists from API 16 (Jelly Bean); older devices take the deprecated
            // setBackgroundDrawable path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textoBackground.setBackground(backgrounds.getDrawable(getArguments().getInt("section_number") - 1));
            } else {
                textoBackground.setBackgroundDrawable(backgrounds.getDrawable(getArguments().getInt("section_number") - 1));
            }
            backgrounds.recycle();
            //Sets the Button to Close the tutorial new screens.
            ImageButton endTutorial = rootView.findViewById(R.id.closeButton);
            endTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the whole activity, not only the current slide.
                    getActivity().finish();
                }
            });

            //Instantiates the Buttons to turn the new screens
            ImageButton rightButton = rootView.findViewById(R.id.rightGo);
            ImageButton leftButton = rootView.findViewById(R.id.leftGo);

            // The default is always replaced below by the Portuguese or English count, using the
            // same language test as getCount.
            int total = defaultPageCount;

            int totalPT = ptPageCount;
            int totalEN = enPageCount;

            try {
                if (Locale.getDefault().getLanguage() == null || Locale.getDefault().getLanguage().contains("pt"))
                    idioma = "pt";
                else
                    idioma = "en";
            } catch (Exception e) {
                idioma = "pt";
            }

            if (idioma.contentEquals("pt"))
                total = totalPT;
            else
                total = totalEN;


            // The first page shows only the right arrow, the last page only the left arrow, and
            // middle pages show both. Section 1 is tested first, so with a single page this branch
            // runs and the check below also hides the right arrow.
            if (getArguments().getInt("section_number") == 1) {
                //First Screen. Show the Right button.
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.INVISIBLE);

                if (total == 1)
                    rightButton.setVisibility(View.INVISIBLE);

                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCurrentItem takes a zero-based position, so passing section_number
                        // opens the next page. Section 1 (position 0) moves to position 1.
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
            } else if (getArguments().getInt("section_number") == total) { /*Last screen!
                Display the left Button but not the Next button.*/
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // section_number - 2 is the position of the previous page. Section 3 sits
                        // at position 2 and moves to position 1.
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            } else {
                //Middle Screens. Show both Left and Right buttons
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
                    }
                });
            }

            return rootView;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //Set the Cover image.
            final ProgressBar progressBar = view.findViewById(R.id.progressBarLoad);
            // The spinner stays visible until Picasso reports success or failure.
            progressBar.setVisibility(View.VISIBLE);

            ImageView imageCover = view.findViewById(R.id.imagemnovidade);

            final Resources res = getResources();
            // news_image holds image file names and is indexed like the title, subtitle and
            // background arrays.
            TypedArray iconImage = res.obtainTypedArray(R.array.news_image);

            imageBaseUrl = AppUtils.getBaseUrl() + "/res/drawable/news";

            // The URL is the base, then "/res/drawable/news/792/", then the file name. fit()
            // scales the image to the ImageView's size and waits until the view has been measured.
            Picasso.get()
                    .load(imageBaseUrl + "/792/" + iconImage.getString(getArguments().getInt("section_number") - 1))
                    .fit()
                    .into(imageCover, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The spinner is also hidden on failure, so it does not keep spinning
                            // over an empty cover.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            // The file name was already read into the URL string, so recycling here does not
            // affect the pending load.
            iconImage.recycle();
        }
    }


}
