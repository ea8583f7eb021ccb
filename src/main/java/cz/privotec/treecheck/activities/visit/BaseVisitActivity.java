/*
 * Base for the tree identification and visit screens. It keeps the request being built in one
 * static field that all these screens share, and it saves and restores that field across
 * recreation. It shows a top dialog with the text and progress dots for the current step. Each new
 * step dialog first dismisses the previous one through its DialogDismissRunnable, and finish() and
 * onDestroy() dismiss the dialog that is still open. It also sends the finished request to
 * ApiManager, either as a new visit or as an identification.
 */
package cz.privotec.treecheck.activities.visit;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cz.privotec.treecheck.ApiManager.ApiManager;
import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Visit;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.CustomTypefaceSpan;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.classes.helpers.TCConstants;

import java.util.ArrayList;

import lt.neworld.spanner.SpanBuilder;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

import retrofit2.Callback;

public class BaseVisitActivity extends BaseActivity {

    /**
     * Static, so each screen of the flow reads and changes the same request object without passing
     * it between activities; it holds a CreateTree for a visit and another IdentifyTree for an
     * identification.
     */
    protected static IdentifyTree mIdentificationOrVisit = null;

    private View stepDialogView;
    private DialogDismissRunnable stepDialogDismiss;

    protected static final String IDENTIFICATION_SUGGESTIONS = "IDENTIFICATION_SUGGESTIONS";
    protected static final String VISIT_STEP = "VISIT_STEP";
    protected static final String TRUNK_SUB_STEP = "TRUNK_SUB_STEP";
    protected static final String WATERING_LEVEL = "WATERING_LEVEL";
    protected static final String VISIT_IMPRESSIONS = "VISIT_IMPRESSIONS";

    /**
     * Step counts returned by totalSteps(): five for identification and seven for a visit, which
     * matches the seven dot ids in prepareStepDialogView.
     */
    protected static final int IDENTIFY_STEPS_COUNT = 5;
    protected static final int VISIT_STEPS_COUNT = 7;

    protected static final String IDENTIFICATION_OR_VISIT = "IDENTIFICATION_OR_VISIT";

    /**
     * Inner, non-static class, so run() can clear the activity's stepDialogView; a single instance
     * can be run from a tap, the 8-second timer, finish(), onDestroy() and the next showStepInfo
     * call, and only its first run has any effect.
     */
    public class DialogDismissRunnable implements Runnable {

