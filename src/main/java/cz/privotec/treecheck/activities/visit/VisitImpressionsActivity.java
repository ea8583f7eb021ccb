/*
 * Lets the user toggle six visit impressions, keeps the choice in a static list shared by every
 * instance, and submits the visit when Continue is tapped. onCreate fills the list from the saved
 * bundle or, failing that, from two stored preference flags. Each tap on a row flips its entry,
 * and prepareTexts then recolours all labels and icons from the list. clickDone hands the list to
 * the pending request, creates the visit, resolves the tree from the request or by a tree-detail
 * lookup, stores the favourite and herbarium flags and returns the tree to the caller.
 */
package cz.privotec.treecheck.activities.visit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.Objects.Tree.TreeDetail;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.ManageHerbarium;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitImpressionsActivity extends BaseVisitActivity
{
	/**
	 * Preference keys holding the last submitted favourite and herbarium choices;
	 * updateTreeIfPossible writes them and onCreate reads them to preselect those two rows.
	 */
	private static final String IMPRESSIONS_FAVOURITE = "VisitImpressionsActivity.favourite";
	private static final String IMPRESSIONS_ADD_TO_HERBAL = "VisitImpressionsActivity.addToHerbal";
	/**
	 * Static, so the selection outlives a single instance and is shared by all of them; finish
	 * clears it, onCreate refills it, and clickDone assigns this same list to the request.
	 */
	private static ArrayList<CreateTree.VisitImpressions> mImpressions = new ArrayList<>();

	@BindView(R.id.level_1) LinearLayout level1;
	@BindView(R.id.level_2) LinearLayout level2;
	@BindView(R.id.level_3) LinearLayout level3;
	@BindView(R.id.level_4) LinearLayout level4;
	@BindView(R.id.level_5) LinearLayout level5;
	@BindView(R.id.level_6) LinearLayout level6;
	@BindView(R.id.thank_rl) RelativeLayout thankRL;
	@BindView(R.id.thank_tv) TextView thankTV;
	@BindView(R.id.continue_btn) LinearLayout continueBtn;
	@BindView(R.id.continue_tv) TextView continueTV;
	@BindView(R.id.title_tv) TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_visit_impressions);

		if (savedInstanceState != null)
		{
			// The saved values are enum ordinals written by onSaveInstanceState and mapped back
			// through values()[i], so reordering the enum changes what a restored index means.
			ArrayList<Integer> impressions = savedInstanceState.getIntegerArrayList(VISIT_IMPRESSIONS);
			// The static list may have survived recreation, so it is emptied before the saved
			// entries replace it.
			mImpressions.clear();
			for (Integer i : impressions)
			{
				mImpressions.add(CreateTree.VisitImpressions.values()[i]);
			}
		}

		// Preferences apply only when nothing was restored, so a stored true favourite flag adds
		// favourite at start; the other four impressions are never preselected this way.
		if(mImpressions.isEmpty())
		{
			if(TCApplication.mInstance.getSharedPreferences().getBoolean(IMPRESSIONS_FAVOURITE,false))
			{
				mImpressions.add(CreateTree.VisitImpressions.favourite);
			}
			if(TCApplication.mInstance.getSharedPreferences().getBoolean(IMPRESSIONS_ADD_TO_HERBAL,false))
			{
				mImpressions.add(CreateTree.VisitImpressions.addToHerbarium);
			}
		}

		// The list is filled before super.onCreate, so anything it triggers already sees the
		// selection; the bound layout fields are used only after it returns.
		super.onCreate(savedInstanceState);

		level1.setOnClickListener(this);
		level2.setOnClickListener(this);
		level3.setOnClickListener(this);
		level4.setOnClickListener(this);
		level5.setOnClickListener(this);
		level6.setOnClickListener(this);
		continueBtn.setOnClickListener(this);

		showStepInfo();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Ordinals are stored because the bundle holds plain integers; a list of favourite and
		// addToHerbarium becomes their two ordinal positions, in list order.
		ArrayList<Integer> impressions = new ArrayList<>();
		for (CreateTree.VisitImpressions impression : mImpressions)
		{
			impressions.add(impression.ordinal());
		}
		outState.putIntegerArrayList(VISIT_IMPRESSIONS, impressions);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Clearing after super.finish drops the shared selection, so the next instance falls back
		// to the stored preferences.
		mImpressions.clear();
	}

	@Override
	protected void prepareTexts()
	{
		super.prepareTexts();

		// Runs again after each toggle, so every label is recoloured from the current list, not
		// only the tapped one.
		titleTV.setText(LocaleHelper.getString(R.string.visit_impressions_title));
		TextView textView = findViewById(R.id.level_1_tv);

		// Each row label is looked up and null-checked, so a layout lacking one still gets the
		// others set.
		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.leaves));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_leaves));
		}

		textView = findViewById(R.id.level_2_tv);

		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.safe));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_safe));
		}

		textView = findViewById(R.id.level_3_tv);

		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.watered));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_watered));
		}

		textView = findViewById(R.id.level_4_tv);

		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.undamaged));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_undamaged));
		}

		textView = findViewById(R.id.level_5_tv);

		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.favourite));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_favourite));
		}

		textView = findViewById(R.id.level_6_tv);

		if (textView != null)
		{
			textView.setTextColor(colorForImpression(CreateTree.VisitImpressions.addToHerbarium));
			textView.setText(LocaleHelper.getString(R.string.visit_impressions_addToHerbarium));
		}

		// Unlike the row labels, these two are not null-checked, so the layout has to contain
		// them.
		textView = findViewById(R.id.thank_tv);
		textView.setText(LocaleHelper.getString(R.string.visit_impressions_thanks));

		textView = findViewById(R.id.continue_tv);
		textView.setText(LocaleHelper.getString(R.string.visit_impressions_done));

		// Icons are tinted in the same pass, so an icon and its label always show the same colour.
		prepareIcons();
	}

	/**
	 * SRC_IN keeps only each icon's shape and paints it with the impression colour, green when
	 * that impression is selected.
	 */
	private void prepareIcons()
	{
		ImageView iv = findViewById(R.id.level_1_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.leaves), PorterDuff.Mode.SRC_IN);

		iv = findViewById(R.id.level_2_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.safe), PorterDuff.Mode.SRC_IN);

		iv = findViewById(R.id.level_3_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.watered), PorterDuff.Mode.SRC_IN);

		iv = findViewById(R.id.level_4_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.undamaged), PorterDuff.Mode.SRC_IN);

		iv = findViewById(R.id.level_5_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.favourite), PorterDuff.Mode.SRC_IN);

		iv = findViewById(R.id.level_6_iv);
		if (iv != null)
			iv.setColorFilter(colorForImpression(CreateTree.VisitImpressions.addToHerbarium), PorterDuff.Mode.SRC_IN);
	}

	@Override
	public void onClick(View view)
	{
		// The base handler runs first for every view; the continue button then goes straight to
		// submission without touching the selection.
		super.onClick(view);

		if(view.getId() == continueBtn.getId())
		{
			clickDone();
			return;
		}

		CreateTree.VisitImpressions impression = null;

		if (view.getId() == level1.getId())
			impression = CreateTree.VisitImpressions.leaves;
		else if (view.getId() == level2.getId())
			impression = CreateTree.VisitImpressions.safe;
		else if (view.getId() == level3.getId())
			impression = CreateTree.VisitImpressions.watered;
		else if (view.getId() == level4.getId())
			impression = CreateTree.VisitImpressions.undamaged;
		else if (view.getId() == level5.getId())
			impression = CreateTree.VisitImpressions.favourite;
		else if (view.getId() == level6.getId())
			impression = CreateTree.VisitImpressions.addToHerbarium;


		// A view other than the six rows or continue leaves the selection unchanged.
		if (impression == null)
			return;

		// The lookup compares the type field, so a tapped impression already present is removed
		// and otherwise appended; tapping favourite twice restores the earlier contents.
		int i = indexOfImpression(impression);

		if (i >= 0)
			mImpressions.remove(i);
		else
			mImpressions.add(impression);

		prepareTexts();
	}

	/**
	 * Assigns the selection to the pending request, which is cast to CreateTree, then creates the
	 * visit; an empty body, a missing access code or any failure ends in the same global
	 * create-visit error.
	 */
	private void clickDone()
	{
		((CreateTree)BaseVisitActivity.mIdentificationOrVisit).impressionsList = mImpressions;

		showProgress(false);
		apiCreateVisit(new Callback<Visit.CreateVisitResponse>()
		{
			@Override
			public void onResponse(Call<Visit.CreateVisitResponse> call, Response<Visit.CreateVisitResponse> response)
			{
				hideProgress();

				if (response.body() != null)
				{
					// A NewVisit already carries its tree, so no extra request is needed;
					// otherwise the response's access code is used to fetch the tree detail first.
					if(mIdentificationOrVisit instanceof NewVisit)
					{
						updateTreeIfPossible(((CreateTree) mIdentificationOrVisit), ((NewVisit) mIdentificationOrVisit).tree);
						dismissActivity(((NewVisit) mIdentificationOrVisit).tree, response.body());
					}
					else
					{
						if (response.body().treeAccessCode != null)
						{
							ApiManager.getInstance().treeDetail(response.body().treeAccessCode, new Callback<TreeDetail>()
							{
								@Override
								public void onResponse(Call<TreeDetail> call, Response<TreeDetail> responseTree)
								{
									if (responseTree.body() != null)
									{
										// The tree is built from the detail body and, with the
										// original visit response, passed on to finish the screen.
										hideProgress();
										Tree tree = new Tree(responseTree.body());
										updateTreeIfPossible(((CreateTree) mIdentificationOrVisit), tree);
										dismissActivity(tree, response.body());
									}
									else
										visitError();
								}

								@Override
								public void onFailure(Call<TreeDetail> call, Throwable t)
								{
									visitError();
								}
							});
						}
						else
						{
							visitError();
						}
					}
				}
				else
				{
					visitError();
				}
			}

			void visitError()
			{
				showGlobalError(LocaleHelper.getString(R.string.api_error_create_visit), true);
			}

			@Override
			public void onFailure(Call<Visit.CreateVisitResponse> call, Throwable t)
			{
				t.printStackTrace();
				visitError();
			}
		});
	}

	/**
	 * Runs only with a request, a tree and a tree id. Flags found in the list are stored for the
	 * next visit and, if either is set, a herbarium request is sent: favourite alone sends
	 * updateFavourite with favourite true, herbarium with or without favourite sends add, and
	 * neither sends nothing but stores both flags as false.
	 */
	private static void updateTreeIfPossible(CreateTree createTree, Tree tree)
	{
		if(createTree != null && tree != null && tree.id != null)
		{
			boolean addedToHerbarium = false;
			boolean favourite = false;

			for(CreateTree.VisitImpressions impression : createTree.impressionsList)
			{
				if(impression.type.equals(CreateTree.VisitImpressions.addToHerbarium.type))
					addedToHerbarium = true;
				else if(impression.type.equals(CreateTree.VisitImpressions.favourite.type))
					favourite = true;
			}

			SharedPreferences.Editor editor = TCApplication.mInstance.getSharedPreferences().edit();
			editor.putBoolean(IMPRESSIONS_FAVOURITE, favourite);
			editor.putBoolean(IMPRESSIONS_ADD_TO_HERBAL, addedToHerbarium);
			// commit writes synchronously, so the flags are stored before the result is returned.
			editor.commit();

			if(addedToHerbarium  || favourite)
			{
				ManageHerbarium manageHerbarium = new ManageHerbarium(tree.id,favourite,addedToHerbarium ? ManageHerbarium.Operation.add : ManageHerbarium.Operation.updateFavourite);
				manageHerbarium.sendToAPI(TCApplication.mInstance.getApplicationContext(),null);
			}
		}
	}

	private void dismissActivity(Tree tree, Visit.CreateVisitResponse visitResponse)
	{
		removeImagesFromDeviceStorage();

		Intent intent = getIntent();
		// The launching intent is reused as the result, carrying the tree under TREE_EXTRA;
		// RESULT_OK is set before finish clears the selection.
		intent.putExtra("TREE_EXTRA", tree);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void showStepInfo()
	{
		// This screen reports step 7; the map screen reports 6.
		showStepInfo(7);
	}

	protected int colorForImpression(CreateTree.VisitImpressions impression)
	{
		// Selected impressions get the app green resource, all others the fixed parsed colour.
		return (containsImpression(impression)) ? getResources().getColor(R.color.app_green) : Color.parseColor("#21b3c0");
	}

	private int indexOfImpression(CreateTree.VisitImpressions impression)
	{
		// Linear scan on type that returns the first matching index or -1; both the toggle and the
		// colour check rely on it.
		for (int i = 0; i < mImpressions.size(); i++)
		{
			if (impression.type.equals(mImpressions.get(i).type))
				return i;
		}

		return -1;
	}

	private boolean containsImpression(CreateTree.VisitImpressions impression)
	{
		return indexOfImpression(impression) >= 0;
	}
}
