/*
 * Builds input form elements fluently. create presets type 1, and each with method wraps a base
 * setter and casts the returned this back to InputFormElement.
 */
package form2;

@SuppressWarnings("unused")
public class InputFormElement extends FormElement {

    /**
     * Any later withType call overwrites this preset.
     */
    public static InputFormElement create() {
        return new InputFormElement().withType(1);
    }

    public InputFormElement withHint(String hint) {
        return (InputFormElement) super.setHint(hint);
    }

    public InputFormElement withTag(int tag) {
        return (InputFormElement) super.setTag(tag);
    }

    public InputFormElement withTitle(String title) {
        return (InputFormElement) super.setTitle(title);
    }

    public InputFormElement withType(int type) {
        return (InputFormElement) super.setType(type);
    }

    @Override
    public InputFormElement setValue(String value) {
        return (InputFormElement) super.setValue(value);
    }
}
