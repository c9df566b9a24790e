/*
 * A form element holding a primary and a secondary string, with setValue narrowed for chaining.
 */
package form2;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DualFormElement extends FormElement {

    private String primary, secondary;

    public String getSecondary() {
        return secondary;
    }

    public String getPrimary() {
        return primary;
    }

    @Override
    public DualFormElement setValue(String value) {
        return (DualFormElement) super.setValue(value);
    }
}
