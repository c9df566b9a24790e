package res;

import com.pelnevio.bibleoffline_pt_mulher.R;

/** String resources of the e-mail field check (validation.EmailValidator). */
public class BibleUtils {
    public static final int INVALID_EMAIL = R.string.invalid_email;
    public static final int EMPTY_EMAIL = R.string.empty_email;
}
