/*
 * Shows one random verse in a home-screen widget, like TelaWidget, but maps each height to the
 * next smaller layout. For each widget id, onUpdate and onAppWidgetOptionsChanged build a
 * SimpleVerseUpdateTask and call run() at once on the calling thread. The task picks a layout
 * through createRemoteViews and draws a random book|chapter|verse key from a string array. It
 * queries the bible table for that row, fills the title and text, and sets a tap intent carrying
 * the key. Every run replaces the provider's database and bookNames fields and closes the database
 * at the end.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import app.database.BibleDbHelper;

import app.bible.ui.AppUtils;

import java.io.IOException;
import java.util.Random;
import java.util.TimerTask;

public class TelaWidget2 extends AppWidgetProvider {
    BibleDbHelper database;
    String[] bookNames;
    Integer defaultCode = 31102;

    /**
     * Converts a dp size to cells as ceil(size + 30) / 70, truncated: 40 gives 1, 110 gives 2, 180
     * gives 3, 250 gives 4 and 320 gives 5.
     */
    private static int computeRows(int size) {
        double d = (double) size;
        Double.isNaN(d);
        return (int) (Math.ceil(d + 30.0d) / 70.0d);
    }

    /**
     * The height alone selects the layout, one step below TelaWidget: one row or fewer gets
     * widgetsmall, two gets widget, three gets widgetlarge2, four gets widgetlarge3 and five or
     * more get widgetlarge4.
     */
    private RemoteViews createRemoteViews(Context context, int minWidth, int minHeight) {
        int computeRows = computeRows(minHeight);
        Log.d("ImagesWidgetProvider", "Rows: " + computeRows + " Columms: " + computeRows(minWidth));
        if (computeRows <= 1) {
            return new RemoteViews(context.getPackageName(), R.layout.widgetsmall);
        }
        if (computeRows == 2) {
            return new RemoteViews(context.getPackageName(), R.layout.widget);
        }
        if (computeRows == 3) {
            return new RemoteViews(context.getPackageName(), R.layout.widgetlarge2);
        }
        if (computeRows == 4) {
            return new RemoteViews(context.getPackageName(), R.layout.widgetlarge3);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widgetlarge4);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        Log.d("ImagesWidgetProvider", "Changed dimensions");
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(i);
        appWidgetManager.updateAppWidget(i, createRemoteViews(context, appWidgetOptions.getInt("appWidgetMinWidth"), appWidgetOptions.getInt("appWidgetMinHeight")));
        new SimpleVerseUpdateTask(context, appWidgetManager, i).run();
        Log.i("ImagesWidgetProvider", "onUpdate " + i);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("ImagesWidgetProvider", "onEnabled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            new SimpleVerseUpdateTask(context, appWidgetManager, i).run();
            Log.i("ImagesWidgetProvider", "onUpdate " + i);
        }
    }

    /**
     * Holds the views, manager and id for one widget. The layout is fixed when the task is
     * constructed, so run() fills whatever size was reported then.
     */
    private class SimpleVerseUpdateTask extends TimerTask {
        AppWidgetManager appWidgetManager;
        Context context;
        RemoteViews updateViews;
        int widgetId;

        public SimpleVerseUpdateTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            this.appWidgetManager = appWidgetManager;
            this.context = context;
            // Below API 16 no size options exist, so the smallest layout is always used.
            if (Build.VERSION.SDK_INT >= 16) {
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                this.updateViews = TelaWidget2.this.createRemoteViews(context, appWidgetOptions.getInt("appWidgetMinWidth"), appWidgetOptions.getInt("appWidgetMinHeight"));
            } else {
                this.updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetsmall);
            }
            this.widgetId = appWidgetId;
        }

        @Override
        public void run() {
            try {
                SharedPreferences options = this.context.getSharedPreferences("Options", 0);
                // The stored version picks the book-name list, falling back to the string resource
                // when none was saved.
                String primaryVersion = options.getString("versaob", this.context.getResources().getString(R.string.versaob));
                TelaWidget2.this.bookNames = AppUtils.getBookNames(primaryVersion, this.context);
                TelaWidget2 telaWidget2 = TelaWidget2.this;
                Context context = this.context;
                // The shared database field is replaced on every run; the outer finally closes it
                // after success or failure.
                telaWidget2.database = new BibleDbHelper(context);
                try {
                    TelaWidget2.this.database.ensureDatabase();
                    try {
                        TelaWidget2.this.database.openDatabase();
                        String[] paragraphs = this.context.getResources().getStringArray(R.array.verseswidget);
                        // An entry missing one of its three "|"-separated parts makes the index
                        // access below throw, which ends the run without an update.
                        String paragraph2 = paragraphs[new Random().nextInt(paragraphs.length)];
                        String[] verseSplited2 = paragraph2.split("\\|");
                        Log.v(" Teste 1 ------> ", paragraph2);
                        Log.v(" Teste 2 ------> ", verseSplited2[0]);
                        Log.v(" Teste 3 ------> ", verseSplited2[1]);
                        Log.v(" Teste 4 ------> ", verseSplited2[2]);
                        // Book, chapter and verse are bound as arguments and must all match the
                        // same row.
                        Cursor cursor = TelaWidget2.this.database.getWritableDatabase().query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ? and versiculo = ?", new String[]{verseSplited2[0], verseSplited2[1], verseSplited2[2]}, null, null, null);
                        try {
                        // With no matching row this move fails and the getString calls throw; the
                        // inner finally still closes the cursor.
                        cursor.moveToPosition(0);
                        Log.i("ImagesWidgetProvider", "---------------------------------->" + cursor.getString(0));
                        // AppUtils.getBookIndex maps the book column to a position in bookNames.
                        // Chapter 3, verse 16 gives a title like "Name - 3.16:".
                        String str = TelaWidget2.this.bookNames[AppUtils.getBookIndex(cursor.getString(0))];
                        String string = cursor.getString(1);
                        String string2 = cursor.getString(2);
                        String htmlTextCB = cursor.getString(3);
                        // The contents of <n> notes are dropped before rendering the HTML
                        String paragraph = "" + Html.fromHtml(htmlTextCB.replace("\ufffd", "à").replace("{~}", "")
                                .replaceAll("(?<=<n>).*?(?=</n>)", ""));
                        this.updateViews.setTextViewText(R.id.w_title_verse, str + " - " + string + "." + string2 + ":");
                        this.updateViews.setTextViewText(R.id.w_verse, paragraph);
                        // The default of 1 sends taps to the drawer screen; any other saved value
                        // uses the plain main screen.
                        Integer escolheuMenu = Integer.valueOf(options.getInt("escolheumenu", 1));
                        Intent openNPage = new Intent(this.context, YourAppMainActivity.class).addFlags(67108864);
                        if (escolheuMenu.intValue() == 1) {
                            openNPage = new Intent(this.context, YourAppMainActivityDrawer.class).addFlags(67108864);
                        }
                        openNPage.putExtra("livrow", verseSplited2[0]);
                        openNPage.putExtra("capw", verseSplited2[1]);
                        openNPage.putExtra("verw", verseSplited2[2]);
                        // The widget id as request code keeps one pending intent per widget.
                        // FLAG_UPDATE_CURRENT replaces its extras with this run's key.
                        PendingIntent pi = PendingIntent.getActivity(this.context, this.widgetId, openNPage, PendingIntent.FLAG_UPDATE_CURRENT);
                        this.updateViews.setOnClickPendingIntent(R.id.w_widget_click, pi);
                        this.appWidgetManager.updateAppWidget(this.widgetId, this.updateViews);
                        } finally {
                            cursor.close();
                        }
                    } catch (SQLException sqle) {
                        throw sqle;
                    } finally {
                        // Runs after the cursor's own finally, so the cursor is always closed
                        // before the database.
                        TelaWidget2.this.database.close();
                    }
                } catch (IOException e) {
                    // This Error is not caught by the Exception handler below and propagates out
                    // of run().
                    throw new Error("Unable to create database");
                }
            } catch (Exception ignored) {
            }
        }
    }
}
