package listener;

import form2.FormElement;

/** Told by FormAdapter after an element's value has changed. */
public interface FormListener {
    void onValueChanged(FormElement element);
}
