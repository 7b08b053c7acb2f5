/*
 * Replaces the stored search in AppPrefs: numbered SearchResultId and SearchResultName keys, their
 * count in SearchResultCount and the query in SearchQuery.
 */
package com.cydaren.digiclockyweatherwidget.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydaren.digiclockyweatherwidget.model.SearchResults;

// Rezultati zadnje pretrage lokacija, u AppPrefs
public class SearchStore {

    // Spremi rezultate, umjesto prethodnih
    public static void saveResults(Context context, SearchResults results) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Obrisi stare rezultate
        int oldCount = prefs.getInt("SearchResultCount", 0);
        // Removing the old slots keeps a shorter list from leaving stale ones. Keys re-put below
        // still keep their new value, as an Editor applies removals before puts.
        for (int i = 0; i < oldCount; i++) {
            editor.remove("SearchResultId" + i);
            editor.remove("SearchResultName" + i);
        }

        // Prazna mjesta (greska kod parsiranja) preskacemo
        int count = 0;
        for (SearchResults.SearchResultItem item : results.items) {
            if (item == null)
                continue;
            // Keys are numbered by count, not by array index, so items [a, null, b] store b in
            // slot 1 and a count of 2.
            editor.putInt("SearchResultId" + count, item.getId());
            editor.putString("SearchResultName" + count, item.getName());
            count++;
        }

        editor.putInt("SearchResultCount", count);
        editor.putString("SearchQuery", results.query);
        editor.apply();
    }
}
