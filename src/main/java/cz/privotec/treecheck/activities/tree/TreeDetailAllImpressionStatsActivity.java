/*
 * Builds the stats as plain text rows in prepareTexts, so they are rebuilt in the new language
 * whenever the texts refresh. The tree comes through a static field that startForTree sets just
 * before starting the screen. The screen therefore shows whichever tree was passed last.
 */
package cz.privotec.treecheck.activities.tree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.privotec.treecheck.ApiManager.Objects.Tree.Impressions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

/**
 * What visitors said of a tree: for the last year and for all time, the number of visits and how
 * often each impression was given. The stats come loaded on the tree (TreeDetailActivity).
 */
public class TreeDetailAllImpressionStatsActivity extends BaseActivity {

    private static Tree mTree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tree_detail_all_impression_stats);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.tree_detail_all_impressions);
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        LinearLayout stats = findViewById(R.id.stats_ll);
        // Old rows are removed first, so a language refresh does not add a second copy.
        stats.removeAllViews();
        if (mTree != null && mTree.impressionStats != null) {
            // Last year comes before all time. addImpressions skips a period that is missing.
            addImpressions(stats, R.string.impression_stats_last_year, mTree.impressionStats.lastYear);
            addImpressions(stats, R.string.impression_stats_all, mTree.impressionStats.all);
        }
    }

    private void addImpressions(LinearLayout stats, int title, Impressions impressions) {
        if (impressions == null) {
            return;
        }
        TextView header = addRow(stats, LocaleHelper.getString(title));
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Adds 12 dp of space above each period's header, apart from the rows before it.
        header.setPadding(0, dpToPx(12, this), 0, 0);
        addRow(stats, String.format(LocaleHelper.getString(R.string.impression_stats_visits), impressions.visits));
        for (CreateTree.VisitImpressions impression : CreateTree.VisitImpressions.values()) {
            // Every impression type except favourite and addToHerbarium gets a row.
            if (impression != CreateTree.VisitImpressions.favourite && impression != CreateTree.VisitImpressions.addToHerbarium) {
                // Each row is the impression's localized title, a colon and what impressionFor
                // returns for its type, with 0 as the second argument.
                addRow(stats, LocaleHelper.getString(impression.getTitleKey()) + ": " + impressions.impressionFor(impression.type, 0));
            }
        }
    }

    private TextView addRow(LinearLayout stats, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        stats.addView(row);
        return row;
    }

    public static void startForTree(Tree tree, Context context) {
        // Set before the screen starts. prepareTexts reads it again on each language refresh.
        mTree = tree;
        context.startActivity(new Intent(context, TreeDetailAllImpressionStatsActivity.class));
    }
}
