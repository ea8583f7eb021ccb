/*
 * Robolectric test for the herbarium filter screen, opened through MyHerbalFilterActivity.show
 * with the stored filters and a listener that records each list it receives. It toggles choice
 * chips, types a taxon and a city, and takes a city suggestion with the keyboard's Done. It then
 * presses the toolbar's Done and checks that the screen finishes, that the listener got the new
 * filters and that the same list was stored. chips and describe flatten a chip group and a filter
 * list into strings for short assertions.
 */
package cz.privotec.treecheck.activities.profile.my_herbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter.MyHerbalFilterType;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyHerbalFilterActivityTest extends AppTest {

    static String chips(ChipGroup group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            // Each chip reads as its text plus "+" when checked, joined by ", ", e.g. "Favourite+,
            // Significant, In herbarium".
            text.append(i > 0 ? ", " : "").append(chip.getText()).append(chip.isChecked() ? "+" : "");
        }
        return text.toString();
    }

    static String describe(List<MyHerbalFilter> filters) {
        StringBuilder text = new StringBuilder();
        // A filter with a value prints as type=value, one without as its type alone; entries are
        // space-separated and the last space is trimmed, e.g. "favorite taxon=quercus
        // location=Brno".
        for (MyHerbalFilter filter : filters) text.append(filter.type).append(filter.value != null ? "=" + filter.value : "").append(' ');
        return text.toString().trim();
    }

    @Test
    public void choiceChipsTaxonAndCityWithSuggestionAreStoredOnDone() {
        // as my herbarium opens it: with the stored filters (the first start stores "in herbarium")
        List<List<MyHerbalFilter>> changed = new ArrayList<>();
        Activity myHerbal = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener copies each list it gets, so later changes to the screen's own list cannot
        // alter what is asserted.
        MyHerbalFilterActivity.show(myHerbal, MyHerbalFilter.loadUserFilters(), filters -> changed.add(new ArrayList<>(filters)), false);
        MyHerbalFilterActivity screen = startedFrom(myHerbal, MyHerbalFilterActivity.class);
        ChipGroup group = screen.findViewById(R.id.filter_cg);
        assertEquals("Favourite, Significant, In herbarium+", chips(group));

        // Each tap toggles one chip: Favourite becomes checked and In herbarium unchecked.
        group.getChildAt(0).performClick();
        group.getChildAt(2).performClick();
        assertEquals("Favourite+, Significant, In herbarium", chips(group));

        EditText taxon = screen.findViewById(R.id.taxon_sv).findViewById(R.id.search_et);
        taxon.setText("quercus");
        EditText city = screen.findViewById(R.id.location_sv).findViewById(R.id.search_et);
        city.setText("Br");
        // Typed taxon and city text appear at once as checked chips after the three choice chips.
        assertEquals("Favourite+, Significant, In herbarium, quercus+, Br+", chips(group));
        // the suggestion (a Czech city; Bratislava is in Slovakia) is taken with the keyboard's Done
        idleUntil(() -> {
            // Done is sent again on every poll because the suggestion arrives asynchronously; the
            // wait ends once the field holds the suggested city.
            city.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return "Brno".equals(city.getText().toString());
        });
        assertEquals("Favourite+, Significant, In herbarium, quercus+, Brno+", chips(group));

        screen.findViewById(R.id.app_toolbar_right_text_button).performClick();
        assertTrue(screen.isFinishing());
        // The unchecked choice chips are left out, and the listener's first list must match what
        // loadUserFilters returns afterwards.
        assertEquals("favorite taxon=quercus location=Brno", describe(changed.get(0)));
        assertEquals(describe(changed.get(0)), describe(MyHerbalFilter.loadUserFilters()));
    }
}
