/*
 * Runs ApiManager and ManageHerbarium calls against the test server that AppTest sets up, waiting
 * on each callback through Answer. The herbarium test follows one tree through the user's list, so
 * its calls must run in order. The failure test checks that a failed call also leaves an entry in
 * the Firestore api-errors collection.
 */
package cz.privotec.treecheck.ApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeEvapotranspiration;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter.MyHerbalFilterType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class ApiManagerTest extends AppTest {

    /**
     * Blocks until the list arrives and fails the test if the call failed.
     */
    private static List<UserHerbarium> herbarium(MyHerbalFilter... filters) {
        Answer<List<UserHerbarium>> list = new Answer<>();
        ApiManager.getInstance().getUserHerbarium(Arrays.asList(filters), list);
        return list.body();
    }

    /**
     * Waits for the answer but asserts nothing, so the caller can check either a response or a
     * failure.
     */
    private static Answer<String> manage(int treeId, boolean favourite, ManageHerbarium.Operation operation) {
        Answer<String> answer = new Answer<>();
        new ManageHerbarium(treeId, favourite, operation).sendToAPI(RuntimeEnvironment.getApplication(), answer);
        idleUntil(answer::done);
        return answer;
    }

    @Test
    public void treeDetailEvapotranspirationAndPhotos() throws Exception {
        Answer<TreeDetail> detail = new Answer<>();
        ApiManager.getInstance().treeDetail("TC0001", detail);
        TreeDetail tree = detail.body();
        assertEquals("TC0001", tree.getAcode());
        String photo = tree.getUrlOfInternalImage(0);
        // Photo URLs point at the test server's /test/ path and must really serve the photo,
        // answering 200.
        assertTrue(photo, photo.startsWith(server.url() + "/test/"));
        assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());

        Answer<TreeEvapotranspiration> evapotranspiration = new Answer<>();
        ApiManager.getInstance().treeEvapotranspiration("TC0001", evapotranspiration);
        assertNotNull(evapotranspiration.body().calculatedValues);
    }

    @Test
    public void herbariumAddDuplicateFavouriteListAndRemove() {
        // Herbarium calls run as a signed-in user.
        FirebaseAuth.getInstance().signInLocalUser();
        assertTrue(manage(1, false, ManageHerbarium.Operation.add).response.isSuccessful());

        Answer<String> duplicate = manage(1, false, ManageHerbarium.Operation.add);
        // A second add of the same tree fails with the server's message and shows this toast.
        assertEquals("this tree is already added to users herbarium", duplicate.failure().getMessage());
        assertEquals("This tree is already in your herbarium.", ShadowToast.getTextOfLatestToast());

        assertEquals(1, herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium)).size());
        // Added with favourite false, the tree is in the herbarium but not among favourites until
        // updateFavourite.
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.favorite)).isEmpty());
        manage(1, true, ManageHerbarium.Operation.updateFavourite);
        assertEquals(1, herbarium(new MyHerbalFilter(MyHerbalFilterType.favorite)).get(0).id);
        // Filters combine: adding a taxon filter that tree 1 does not match empties the list.
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium), new MyHerbalFilter(MyHerbalFilterType.taxon, "fagus")).isEmpty());

        manage(1, false, ManageHerbarium.Operation.remove);
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium)).isEmpty());
    }

    @Test
    public void failedCallReachesOnFailureAndIsLogged() {
        Answer<TreeDetail> detail = new Answer<>();
        ApiManager.getInstance().treeDetail("NO-SUCH-TREE", detail);
        String message = detail.failure().getMessage();
        // On a 404 the failure message is the Response's text, which starts with Response{ and
        // holds code=404.
        assertTrue(message, message.startsWith("Response{") && message.contains("code=404"));

        // The logged error equals the failure's toString, read through the public field, and the
        // logged request names the endpoint.
        List<DocumentSnapshot> logged = FirebaseFirestore.getInstance().collection("api-errors")
                .whereEqualTo("error", detail.failure.toString()).get().getResult().getDocuments();
        assertEquals(1, logged.size());
        assertTrue(((String) logged.get(0).getData().get("request")).contains("get_tree_detail"));
    }
}
