package app.progress;

import com.facebook.FacebookException;

/**
 * Generic result callback; errors arrive as FacebookException.
 */
public interface ResultCallback<RESULT> {

    /**
     * Called on success.
     * @param data the result
     */
    void onSuccess(RESULT data);

    /**
     * Called on cancel.
     */
    void onCancel();

    /**
     * Called on error.
     * @param error {@link FacebookException}
     */
    void onError(FacebookException error);
}
