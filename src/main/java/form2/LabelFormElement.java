/*
 * A form element with a label string, with setValue narrowed for chaining.
 */
package form2;

public class LabelFormElement extends FormElement {
    private String label;

    public String getLabel() {
        return label;
    }

    @Override
    public LabelFormElement setValue(String value) {
        return ((LabelFormElement) super.setValue(value));
    }
}
