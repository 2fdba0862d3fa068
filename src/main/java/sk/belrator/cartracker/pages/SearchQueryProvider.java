/*
 * Supplies filter results for the main page's description list by asking storage for text rows
 * over page.descriptionColumns. A null filter passes null; other text gets a trailing %, so "Bra"
 * becomes "Bra%".
 */
package sk.belrator.cartracker.pages;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import sk.belrator.cartracker.MyApp;

final class SearchQueryProvider implements FilterQueryProvider {

    final MainPage page;


    SearchQueryProvider(MainPage mainPage) {
        page = mainPage;
    }


    @Override
    public final Cursor runQuery(CharSequence str) {

        if (str == null)
            return MyApp.storage.queryTexts(page.descriptionColumns, null);

        return MyApp.storage.queryTexts(page.descriptionColumns, str.toString() + "%");
    }

}
