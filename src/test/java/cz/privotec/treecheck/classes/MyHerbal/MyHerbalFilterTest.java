/*
 * Checks MyHerbalFilter in three ways: that equality depends only on the filter type, that a list
 * of filters survives storeUserFilters and loadUserFilters with titles coming from the value or
 * else the type, and that filters sent with getUserHerbarium narrow the signed-in user's list on
 * the server. list() turns a request into comma-joined acodes so results compare as single
 * strings.
 */
package cz.privotec.treecheck.classes.MyHerbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter.MyHerbalFilterType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHerbalFilterTest extends AppTest {

    private static MyHerbalFilter filter(MyHerbalFilterType type, String value) {
        return new MyHerbalFilter(type, value);
    }

    /** The acodes of the signed-in user's herbarium list for these filters. */
    private static String list(MyHerbalFilter... filters) {
        Answer<List<UserHerbarium>> answer = new Answer<>();
        // The filters go to the server with the request, so the filtering checked here happens on
        // the server side.
        ApiManager.getInstance().getUserHerbarium(Arrays.asList(filters), answer);
        List<String> acodes = new ArrayList<>();
        for (UserHerbarium item : answer.body()) acodes.add(item.acode);
        // An empty result joins to "", which is what a city with no herbarium trees returns below.
        return String.join(",", acodes);
    }

    private static void manage(int treeId, boolean favourite, ManageHerbarium.Operation operation) {
        Answer<String> answer = new Answer<>();
        // Adds the tree to, or removes it from, the signed-in user's herbarium on the server.
        new ManageHerbarium(treeId, favourite, operation).sendToAPI(RuntimeEnvironment.getApplication(), answer);
        answer.body();
    }

    @Test
    public void filtersAreEqualByTypeAndEqualTheirType() {
        MyHerbalFilter brno = filter(MyHerbalFilterType.location, "Brno");
        // Two location filters are equal even with different cities.
        assertTrue(brno.equals(filter(MyHerbalFilterType.location, "Praha")));
        // A filter is also equal to its bare type.
        assertTrue(brno.equals(MyHerbalFilterType.location));
        assertFalse(brno.equals(MyHerbalFilterType.taxon));
        assertFalse(brno.equals(filter(MyHerbalFilterType.taxon, "Brno")));

        // so a list holds one filter a type: adding a second city finds the first
        List<MyHerbalFilter> filters = new ArrayList<>(Arrays.asList(brno, new MyHerbalFilter(MyHerbalFilterType.favorite)));
        assertTrue(filters.contains(new MyHerbalFilter(MyHerbalFilterType.location)));
        // remove() finds the Brno filter through the Praha one, since only the type is compared,
        // and that leaves just the favourite filter.
        filters.remove(filter(MyHerbalFilterType.location, "Praha"));
        assertEquals(1, filters.size());
    }

    @Test
    public void storedFiltersLoadBackWithTheirValuesAndDefaultsHaveTitles() {
        MyHerbalFilter.storeUserFilters(Arrays.asList(filter(MyHerbalFilterType.taxon, "quercus"),
                new MyHerbalFilter(MyHerbalFilterType.significant), filter(MyHerbalFilterType.location, "Brno")));
        List<MyHerbalFilter> loaded = MyHerbalFilter.loadUserFilters();
        // Order and values come back as stored; a filter stored without a value takes its title
        // from its type, as "Significant" shows.
        assertEquals(3, loaded.size());
        assertEquals(MyHerbalFilterType.taxon, loaded.get(0).type);
        assertEquals("quercus", loaded.get(0).getTitle());
        assertEquals("Significant", loaded.get(1).getTitle());
        assertEquals("Brno", loaded.get(2).value);

        List<String> titles = new ArrayList<>();
        for (MyHerbalFilter filter : MyHerbalFilter.getDefaultFilters()) titles.add(filter.type + ":" + filter.getTitle());
        // Exactly three defaults, in this order, each titled after its type.
        assertEquals(Arrays.asList("favorite:Favourite", "significant:Significant", "inHerbarium:In herbarium"), titles);
    }

    @Test
    public void aCityFilterNarrowsTheHerbariumListAndFiltersWithoutAValueSendNoField() {
        // The herbarium calls need a signed-in user.
        FirebaseAuth.getInstance().signInLocalUser();
        manage(1, false, ManageHerbarium.Operation.add);   // an oak in Brno

        assertEquals("TC0001", list(filter(MyHerbalFilterType.location, "Brno")));
        assertEquals("", list(filter(MyHerbalFilterType.location, "Praha")));
        // a city or taxon filter without a value sends no field
        assertEquals("TC0001", list(new MyHerbalFilter(MyHerbalFilterType.location), new MyHerbalFilter(MyHerbalFilterType.taxon)));
    }
}
