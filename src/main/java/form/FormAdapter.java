/*
 * Drives a RecyclerView form from a list of FormElement objects. Each element's getType value
 * picks the layout and view holder, and binding hands the element, its position and the context to
 * that holder. Holders for types 1 to 6, and for unknown types, get an InputValueWatcher built on
 * this adapter. Holders for types 7 to 11 get the adapter itself. In both cases the adapter, as a
 * FormValueListener, takes new values in updateValue, which writes the value into the element,
 * redraws the list and passes the element on to the FormListener.
 */
package form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;

import listener.FormListener;
import listener.FormValueListener;
import listener.InputValueWatcher;

import form2.FormElement;

import holder.BaseViewHolder;
import holder.HeaderViewHolder;
import holder.Type7ViewHolder;
import holder.Type10ViewHolder;
import holder.Type9ViewHolder;
import holder.Type8ViewHolder;
import holder.SwitchViewHolder;
import holder.Type4InputViewHolder;
import holder.Type2InputViewHolder;
import holder.Type3InputViewHolder;
import holder.Type6InputViewHolder;
import holder.Type5InputViewHolder;
import holder.DefaultInputViewHolder;

public class FormAdapter extends RecyclerView.Adapter<BaseViewHolder> implements FormValueListener {

  /**
   * Starts empty so counting and binding work before setItems is called. setItems keeps the
   * caller's list itself, so later changes to that list show up here.
   */
  private List<FormElement> items;
  private FormListener listener;
  private Context context;

  public FormAdapter(Context context, FormListener listener) {
    this.context = context;
    this.listener = listener;
    this.items = new ArrayList<>();
  }

  public void setItems(List<FormElement> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public List<FormElement> getItems() {
    return items;
  }

  /**
   * Walks the list comparing each element's tag with id and returns the first match. Returns null
   * when no tag matches or the list is empty.
   */
  public FormElement findItemById(int id) {
    for (FormElement item : items) {
      if (item.getTag()==id)
        return item;
    }
    return null;
  }

  public FormListener getListener() {
    return this.listener;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    // Holders are recycled across rows, so the watcher's position is refreshed before binding;
    // otherwise an edit would be written to the element the holder showed before. The header and
    // types 7 to 11 are built here without a watcher, hence the null check.
    if (holder.getInputWatcher()!=null)
      holder.getInputWatcher().updatePosition(holder.getAdapterPosition());
    holder.bind(position, items.get(position), context);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    View view;
    // 0 is the header, 11 the switch; every other type uses the plain element layout
    switch (viewType) {
      case 0:
        view = layoutInflater.inflate(R.layout.form_element_header, parent, false);
        return new HeaderViewHolder(view);
      case 1:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        // Types 1 to 6 each get a new InputValueWatcher with this adapter as its
        // FormValueListener.
        return new DefaultInputViewHolder(view, new InputValueWatcher(this));
      case 2:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type2InputViewHolder(view, new InputValueWatcher(this));
      case 3:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type3InputViewHolder(view, new InputValueWatcher(this));
      case 4:
          view = layoutInflater.inflate(R.layout.form_element, parent, false);
          return new Type4InputViewHolder(view, new InputValueWatcher(this));
      case 5:
          view = layoutInflater.inflate(R.layout.form_element, parent, false);
          return new Type5InputViewHolder(view, new InputValueWatcher(this));
      case 6:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type6InputViewHolder(view, new InputValueWatcher(this));
      case 7:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        // Types 7 to 11 take the context and this adapter directly instead of a watcher.
        return new Type7ViewHolder(view, context, this);
      case 8:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type8ViewHolder(view, context, this);
      case 9:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type9ViewHolder(view, context, this);
      case 10:
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new Type10ViewHolder(view, context, this);

      case 11:
        view = layoutInflater.inflate(R.layout.form_element_switch, parent, false);
        return new SwitchViewHolder(view, context, this);
      default:
        // Unknown type numbers fall back to the same plain input holder as type 1.
        view = layoutInflater.inflate(R.layout.form_element, parent, false);
        return new DefaultInputViewHolder(view, new InputValueWatcher(this));
    }
  }

  @Override
  public void updateValue(int position, String value) {
    // position must be a valid index into items. After the value is stored the whole list is
    // redrawn, then the listener, if set, receives the updated element.
    items.get(position).setValue(value);
    notifyDataSetChanged();
    if (listener != null) listener.onValueChanged(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The element's type is the viewType that onCreateViewHolder switches on; for example 0 yields
    // the header holder and 11 the switch holder.
    return items.get(position).getType();
  }
}
