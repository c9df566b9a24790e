package holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import form2.FormElement;
import listener.InputValueWatcher;

/** Row of FormAdapter: shows one FormElement. Only text-input rows have a watcher. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public InputValueWatcher getInputWatcher() {
        return null;
    }

    public abstract void bind(int position, FormElement item, Context context);
}
