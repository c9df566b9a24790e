package form2;

public class TextFormElement extends FormElement {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * The cast holds because the base setter returns this object.
     */
    @Override
    public TextFormElement setValue(String value) {
        return (TextFormElement) super.setValue(value);
    }

}
