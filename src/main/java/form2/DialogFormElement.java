/*
 * A form element shown as a dialog, carrying a message, option and button lists, and labels that
 * default to Ok and Cancel.
 */
package form2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class DialogFormElement extends FormElement {

    private String message;
    private List<String> options, buttons;
    private String positiveLabel = "Ok", negativeLabel = "Cancel";

    public String getNegativeLabel() {
        return negativeLabel;
    }

    // A null list comes back as a fresh empty list, so adding to it stores nothing here.
    public List<String> getOptions() {
        return options == null ? new ArrayList<>() : options;
    }

    public List<String> getButtons() {
        return buttons == null ? new ArrayList<>() : buttons;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveLabel() {
        return positiveLabel;
    }

    // Narrows the return type so chained calls keep DialogFormElement.
    @Override
    public DialogFormElement setValue(String value) {
        return (DialogFormElement) super.setValue(value);
    }
}
