/*
 * Shows a full-screen intro of four swipeable pages, each built by a fragment from parallel
 * resource arrays (titles, subtitles, verses, backgrounds, icons, image file names) at index
 * section number minus one. The activity creates the adapter, and the adapter creates one fragment
 * per position, passing a 1-based section number. Each fragment reads that number to choose its
 * layout, its texts and its remote image, and to decide which arrow buttons to show. The arrows
 * move pages through the shared static pager reference. The close button opens MeusPlanosActivity
 * and finishes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;

public class MeusPlanosNewsActivity extends AppCompatActivity {

	/**
	 * Page count, used by the adapter's getCount and by the fragment to find the last page; every
	 * resource array read below needs at least this many entries, since page n reads index n-1.
	 */
	private static int sectionCount = 4;
	private static String imageBaseUrl = "https://storage.example/res/drawable/meusplanos/meusplanos";
	/**
	 * Static so the nested static fragment's arrow handlers can reach the pager without holding
	 * the activity.
	 */
	private static ViewPager viewPager;
	Integer mode;
	private SectionsPagerAdapter sectionsAdapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backupManager = new BackupManager(this);
		preferences = getSharedPreferences("Options", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo", 0);
		setContentView(R.layout.activity_news);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The child fragment manager is not used here, so pages are owned by the activity's
		// support fragment manager.
		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.container);
		viewPager.setAdapter(sectionsAdapter);
		TabLayout tabLayout = findViewById(R.id.tabDots);
		// Passing true lets the tab strip follow the adapter, giving one dot tab per page that
		// tracks the current page.
		tabLayout.setupWithViewPager(viewPager, true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still holds this activity's pager, so a newer instance that
		// has already replaced it keeps its own reference.
		if (viewPager == findViewById(R.id.container)) {
			viewPager = null;
		}
		super.onDestroy();
	}

	public static class NewsSectionFragment extends Fragment {
		/**
		 * Stores the 1-based section number; every lookup subtracts one, so newInstance(1) reads
		 * index 0 of each array.
		 */
		public static NewsSectionFragment newInstance(int sectionNumber) {
			NewsSectionFragment fragment = new NewsSectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onViewCreated(View v, Bundle savedInstanceState) {
			super.onViewCreated(v, savedInstanceState);
			// The spinner stays visible until Picasso reports success or error, and both callbacks
			// hide it.
			final ProgressBar progressBar = v.findViewById(R.id.progressBarLoad);
			progressBar.setVisibility(View.VISIBLE);
			ImageView imageView = v.findViewById(R.id.imagemnovidade);
			Resources res = getResources();
			TypedArray files = res.obtainTypedArray(R.array.news_image_meusplanos);
			// Rebuilt from AppUtils.getBaseUrl() on every page, replacing the initial value of
			// the shared static.
			imageBaseUrl = AppUtils.getBaseUrl() +  "/res/drawable/meusplanos/meusplanos";
			Log.v("Teste", imageBaseUrl + "/" +files.getString(getArguments().getInt("section_number") - 1));
			// Pages after the first scale the image with fit() alone, while the first page adds
			// centerInside() so the whole image fits inside the view.
			if (getArguments().getInt("section_number") > 1) {
				Picasso.get().load(imageBaseUrl + "/" +files.getString(getArguments().getInt("section_number") - 1)).fit().into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						progressBar.setVisibility(View.GONE);
					}
				});
				} else {
					Picasso.get().load(imageBaseUrl + "/" +files.getString(getArguments().getInt("section_number") - 1)).fit().centerInside().into(imageView, new Callback() {
						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {
							progressBar.setVisibility(View.GONE);
						}
					});
			}
				// The path strings were already read out, so the typed array can be released
				// before the asynchronous load finishes.
				files.recycle();
		}

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
			// The default layout is inflated first and replaced for every page after the first, so
			// only page 1 uses fragment_meus_planos_news.
			View view = layoutInflater.inflate(R.layout.fragment_meus_planos_news, viewGroup, false);
			if (getArguments().getInt("section_number") > 1) {
				view = layoutInflater.inflate(R.layout.fragment_meus_planos_news2, viewGroup, false);
			}

			Resources res = getResources();
			TypedArray newsTitle = res.obtainTypedArray(R.array.news_title_meusplanos);
			TypedArray newsSubTitle = res.obtainTypedArray(R.array.news_subtitle_meusplanos);
			TypedArray newsVerse = res.obtainTypedArray(R.array.news_verses_meusplanos);
			TypedArray newsBack = res.obtainTypedArray(R.array.news_background_meusplanos);
			TypedArray newsIcons = res.obtainTypedArray(R.array.news_icons_meusplanos);

			TextView textview = view.findViewById(R.id.newsTitulo);
			textview.setText(newsTitle.getString(getArguments().getInt("section_number") - 1));
			newsTitle.recycle();

			textview = view.findViewById(R.id.subnewsTitulo);
			// From N onward the flag-taking Html.fromHtml overload is used, and older releases use
			// the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				textview.setText(Html.fromHtml(newsSubTitle.getString(getArguments().getInt("section_number") - 1), Html.FROM_HTML_MODE_LEGACY));
			} else {
				textview.setText(Html.fromHtml(newsSubTitle.getString(getArguments().getInt("section_number") - 1)));
			}
			newsSubTitle.recycle();

			// The verse and icon views are looked up and filled only on the second layout, used by
			// pages after the first.
			if (getArguments().getInt("section_number") > 1) {
				textview = view.findViewById(R.id.subnewsVerse);
				textview.setText(newsVerse.getString(getArguments().getInt("section_number") - 1));
				AppCompatImageView imageview = view.findViewById(R.id.icon_news);
				// Falls back to R.drawable.share if the icons array entry is not a resource
				// reference.
				imageview.setImageResource(newsIcons.getResourceId(getArguments().getInt("section_number") - 1, R.drawable.share));
			}
			newsVerse.recycle();
			newsIcons.recycle();

			// setBackground exists from JELLY_BEAN onward, and older releases use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.findViewById(R.id.newsbackground).setBackground(newsBack.getDrawable(getArguments().getInt("section_number") - 1));
			} else {
				view.findViewById(R.id.newsbackground).setBackgroundDrawable(newsBack.getDrawable(getArguments().getInt("section_number") - 1));
			}
			newsBack.recycle();

			ImageButton closebutton = view.findViewById(R.id.closeButton);
			closebutton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Finishing after the start keeps Back from returning to this intro.
					Intent intent = new Intent(getActivity(), MeusPlanosActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});

			// Arrow buttons move the pager one page forward or back
			ImageButton goright = view.findViewById(R.id.rightGo);
			ImageButton goleft = view.findViewById(R.id.leftGo);
			// Page n sits at pager index n-1, so "right" targets index n and "left" targets n-2;
			// for page 3, right goes to index 3 (page 4) and left to index 1 (page 2).
			int maxpage = sectionCount;
			if (getArguments().getInt("section_number") == 1) {
				goright.setVisibility(View.VISIBLE);
				goleft.setVisibility(View.INVISIBLE);
				// With a single page, both arrows end up hidden.
				if (maxpage == 1) {
					goright.setVisibility(View.INVISIBLE);
				}
				goright.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
					}
				});
			} else if (getArguments().getInt("section_number") == maxpage) {
				// The last page shows only the left arrow.
				goright.setVisibility(View.INVISIBLE);
				goleft.setVisibility(View.VISIBLE);
				goleft.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
					}
				});
			} else {
				// Middle pages show both arrows, each with its own handler.
				goright.setVisibility(View.VISIBLE);
				goright.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(getArguments().getInt("section_number"), true);
					}
				});
				goleft.setVisibility(View.VISIBLE);
				goleft.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(getArguments().getInt("section_number") - 2, true);
					}
				});
			}
			return view;
		}

	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
	 * keeps created pages in the fragment manager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fragmentmanager) {
			super(fragmentmanager);
		}

		@Override
		public int getCount() {
			return sectionCount;
		}

		@Override
		public Fragment getItem(int position) {
			// Converts the 0-based pager position into the 1-based section number the fragment
			// expects.
			return NewsSectionFragment.newInstance(position + 1);
		}
	}

}
