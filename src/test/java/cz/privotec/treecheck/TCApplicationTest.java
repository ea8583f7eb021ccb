/*
 * Checks the application's first-start work and its language setting on the Robolectric
 * application, which each test gets fresh. The device locale, set through the qualifiers, chooses
 * the default language, and an unlisted locale gives English. changeDefaultTCLanguage accepts a
 * listed code and broadcasts the change, while an unlisted code changes nothing and sends nothing.
 */
package cz.privotec.treecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;


public class TCApplicationTest extends AppTest {

    @Test
    @Config(qualifiers = "cs")
    public void firstStartChoosesDeviceLanguageMakesKeyAndSeedsFilterOnce() {
        TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
        // The cs qualifier makes Czech the device locale, and Czech is kept because it is a listed
        // language.
        assertEquals("cs", app.defaultTCLanguage());
        String key = app.getUniqueUserKey();
        assertNotNull(key);
        List<MyHerbalFilter> filters = MyHerbalFilter.loadUserFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0).equals(MyHerbalFilter.MyHerbalFilterType.inHerbarium));
        // After the first start the migration marker reads 1, and a later onCreate must see it and
        // skip the seeding.
        assertEquals(1, app.getSharedPreferences().getInt("migration", 0));

        // a second start keeps the key and does not seed again
        MyHerbalFilter.storeUserFilters(java.util.Collections.<MyHerbalFilter>emptyList());
        app.onCreate();
        assertEquals(key, app.getUniqueUserKey());
        assertEquals(0, MyHerbalFilter.loadUserFilters().size());
    }

    @Test
    @Config(qualifiers = "de")
    public void unlistedDeviceLanguageFallsBackToEnglish() {
        TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
        assertEquals("en", app.defaultTCLanguage());
    }

    @Test
    public void changeDefaultLanguageAcceptsListedCodeAndRefusesOther() {
        TCApplication app = (TCApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.changeDefaultTCLanguage("pl"));
        assertEquals("pl", app.defaultTCLanguage());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(TCApplication.TREE_CHECKER_LANGUAGE_CHANGED_BROADCAST, sent.get(sent.size() - 1).getAction());
        // The count is kept so the refused change can be shown to add no broadcast.
        int broadcasts = sent.size();

        // The de locale fell back to English in the previous test, so this code is refused and the
        // language stays pl.
        assertFalse(app.changeDefaultTCLanguage("de"));
        assertEquals("pl", app.defaultTCLanguage());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }
}
