package listener;

/** Receives the new value of the element at a list position (FormAdapter implements it). */
public interface FormValueListener {
    void updateValue(int position, String value);
}
