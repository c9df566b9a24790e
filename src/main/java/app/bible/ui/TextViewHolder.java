package app.bible.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.zhanghai.android.materialprogressbar.R;

/**
 *
 * Classe que define um view holder que consiste em apenas um {@link android.widget.TextView}
 *
 */
public class TextViewHolder extends RecyclerView.ViewHolder {

    /** o TextView no view holder. */
    public TextView text;

    /**
     * Construtor.
     *
     * @param view the view.
     */
    public TextViewHolder(View view) {
        super(view);
        // The id comes from the imported R of the progress-bar library. The inflated layout must
        // define it, or text is null.
        text = view.findViewById(R.id.text);

    }



}
