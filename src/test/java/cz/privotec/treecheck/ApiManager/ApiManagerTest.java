package cz.privotec.treecheck.ApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.Objects.Activities.Activities;
import cz.privotec.treecheck.ApiManager.Objects.AppSettings;
import cz.privotec.treecheck.ApiManager.Objects.Chapter;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeEvapotranspiration;
import cz.privotec.treecheck.ApiManager.Objects.UserHerbarium;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;
import cz.privotec.treecheck.UserManager.UserManager;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter;
import cz.privotec.treecheck.classes.MyHerbal.MyHerbalFilter.MyHerbalFilterType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiManagerTest extends AppTest {

    private static List<Tree> trees(double latMin, double lonMin, double latMax, double lonMax) {
        Answer<List<Tree>> trees = new Answer<>();
        ApiManager.getInstance().treeListForGPS(new LatLng(latMin, lonMin), new LatLng(latMax, lonMax), "en", trees);
        return trees.body();
    }

    private static List<UserHerbarium> herbarium(MyHerbalFilter... filters) {
        Answer<List<UserHerbarium>> list = new Answer<>();
        ApiManager.getInstance().getUserHerbarium(Arrays.asList(filters), list);
        return list.body();
    }

    private static Answer<String> manage(int treeId, boolean favourite, ManageHerbarium.Operation operation) {
        Answer<String> answer = new Answer<>();
        new ManageHerbarium(treeId, favourite, operation).sendToAPI(RuntimeEnvironment.getApplication(), answer);
        idleUntil(answer::done);
        return answer;
    }

    @Test
    public void treesByBox() {
        List<Tree> inside = trees(49.19, 16.60, 49.20, 16.61);
        assertFalse(inside.isEmpty());
        for (Tree tree : inside) {
            assertTrue(tree.lat >= 49.19 && tree.lat <= 49.20 && tree.lon >= 16.60 && tree.lon <= 16.61);
        }
        assertTrue(trees(50.0, 14.0, 50.1, 14.1).isEmpty());
    }

    @Test
    public void treeDetailEvapotranspirationAndPhotos() throws Exception {
        Answer<TreeDetail> detail = new Answer<>();
        ApiManager.getInstance().treeDetail("TC0001", detail);
        TreeDetail tree = detail.body();
        assertEquals("TC0001", tree.getAcode());
        String photo = tree.getUrlOfInternalImage(0);
        assertTrue(photo, photo.startsWith(server.url() + "/test/"));
        assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());

        Answer<TreeEvapotranspiration> evapotranspiration = new Answer<>();
        ApiManager.getInstance().treeEvapotranspiration("TC0001", evapotranspiration);
        assertNotNull(evapotranspiration.body().calculatedValues);
    }

    @Test
    public void herbariumAddDuplicateFavouriteListAndRemove() {
        FirebaseAuth.getInstance().signInLocalUser();
        assertTrue(manage(1, false, ManageHerbarium.Operation.add).response.isSuccessful());

        Answer<String> duplicate = manage(1, false, ManageHerbarium.Operation.add);
        assertEquals("this tree is already added to users herbarium", duplicate.failure().getMessage());
        assertEquals("This tree is already in your herbarium.", ShadowToast.getTextOfLatestToast());

        assertEquals(1, herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium)).size());
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.favorite)).isEmpty());
        manage(1, true, ManageHerbarium.Operation.updateFavourite);
        assertEquals(1, herbarium(new MyHerbalFilter(MyHerbalFilterType.favorite)).get(0).id);
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium), new MyHerbalFilter(MyHerbalFilterType.taxon, "fagus")).isEmpty());

        manage(1, false, ManageHerbarium.Operation.remove);
        assertTrue(herbarium(new MyHerbalFilter(MyHerbalFilterType.inHerbarium)).isEmpty());
    }

    @Test
    public void createVisitRaisesUserStats() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser();
        Answer<UserStats> before = new Answer<>();
        UserManager.getInstance().updateUserStats(true, before);
        assertEquals(0, (int) before.body().distinctTreeVisited);

        Tree tree = trees(49.19, 16.60, 49.20, 16.61).get(0);
        NewVisit visit = new NewVisit(tree);
        File image = File.createTempFile("whole", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        visit.images.add(new IdentifyTree.IdentifyImage(image.getPath(), IdentifyTree.IdentifyImageType.whole));
        visit.impressionsList = new ArrayList<>(Collections.singletonList(CreateTree.VisitImpressions.values()[0]));
        Answer<Visit.CreateVisitResponse> created = new Answer<>();
        ApiManager.getInstance().createVisit(visit, created);
        assertEquals(tree.id, created.body().treeId);

        Answer<UserStats> after = new Answer<>();
        UserManager.getInstance().updateUserStats(true, after);
        assertEquals(1, (int) after.body().distinctTreeVisited);
        assertTrue(UserManager.getInstance().stats.getListGeneraVisited().contains(tree.icon));
    }

    @Test
    public void chaptersNewsAndSettings() {
        Answer<Map<String, List<Chapter>>> chapters = new Answer<>();
        ApiManager.getInstance().listAvailableChapter(chapters);
        Chapter first = chapters.body().get("en").get(0);
        Answer<String> story = new Answer<>();
        ApiManager.getInstance().getChapterStory(String.valueOf(first.chapter), "en", story);
        assertTrue(story.body().contains("<p>"));

        Answer<Activities> activities = new Answer<>();
        ApiManager.getInstance().getNewsAndVisits(true, activities);
        assertFalse(activities.body().getNews(true, false).isEmpty());

        Answer<AppSettings> settings = new Answer<>();
        ApiManager.getInstance().getSettings(settings);
        assertTrue(settings.body().enableAddingTrees);
    }

    @Test
    public void failedCallReachesOnFailureAndIsLogged() {
        Answer<TreeDetail> detail = new Answer<>();
        ApiManager.getInstance().treeDetail("NO-SUCH-TREE", detail);
        String message = detail.failure().getMessage();
        assertTrue(message, message.startsWith("Response{") && message.contains("code=404"));

        List<DocumentSnapshot> logged = FirebaseFirestore.getInstance().collection("api-errors")
                .whereEqualTo("error", detail.failure.toString()).get().getResult().getDocuments();
        assertEquals(1, logged.size());
        assertTrue(((String) logged.get(0).getData().get("request")).contains("get_tree_detail"));
    }
}
