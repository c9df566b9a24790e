/*
 * A form element holding a list of items and the selected one. A null item list reads as a new
 * empty list, and setValue is narrowed for chaining.
 */
package form2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ListFormElement extends FormElement {

    private List<String> items;
    private String selectedItem;

    public List<String> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    @Override
    public ListFormElement setValue(String value) {
        return (ListFormElement) super.setValue(value);
    }
}
