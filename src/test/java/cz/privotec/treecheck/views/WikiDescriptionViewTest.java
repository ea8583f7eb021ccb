/*
 * Checks that a WikiDescriptionView given a long description starts collapsed to nine lines behind
 * a show-more row, and that clicking that row hides it, shows the links row, hides the taxonomy
 * text and raises the line limit.
 */
package cz.privotec.treecheck.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cz.privotec.treecheck.AppTest;
import cz.privotec.treecheck.ApiManager.Objects.WikiDescription;
import cz.privotec.treecheck.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Lines are broken only by the native text layout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WikiDescriptionViewTest extends AppTest {

    @Test
    public void collapsedLongDescriptionOffersShowMoreThatHidesItself() {
        // setup() takes the bare Activity through creation to a resumed, visible state, so the
        // view set as its content gets attached and laid out.
        Activity genusDetail = Robolectric.buildActivity(Activity.class).setup().get();
        WikiDescriptionView wiki = new WikiDescriptionView(genusDetail);
        genusDetail.setContentView(wiki);
        // Eighty repeats of this 47-character sentence give 3,760 characters, enough to run past
        // the nine-line limit asserted below.
        String text = "Oaks are trees and shrubs of the beech family. ".repeat(80);
        wiki.prepareView("Quercus", null, new WikiDescription("https://treecheck.example/web/genus-quercus", "CC0 1.0", null, text), null, genusDetail, true);
        idle();
        View showMore = wiki.findViewById(R.id.show_more_ll);
        View links = wiki.findViewById(R.id.gone_if_show_more_ll);
        TextView description = wiki.findViewById(R.id.description_tv);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        assertEquals(View.GONE, links.getVisibility());
        assertEquals(9, description.getMaxLines());

        // performClick calls the click listener directly on this thread, so the asserts that
        // follow see its effect without another idle().
        showMore.performClick();
        assertEquals(View.GONE, showMore.getVisibility());
        assertEquals(View.VISIBLE, links.getVisibility());
        assertEquals(View.GONE, wiki.findViewById(R.id.taxonomy_tv).getVisibility());
        assertEquals(99999, description.getMaxLines());
    }
}
