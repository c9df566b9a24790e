/*
 * Builds a grid of chapter numbers for one book and reports taps to a ChapterClickListener. The
 * constructor fills the labels "1" through num. When read marks are on, it also reads one
 * preference flag per chapter from the "Options" file. It also takes the current chapter from
 * "cap" once at that time. onBindViewHolder then colors, bolds and marks each cell from those
 * snapshots. The listener receives the zero-based position, so chapter n arrives as n - 1.
 */
package app.bible.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;

public class NumberGridAdapter extends RecyclerView.Adapter<NumberGridAdapter.GridViewHolder> {

    private List<String> numbers;
    private List<Boolean> readMarks;
    private Integer bookId;
    private Boolean showReadMarks;
    private Integer currentChapter;
    private SharedPreferences prefs;
    private ChapterClickListener listener;

    public NumberGridAdapter(int num, Integer mLivro, Boolean showRead, Context context, String livro, ChapterClickListener listener) {
        this.bookId = mLivro;
        // num is only a capacity hint; the loop below adds exactly num labels, and num of 0 gives
        // an empty grid.
        this.numbers = new ArrayList<String>(num);
        this.readMarks = new ArrayList<Boolean>(num);
        this.showReadMarks = showRead;
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Read once here, so a chapter change made while this adapter lives is not reflected in
        // the bold cell.
        currentChapter = prefs.getInt("cap", 1);
        for (int i = 0; i < num; i++) {
            numbers.add(String.valueOf(i + 1));
            if (showReadMarks) {
                // Keys are "read_" plus the book string plus the one-based chapter, e.g. livro "X"
                // and i = 2 read "read_X_3"; a missing key counts as unread.
                boolean hasRead = prefs.getBoolean("read_" + livro + "_" + (i + 1), false);
                if (hasRead) {
                    readMarks.add(true);
                } else {
                    readMarks.add(false);
                }
            }
        }
        // readMarks stays empty when showRead is false, which is fine because it is only read
        // under the same flag.
        this.listener = listener;
    }

    private void onItemClicked(int pos, View view) {
        // Passes the view and the zero-based position; the receiver adds 1 to get the chapter
        // number.
        listener.onItemClick(view, pos);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder gridViewHolder, final int pos) {
        final String number = numbers.get(pos);
        gridViewHolder.label.setText(number);
        // Books 1 and 15 get white numbers; every other id, including 0, gets the same
        // biblia_texto color.
        if (bookId == 1 || bookId == 15) {
            gridViewHolder.label.setTextColor(ContextCompat.getColor(gridViewHolder.label.getContext(), R.color.white));
        } else if (bookId == 0) {
            gridViewHolder.label.setTextColor(ContextCompat.getColor(gridViewHolder.label.getContext(), R.color.biblia_texto));
        } else { // Outros livros da bíblia
            gridViewHolder.label.setTextColor(ContextCompat.getColor(gridViewHolder.label.getContext(), R.color.biblia_texto));
        }
        if (showReadMarks) {
            // Visual mark to current chapter checkbox
            if (currentChapter == pos + 1) {
                // The current chapter is one-based, so position 4 is bold when "cap" is 5. The
                // else branch sets the normal style again because views are recycled between
                // cells.
                gridViewHolder.label.setTypeface(gridViewHolder.label.getTypeface(), Typeface.BOLD);
            } else {
                gridViewHolder.label.setTypeface(Typeface.create(gridViewHolder.label.getTypeface(), Typeface.NORMAL));
            }
            if (readMarks.get(pos)) {
                // Books 1 and 15 show the dark variant of the read mark, matching their white
                // text; other books show the normal mark.
                if (bookId == 1 || bookId == 15) {
                    // we need to use other image color
                    gridViewHolder.readMarkDark.setVisibility(View.VISIBLE);
                } else {
                    gridViewHolder.readMark.setVisibility(View.VISIBLE);
                }
            } else {
                gridViewHolder.readMark.setVisibility(View.GONE);
                gridViewHolder.readMarkDark.setVisibility(View.GONE);
            }
        }
        gridViewHolder.label.setOnClickListener(v -> {
            // pos is the position captured at bind time, which holds as long as the list is never
            // reordered.
            onItemClicked(pos, v);
        });
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {

        protected TextView label;
        protected ImageView readMark;
        protected ImageView readMarkDark;

        public GridViewHolder(View v) {
            super(v);
            // The label and mark ids come from the progress-bar library's R, the dark mark from
            // the app's R; R.layout.item must contain all three.
            this.label=(TextView)  v.findViewById(me.zhanghai.android.materialprogressbar.R.id.text);
            this.readMark=(ImageView) v.findViewById(me.zhanghai.android.materialprogressbar.R.id.image);
            this.readMarkDark=(ImageView) v.findViewById(R.id.imageblack);
        }
    }

    public interface ChapterClickListener {
        void onItemClick(View v, int position);
    }

}
