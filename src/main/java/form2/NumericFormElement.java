/*
 * Builds numeric form elements fluently. create presets type 4, and each with method casts the
 * base setter's returned this back to NumericFormElement.
 */
package form2;

@SuppressWarnings("unused")
public class NumericFormElement extends FormElement {

    @SuppressWarnings("SpellCheckingInspection")
    public static NumericFormElement create() {
        // A later withType call overwrites this preset.
        return new NumericFormElement().withType(4);
    }

    public NumericFormElement withTag(int tag) {
        return (NumericFormElement) super.setTag(tag);
    }

    public NumericFormElement withTitle(String title) {
        return (NumericFormElement) super.setTitle(title);
    }

    public NumericFormElement withType(int type) {
        return (NumericFormElement) super.setType(type);
    }

    @Override
    public NumericFormElement setValue(String value) {
        return (NumericFormElement) super.setValue(value);
    }

}
