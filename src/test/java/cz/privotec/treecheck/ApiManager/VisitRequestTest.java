/*
 * Checks how the request objects turn into JSON for the server, and how an identification answer
 * is filtered once Gson parses it. withPhotos gives any IdentifyTree subtype two photos: one real
 * temporary file and one path with no file behind it. Each test can then see which photos reach
 * the payload and how they are encoded. The tests compare three payloads field by field: the
 * identification request, the create-tree request and the visit to a known tree.
 */
package cz.privotec.treecheck.ApiManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree.VisitImpressions;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class VisitRequestTest {

    /**
     * The generic bound returns the caller's own subtype, so a CreateTree comes back as a
     * CreateTree and its visit fields can still be set.
     */
    private static <T extends IdentifyTree> T withPhotos(T request) throws Exception {
        File trunk = File.createTempFile("trunk", ".jpg");
        // These three bytes are what the identification test expects back after decoding the image
        // content.
        Files.write(trunk.toPath(), new byte[] {1, 2, 3});
        request.images.add(new IdentifyTree.IdentifyImage(trunk.getPath(), IdentifyTree.IdentifyImageType.trunkWidth));
        // No file exists at this path, so the payload is expected to leave this photo out and
        // carry only the trunk photo.
        request.images.add(new IdentifyTree.IdentifyImage("/gone.jpg", IdentifyTree.IdentifyImageType.whole));
        return request;
    }

    @Test
    public void identifyCarriesPhotosThatExistAndNoVisitFields() throws Exception {
        JsonObject json = withPhotos(new IdentifyTree(49.1, 16.6)).json();
        JsonArray images = json.getAsJsonArray("images");
        assertEquals(1, images.size());
        assertEquals("trunk2", images.get(0).getAsJsonObject().get("name").getAsString());
        // The MIME decoder skips characters outside the Base64 alphabet, so line breaks in the
        // encoded content do not fail the decode.
        assertArrayEquals(new byte[] {1, 2, 3}, Base64.getMimeDecoder().decode(images.get(0).getAsJsonObject().get("content").getAsString()));
        assertEquals(49.1, json.get("lat").getAsDouble(), 0);
        // An identification request must carry none of the visit fields.
        assertFalse(json.has("impressions") || json.has("liters") || json.has("tree_id"));
    }

    @Test
    public void visitSendsImpressionsLitresAndTreeIdOnlyForAnExistingTree() throws Exception {
        CreateTree create = withPhotos(new CreateTree(49.1, 16.6));
        create.wateringLevel = CreateTree.WateringLevel.level4;
        // Four impressions are set, but the payload is expected to keep only leaves and safe,
        // comma-joined in the list's order.
        create.impressionsList = new ArrayList<>(Arrays.asList(VisitImpressions.favourite, VisitImpressions.leaves,
                VisitImpressions.addToHerbarium, VisitImpressions.safe));
        JsonObject json = create.json();
        assertEquals("leaves,safe", json.get("impressions").getAsString());
        // WateringLevel.level4 is expected to become 20 litres in the payload.
        assertEquals(20, json.get("liters").getAsInt());
        // A tree being created has no id yet, so tree_id must be absent.
        assertFalse(json.has("tree_id"));

        // The tree has id 7 at 49.2, 16.61; the visit is expected to take both the id and the
        // position from it.
        NewVisit visit = new NewVisit(new Tree(7, "TC0007", 49.2, 16.61, "Tilia cordata", "Linden", 1, "tilia", false, null));
        visit.impressionsList = new ArrayList<>();
        json = visit.json();
        assertEquals(7, json.get("tree_id").getAsInt());
        assertEquals(49.2, json.get("lat").getAsDouble(), 0);
        // An empty impressions list gives an empty string, and a visit with no watering level set
        // gives 0 litres.
        assertEquals("", json.get("impressions").getAsString());
        assertEquals(0, json.get("liters").getAsInt());
    }

    @Test
    public void suggestionsUnderFourPercentAreDropped() {
        // The three probabilities straddle the cutoff. 0.9 and 0.04 stay, 0.039 is dropped, so a
        // value of exactly 0.04 is kept.
        IdentificationSuggestions answer = new Gson().fromJson(
                "{\"suggestions\":[{\"probability\":0.9},{\"probability\":0.04},{\"probability\":0.039}]}", IdentificationSuggestions.class);
        assertEquals(2, answer.getSuggestions().size());
        assertEquals(0.04, answer.getSuggestions().get(1).probability, 0);
    }
}
