/*
 * Backs the search box's recent-query suggestions by registering the AUTHORITY and query-only MODE
 * that the search screen reuses.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.pelnevio.bibleoffline_pt_mulher.bibleoffline.busca.MySuggestionProvider";

	public final static int MODE = DATABASE_MODE_QUERIES;

	public MySuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