        public Dialog mDialog;
        public DialogDismissRunnable(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void run() {
            // Only the first run forgets the view; a later one, such as the timer after a new
            // dialog was shown, leaves the new dialog's view alone.
            if(mDialog != null)
                stepDialogView = null;

            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Clearing the dialog makes every later run a no-op, whichever of its triggers comes
            // second.
            mDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the request only when the static field is empty, as after the process was
        // recreated; an object still held in memory wins over the saved copy.
        if(savedInstanceState != null && mIdentificationOrVisit == null) {
            mIdentificationOrVisit = savedInstanceState.getParcelable(IDENTIFICATION_OR_VISIT);
        }
    }

    @Override
    public void finish() {
        // Dismisses a step dialog that is still open before the activity goes away, so it is not
        // left attached to a closing window.
        if (stepDialogDismiss != null)
            stepDialogDismiss.run();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (stepDialogDismiss != null)
            stepDialogDismiss.run();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saving the shared request here is what lets onCreate recover it after the process is
        // recreated.
        savedInstanceState.putParcelable(IDENTIFICATION_OR_VISIT, mIdentificationOrVisit);
        super.onSaveInstanceState( savedInstanceState );
    }

    protected void removeImagesFromDeviceStorage() {
        if(mIdentificationOrVisit != null) {
            if(mIdentificationOrVisit.images != null) {
                // From the last index down, so removing one does not shift those still to come.
                for (int i = mIdentificationOrVisit.images.size() - 1; i >= 0; i--) {
                    mIdentificationOrVisit.removeImage(i);
                }
            }
        }
    }

    /**
     * Removes only the first image of type whole; the break ends the loop right after the removal,
     * so iteration never continues over the changed list.
     */
    protected void removeWholeTypeImage() {
        if(mIdentificationOrVisit != null) {
            if(mIdentificationOrVisit.images != null) {
                int idx = 0;
                for (IdentifyTree.IdentifyImage image : mIdentificationOrVisit.images) {
                    if (image.type.equals(IdentifyTree.IdentifyImageType.whole)) {
                        mIdentificationOrVisit.removeImage(idx);
                        break;
                    }
                    idx++;
                }
            }
        }
    }

    // region -> UI

    @Override
    protected void prepareAppBar(boolean backVisible) {
        super.prepareAppBar(backVisible);

        // Subclasses can return false from canShowStepInfo to keep the toolbar's right button as
        // the base class set it up.
        if(canShowStepInfo()) {
            if (appToolbarRightButton != null) {
                int padding = dpToPx(16, this);
                appToolbarRightButton.setVisibility(View.VISIBLE);
                appToolbarRightButton.setImageResource(R.drawable.ic_page3_btn_questionmark);
                appToolbarRightButton.setPadding(padding, padding, padding, padding);
                appToolbarRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseVisitActivity.this.showStepInfo();
                    }
                });
            }
        }
    }

    @Override
    protected String toolbarTitle() { return LocaleHelper.getString(R.string.visit_title); }

    /**
     * A null request is not a CreateTree, so it counts as an identification with 5 steps.
     */
    protected int totalSteps() {
        return (mIdentificationOrVisit instanceof CreateTree) ?
                VISIT_STEPS_COUNT :
                IDENTIFY_STEPS_COUNT;
    }

    protected boolean canShowStepInfo() { return true; }

    // see prepareStepDialogView(...)
    protected Integer subStep() { return null; }

    protected void showStepInfo() {
        // The shortest overload shows step 1 with the 8-second auto-dismiss; the others fill in
        // subStep() and totalSteps() for the current screen.
        showStepInfo(true);
    }

    protected void showStepInfo(boolean autoDismissAfterDelay) {
        showStepInfo(1, autoDismissAfterDelay);
    }

    protected void showStepInfo(int step) {
        showStepInfo(step, subStep(), totalSteps(), true);
    }

    protected void showStepInfo(int step, boolean autoDismissAfterDelay) {
        showStepInfo(step, subStep(), totalSteps(), autoDismissAfterDelay);
    }

    protected void showStepInfo(int step, Integer sub, int total, boolean autoDismissAfterDelay) {
        // The previous dialog is always closed and forgotten first, so at most one step dialog is
        // tracked at a time.
        if (stepDialogDismiss != null)
            stepDialogDismiss.run();

        stepDialogDismiss = null;

        // Steps run from 1 to total; for example step 6 with total 5 only logs an error and shows
        // nothing, and stepDialogDismiss stays null.
        if (step > 0 && step <= total) {
            final Dialog dialog = new Dialog(this, R.style.VisitStepInfoDialog);

            DialogDismissRunnable dismiss = new DialogDismissRunnable(dialog);
            View view = getLayoutInflater().inflate(R.layout.visit_info_dialog, null);

            dialog.setContentView(view);
            // The content is filled before show(), so the first frame already has the right text
            // and dots.
            prepareStepDialogView(view, step, sub, total);

            // A tap anywhere on the dialog content closes it through the same runnable as the
            // timer.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss.run();
                }
            });

            dialog.show();

            Window window = dialog.getWindow();
            window.setGravity(Gravity.TOP);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity below, so
            // the screen stays usable while the hint sits at the top.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            if (autoDismissAfterDelay) {
                // After 8000 ms (8 seconds) the runnable dismisses the dialog unless it already
                // ran.
                new Handler().postDelayed(dismiss, 8000);
            }

            stepDialogDismiss = dismiss;
            stepDialogView = view;
        } else {
            Log.e("BaseVisitActivity", "cannot show Visit step: " + step);
        }
    }

    protected void tryUpdateStepInfo(int step, boolean autoDismissAfterDelay) {
        tryUpdateStepInfo(step, subStep(), totalSteps(), autoDismissAfterDelay);
    }

    /**
     * With a dialog open, the text and dots are refreshed in place and its auto-dismiss timer is
     * left as it was; otherwise a new dialog is shown.
     */
    protected void tryUpdateStepInfo(int step, Integer sub, int total, boolean autoDismissAfterDelay) {
        if (stepDialogView != null)
            prepareStepDialogView(stepDialogView, step, sub, total);
        else
            showStepInfo(step, sub, total, autoDismissAfterDelay);
    }

    /**
     * step must be between 1 and 7 because it indexes visitSteps at step-1; only step 1 has
     * sub-step texts, which are numbered 1 to 3.
     */
    private void prepareStepDialogView(View view, int step, Integer sub, int total) {
        int[] stepDotIds = new int[] {
                R.id.step_1,
                R.id.step_2,
                R.id.step_3,
                R.id.step_4,
                R.id.step_5,
                R.id.step_6,
                R.id.step_7
        };

        ArrayList<int[]> visitSubSteps = new ArrayList<>();
        visitSubSteps.add(new int[]{ // step 1
                R.string.visit_info_step_1_1,
                R.string.visit_info_step_1_2,
                R.string.visit_info_step_1_3,
        });

        int[] visitSteps = new int[] {
                R.string.visit_info_step_1,
                R.string.visit_info_step_2,
                R.string.visit_info_step_3,
                R.string.visit_info_step_4,
                R.string.visit_info_step_5,
                R.string.visit_info_step_6,
                R.string.visit_info_step_7,
        };

        String text = LocaleHelper.getString(visitSteps[step-1]);
        Spanner spanner = new Spanner(text)
                .span(text, Spans.foreground(getSubstepColor(step, null)),
                        Spans.custom(new SpanBuilder() {
                            @Override
                            public Object build() {
                                return ((TextView)view.findViewById(R.id.info_tv)).getTypeface();
                            }
                        }));

        // Appends sub-step text only when this step has a sub-step list long enough; for example
        // step 1 with sub 2 adds visit_info_step_1_2 after a blank line, while step 2 is skipped
        // because the list holds only one entry.
        if (sub != null && visitSubSteps.size() >= step && visitSubSteps.get(step-1).length >= sub) {
            spanner.append("\n\n"+LocaleHelper.getString(visitSubSteps.get(step-1)[sub-1]),
                    Spans.foreground(getSubstepColor(step, sub)),
                    Spans.custom(new SpanBuilder() {
                        @Override
                        public Object build() {
                            Typeface montserratBlack = TCConstants.MontserratFont.black.getTypeFace(BaseVisitActivity.this);
                            // Android P added the TypefaceSpan constructor that takes a Typeface,
                            // so older versions use CustomTypefaceSpan for the same font.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                return new TypefaceSpan(montserratBlack);
                            } else {
                                return new CustomTypefaceSpan(montserratBlack);
                            }
                        }
                    }));
        }

        ((TextView)view.findViewById(R.id.info_tv)).setText(spanner);
        ((TextView)view.findViewById(R.id.step_tv)).setText(String.format(
                LocaleHelper.getString(R.string.visit_info_step_title), step, total));

        for (int i=0; i<stepDotIds.length; i++) {
            View stepView = view.findViewById(stepDotIds[i]);
            if (stepView == null)
                continue;

            // Dots up to the current one get the filled circle, for example step 3 fills dots 1
            // to 3; the others get the empty dot again, for a reused dialog moving back a step.
            stepView.setBackground(getDrawable(i < step ? R.drawable.circle_shape_21b3c0 : R.drawable.visit_step_dot));

            // Dots beyond the total are removed from the layout; for example total 5 hides dots 6
            // and 7 and shows dots 1 to 5.
            boolean hidden = (i+1 > total);
            stepView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    protected Integer getSubstepColor(int step, Integer sub) {
        // Every step and sub-step gets app_green here; subclasses can override this method to vary
        // the color.
        return getResources().getColor(R.color.app_green);
    }

    // endregion

    // region -> API

    protected void apiCreateVisit(Callback<Visit.CreateVisitResponse> callback) {
        // The cast requires that the shared request is a CreateTree; an identification request
        // here fails with ClassCastException.
        ApiManager.getInstance().createVisit((CreateTree) mIdentificationOrVisit, callback);
    }

    protected void apiIdentify(Callback<IdentificationSuggestions> callback) {
        ApiManager.getInstance().identifyTree(mIdentificationOrVisit, callback);
    }

    // endregion
}
