package app.constraints;

/**
 * Told by a constraint tracker each time the tracked value changes.
 *
 * @param <T> the tracked value
 */
public interface ConstraintListener<T> {
    void onConstraintChanged(T newValue);
}
