package res;

import com.pelnevio.bibleoffline_pt_mulher.R;

/** Plural resources of the length check (validation.MinLengthValidator). */
public class PluralStrings {
    public static final int MIN_LENGTH = R.plurals.min_length;
}
