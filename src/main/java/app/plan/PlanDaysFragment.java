/*
 * Shows one day of a reading plan as a vertical list of cards, built from string-array resources
 * and check states saved in preferences. newInstance stores the plan code and day index as
 * arguments. onCreateView reads them, loads preferences and book names, and sets up the
 * RecyclerView. onResume then calls loadDays, which needs all of these in place. Each plan-array
 * entry is a ';'-separated list of readings; loadDays turns them into CardItem2 cards, with an
 * optional devotional card first, and gives them to a DayAdapter.
 */
package app.plan;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.DayAdapter;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlanDaysFragment extends Fragment {
    View rootView = null;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    DayAdapter adapter;
    boolean loading;
    RecyclerView recyclerView;
    String bookCode, versionCode;
    String[] bookNames;
    String[] bookAbbreviations;
    Integer[] sortIndexes, displayIndexes;
    int sortMode, viewMode, selectedPosition, anchorPosition;

    boolean hasNivPurchase;
    TypedArray planArray, devotionalArray;
    /**
     * Static, so the list is shared by every instance of this fragment and is replaced on each
     * loadDays call.
     */
    private static List<CardItem2> planItems;
    private String planCode;
    private int planDay;
    /**
     * Flipped on every onResume; both branches reload the list.
     */
    Boolean reloadToggle = true;

    /**
     * These argument keys must match the ones read back in onCreateView.
     */
    public static PlanDaysFragment newInstance(String cod_plano, int dia_plano) {
        PlanDaysFragment myFragment = new PlanDaysFragment();

        Bundle args = new Bundle();
        args.putString("cod_plano", cod_plano);
        args.putInt("dia_plano",dia_plano);
        myFragment.setArguments(args);

        return myFragment;
    }

    public void loadDays() {

        planItems = new ArrayList<CardItem2>();

        Resources res = this.getResources();

        // Looks up an array resource whose name is the plan code itself; each element describes
        // one day of the plan, and planDay indexes into it below.
        planArray = res.obtainTypedArray(getResources().getIdentifier(planCode, "array", getActivity().getPackageName()));

        if (AppUtils.isDevPlan(planCode) || AppUtils.isDevIntroPlan(planCode)
                || AppUtils.isWeeklyPlan(planCode)) {
            // The devotional array resource is named by prefixing the plan code with
            // "devocional_". It is obtained only for the three devotional plan kinds and released
            // at the end of this method.
            devotionalArray = res.obtainTypedArray(
                    getResources().getIdentifier( "devocional_" + planCode, "array", getActivity().getPackageName()));
        }

        String cap = "";
        // The day's readings, split on ';'. Each reading is itself '_'-separated into a book code,
        // a chapter and an optional verse or verse range.
        String as[] = planArray.getString(planDay).split(";");

        // Devocional do dia
        if (AppUtils.isDevPlan(planCode)) {
            CardItem2 item = new CardItem2();
            // Numbering is one-based: day index 0 is titled devotional 1.
            item.name = getString(R.string.devotional_plan) + " " + (planDay + 1);
            // Devotional check state is kept under planCode_devotional_planDay, separate from the
            // reading keys; the same key is stored as the subtitle.
            item.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + planDay, false);
            item.subtitle = planCode + "_" + "devotional" + "_" + planDay;
            item.key = planCode;
            item.index = planDay;
            item.rowIndex = planArray.length();
            planItems.add(item);
        }

        // Devocional do primeiro dia
        if (AppUtils.isDevIntroPlan(planCode) && planDay == 0) {
            CardItem2 item = new CardItem2();
            item.name = getString(R.string.intro_plan);
            item.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + planDay, false);
            item.subtitle = planCode + "_" + "devotional" + "_" + planDay;
            item.key = planCode;
            item.index = planDay;
            item.rowIndex = planArray.length();
            planItems.add(item);
        }

        // Devocional semanal
        if (AppUtils.isWeeklyPlan(planCode) && (planDay == 0 || planDay == 7 || planDay == 14
                || planDay == 21 || planDay == 28 || planDay == 35 || planDay == 42 || planDay == 49 || planDay == 56
                || planDay == 63 || planDay == 70 || planDay == 77 || planDay == 84)) {
            CardItem2 item = new CardItem2();
            item.name = getString(R.string.devotional_plan) + " " + ((planDay / 7) + 1);
            item.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + planDay, false);
            item.subtitle = planCode + "_" + "devotional" + "_" + planDay;
            item.key = planCode;
            item.index = planDay;
            item.rowIndex = planArray.length();
            planItems.add(item);
        }

        // Leituras bíblicas
        for (int i = 0; i < as.length; i++) {

            String[] partes = as[i].split("_");
            CardItem2 item = new CardItem2();

            // With chapter 3, verse 16 and end verse 18, part counts 2, 3 and 4 give "Book 3",
            // "Book 3:16" and "Book 3:16-18"; any other count leaves the name unset.
            if (partes.length == 2) {
                // Livro + Capitulo
                cap += bookNames[AppUtils.getBookIndex(partes[0])];
                cap += " ";
                cap += partes[1];
                item.name = cap;
            }

            if (partes.length == 3) {
                // Livro + Capitulo:Versiculo
                cap += bookNames[AppUtils.getBookIndex(partes[0])];
                cap += " ";
                cap += partes[1];
                cap += ":";
                cap += partes[2];
                item.name = cap;
            }

            if (partes.length == 4) {
                // Livro + Capitulo:Versiculo-Versiculo
                cap += bookNames[AppUtils.getBookIndex(partes[0])];
                cap += " ";
                cap += partes[1];
                cap += ":";
                cap += partes[2];
                cap += "-";
                cap += partes[3];
                item.name = cap;
            }

            // Reading check state uses the key planCode_day_readingIndex, so the check is tied to
            // the reading's position within the day's entry.
            item.enabled = prefs.getBoolean(planCode + "_" + planDay + "_" + i, false);
            item.subtitle = planCode + "_" + planDay + "_" + i;
            item.key = planCode;
            item.index = planDay;
            // rowIndex carries the number of days in the plan and colIndex the index of this day's
            // last reading.
            item.rowIndex = planArray.length();
            item.colIndex = as.length-1;
            planItems.add(item);

            // Reset so the next reading's name does not start with this one's text.
            cap = "";
        }

        // The TypedArrays are recycled once read; devotionalArray is also nulled so it is recycled
        // only once.
        planArray.recycle();
        if (devotionalArray != null) {
            devotionalArray.recycle();
            devotionalArray = null;
        }

        // A new adapter is built on every load rather than the old one being updated.
        adapter = new DayAdapter(planItems, getActivity(), new DayAdapter.DayAdapterCallback() {
        });
        // Needs the RecyclerView found in onCreateView, so loadDays must run only after the view
        // exists.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dias_list, container, false);

        backupManager = new BackupManager(getActivity());
        // The same "Options" preferences file that loadDays reads check states from.
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bookCode = prefs.getString("livro", "01O");
        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        // Book names depend on the stored version code, which falls back to the versaob string
        // resource.
        bookNames = AppUtils.getBookNames(versionCode, getActivity());
        sortIndexes = new Integer[bookNames.length];
        displayIndexes = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        viewMode = prefs.getInt("modo", 0);
        hasNivPurchase = prefs.getBoolean("compra_niv", false);
        selectedPosition = 0;
        anchorPosition = 0;

        loading = false;

        int lastFilter = prefs.getInt("tabcapo", 0);

        // The abbreviation array is chosen by the language of the current version.
        if (AppUtils.isPortuguese(versionCode)) {
            bookAbbreviations = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            bookAbbreviations = getResources().getStringArray(R.array.ablivros_en);
        }

        // Without arguments, planCode stays null and planDay stays 0.
        if (getArguments()!=null) {
            planCode = getArguments().getString("cod_plano");
            planDay = getArguments().getInt("dia_plano");
        }

        // Any exception during list setup is only printed; the inflated view is still returned.
        try {
            Log.v("Plano: ", getArguments().getString("cod_plano")+" "+planDay);

            recyclerView = rootView.findViewById(R.id.myList);

            // Returning true lets change animations rebind the existing view holder instead of
            // cross-fading a copy.
            final DefaultItemAnimator anim = new DefaultItemAnimator() {
                @Override
                public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
                    return true;
                }
            };
            recyclerView.setItemAnimator(anim);

            LinearLayoutManager layout = new LinearLayoutManager(getActivity());
            layout.setOrientation(LinearLayoutManager.VERTICAL);

            int position = AppUtils.getBookIndex(bookCode);

            if (sortMode == 1) {
                List<Integer> list = Arrays.asList(sortIndexes);
                position = list.indexOf(position);
            }

            // The list always opens at its first card.
            layout.scrollToPositionWithOffset(0,0);
            recyclerView.setLayoutManager(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume rebuilds the list, so check states are read again from preferences.
        if (reloadToggle) {
            reloadToggle = false;
            loadDays();
        } else {
            reloadToggle = true;
            loadDays();
        }
    }
}
