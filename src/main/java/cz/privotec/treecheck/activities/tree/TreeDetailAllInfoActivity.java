/*
 * Builds the screen's one-time parts in onCreate: the evaporation pager with its two tabs, and the
 * wiki block. prepareTexts fills the labelled items and the cooling texts, and it reruns on
 * language changes. An item or text with no value is hidden, so a tree with little data gives a
 * short screen. The view fields are not assigned in this class. They must be set by the time
 * super.onCreate returns, because onCreate and prepareTexts use them right away.
 */
package cz.privotec.treecheck.activities.tree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import cz.privotec.treecheck.ApiManager.Objects.Tree.CalculatedValues;
import cz.privotec.treecheck.ApiManager.Objects.Tree.LocalizedTreeDetailInfo;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Transevaporation;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeEvapotranspiration;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCHelper;
import cz.privotec.treecheck.views.WikiDescriptionView;

/**
 * Everything known about one tree: location, trunk and crown diameter, leaf area, its cooling
 * effect, the water it evaporates (for the year and for yesterday) and the species' wiki text.
 * Like TreeDetailActivity it takes its tree from a static field set by startForTree.
 */
public class TreeDetailAllInfoActivity extends BaseActivity {

    LinearLayout locationItem;
    LinearLayout treeDiameterItem;
    LinearLayout crownDiameter_item;
    LinearLayout leafAreaItem;
    TextView coolingEffectTv;
    TextView coolingSubtitleEffectTv;
    TabLayout tabLayout;
    ViewPager2 viewPager;
    WikiDescriptionView wiki;

    private static Tree mTree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tree_detail_all_info);
        super.onCreate(savedInstanceState);
        // Without evapotranspiration data the pager gets no adapter and the tabs stay empty.
        if (mTree != null && mTree.evapotranspiration != null) {
            viewPager.setAdapter(new EvaporationAdapter(mTree.evapotranspiration));
            new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    // Tab 0 is the year and tab 1 is yesterday, matching the adapter's page order.
                    tab.setText(LocaleHelper.getString(position == 0 ? R.string.all_info_tab_year : R.string.all_info_tab_yesterday));
                }
            }).attach();
        }
        if (mTree != null && mTree.detail != null) {
            // The wiki text is chosen for the current language only here in onCreate. A later
            // language change does not reload it, and no text for the language hides the block.
            LocalizedTreeDetailInfo info = mTree.detail.getTreeInfoForLang(TCApplication.mInstance.defaultTCLanguage());
            wiki.setVisibility(info != null ? View.VISIBLE : View.GONE);
            if (info != null) {
                wiki.prepareView(info.scientificName, info.commonNames, info.wiki, info.taxonomy, this, true);
            }
        }
    }

    @Override
    protected String toolbarTitle() {
        // The title is the tree's own name, not a translated string.
        return mTree != null ? mTree.getName() : null;
    }

    @Override
    protected void prepareTexts() {
        super.prepareTexts();
        if (mTree == null) {
            // With no tree every item keeps what the layout gives it.
            return;
        }
        if (mTree.detail != null) {
            setItem(locationItem, R.string.all_info_location, mTree.detail.approximateAddress);
            Float trunkWidth = mTree.detail.getTrunkWidth();
            // An unknown width hides the item. A known one is put into the localized centimetre
            // pattern.
            setItem(treeDiameterItem, R.string.all_info_trunk_diameter, trunkWidth != null ? String.format(LocaleHelper.getString(R.string.all_info_cm), trunkWidth) : null);
            Float spread = mTree.detail.getSpread();
            setItem(crownDiameter_item, R.string.all_info_crown_diameter, spread != null ? String.format(LocaleHelper.getString(R.string.all_info_m), spread) : null);
        }
        Float leaves = mTree.getSurfaceOfTheLeaves();
        Float flats = mTree.getSurfaceOfTheLeavesInFlats();
        // The area is shown without decimals. The equivalent in flats is shown as 0 when that
        // figure is missing, and a missing area hides the whole item.
        setItem(leafAreaItem, R.string.all_info_leaf_area, leaves == null ? null
                : String.format(LocaleHelper.getString(R.string.all_info_leaf_area_value), TCHelper.doubleToStringNoDecimal(leaves), flats != null ? flats : 0f));
        CalculatedValues values = mTree.evapotranspiration != null ? mTree.evapotranspiration.calculatedValues : null;
        // Both cooling texts depend on calculatedValues, so they are shown or hidden together.
        coolingEffectTv.setVisibility(values != null ? View.VISIBLE : View.GONE);
        coolingSubtitleEffectTv.setVisibility(values != null ? View.VISIBLE : View.GONE);
        if (values != null) {
            coolingEffectTv.setText(String.format(LocaleHelper.getString(R.string.all_info_cooling_effect), values.transevaporationInAc));
            // The cost is a number without decimals with its unit appended, followed by the fridge
            // count without decimals.
            coolingSubtitleEffectTv.setText(String.format(LocaleHelper.getString(R.string.all_info_cooling_effect_subtitle),
                    TCHelper.doubleToStringNoDecimal(values.consumptionCosts) + " " + values.consumptionCostsUnit, TCHelper.doubleToStringNoDecimal(values.consumptionNumberOfFridges)));
        }
    }

    /** An item is a title and a value; without a value the item is hidden. */
    private void setItem(LinearLayout item, int title, String value) {
        // Texts are set even on hidden items. The item layout must hold the title as child 0 and
        // the value as child 1.
        item.setVisibility(value != null ? View.VISIBLE : View.GONE);
        ((TextView) item.getChildAt(0)).setText(LocaleHelper.getString(title));
        ((TextView) item.getChildAt(1)).setText(value);
    }

    /** Two pages: the water evaporated in the year, and yesterday. */
    private static class EvaporationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Read on every bind, so both pages always show the data this adapter was created with.
         */
        private final TreeEvapotranspiration evapotranspiration;

        EvaporationAdapter(TreeEvapotranspiration evapotranspiration) {
            this.evapotranspiration = evapotranspiration;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The 16 here is raw pixels, not dp.
            textView.setPadding(0, 16, 0, 0);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Transevaporation year = evapotranspiration.transevaporation;
            CalculatedValues values = evapotranspiration.calculatedValues;
            String text;
            // Page 0 is the year's total. It has no text when the tree has no transevaporation.
            if (position == 0) {
                text = year != null ? evapotranspiration.getUnitString(year.value, year.unit, "l") : null;
            } else if (values != null && values.yesterday != null) {
                text = evapotranspiration.getUnitString(values.yesterday.value, values.yesterday.unit, "l");
            } else {
                text = year != null && year.yesterday != null ? evapotranspiration.getUnitString(year.yesterday.value, year.yesterday.unit, "l") : null;
            }
            ((TextView) holder.itemView).setText(text != null ? String.format(LocaleHelper.getString(R.string.all_info_evaporated), text) : null);
        }

        @Override
        public int getItemCount() {
            // Always two pages, even when either has no data, so both tabs always exist.
            return 2;
        }
    }

    public static void startForTree(Tree tree, Context context) {
        // Set before the screen starts. onCreate and prepareTexts read it, the latter again on
        // each language refresh.
        mTree = tree;
        context.startActivity(new Intent(context, TreeDetailAllInfoActivity.class));
    }
}
