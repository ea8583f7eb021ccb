/*
 * Runs a multi-step camera flow that photographs a tree's trunk, lets the user confirm an
 * estimated trunk width, then takes leaf, additional and whole-tree photos before handing off. The
 * static getIntent chooses the shared request object (a new visit, a tree creation or an
 * identification) and resets the step before the activity starts, and onCreate restores saved
 * state and wires the buttons. prepareForStep is the one place that switches mVisitStep and sets
 * button visibility, and goToNextStep and goToPreviousStep both move through it. During the trunk
 * step, detector callbacks in onDrawn update a trunk sub-state and reveal the shutter once a
 * wide-enough trunk is seen. The saved trunk photo's bounding-box ratio, field of view and focus
 * distance then feed updateEstimatedTrunkWidth, and the last step leads either to a watering
 * screen or to an identification call whose suggestions open a result screen.
 */
package cz.privotec.treecheck.activities.visit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import cz.privotec.treecheck.ApiManager.CloudFirestoreManager;
import cz.privotec.treecheck.ApiManager.Objects.Identification.IdentificationSuggestions;
import cz.privotec.treecheck.ApiManager.Objects.Tree.Tree;
import cz.privotec.treecheck.ApiManager.RequestObjects.CreateTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.IdentifyTree;
import cz.privotec.treecheck.ApiManager.RequestObjects.NewVisit;
import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.identify.IdentifyResultActivity;
import cz.privotec.treecheck.activities.visit.TensorFlowLite.TFLBaseCameraConnectionFragment;
import cz.privotec.treecheck.activities.visit.TensorFlowLite.TFLDetectorActivity;
import cz.privotec.treecheck.classes.TensorFlowLite.MultiBoxTracker;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;
import cz.privotec.treecheck.views.VisitTrunkWidthView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * mIdentificationOrVisit is assigned from the static getIntent, so it is a static field inherited
 * from the superclass and is shared across instances of this activity.
 */
public class VisitPhotoActivity extends TFLDetectorActivity {

    /**
     * Feedback states of trunk detection, each with an indicator color and a sub-step number from
     * 1 to 3 reported through subStep(); a null color means the superclass default color is used.
     */
    public enum TrunkSubStep {
        unrecognized(null, 1),
        recognized(Color.GREEN, 2),
        go_closer(Color.parseColor("#21B3C0"),3);

        public final Integer color;
        public final int step;
        TrunkSubStep(Integer color, int step) {
            this.color = color;
            this.step = step;
        }

        /**
         * Maps a sub-step number back to its constant by a linear scan, for example from(3) gives
         * go_closer; any value outside 1–3 gives null, and getSubstepColor then falls back to the
         * superclass color.
         */
        public static TrunkSubStep from(int stepValue) {
            for (TrunkSubStep step: Arrays.asList(TrunkSubStep.unrecognized, TrunkSubStep.recognized, TrunkSubStep.go_closer)) {
                if(step.step == stepValue) {
                    return step;
                }
            }
            return null;
        }
    }

    /**
     * When true, the shutter stays visible on the trunk step whether or not a trunk was detected.
     */
    private boolean TESTING_MODE = false;

    /**
     * Blocks a second capture while one is in flight; it is cleared in both imageSaved and
     * saveFailed.
     */
    private boolean mTakingPicture = false;
    /**
     * Static, so the current step survives a new instance of the activity; getIntent resets it to
     * trunk before each launch.
     */
    private static IdentifyTree.IdentifyImageType mVisitStep = IdentifyTree.IdentifyImageType.trunk;
    private static TrunkSubStep mTrunkSubStep = TrunkSubStep.unrecognized;  // a state machine for trunk recognition

    @BindView(R.id.shutterLl) protected LinearLayout shutterLl;
    @BindView(R.id.shutterBtn) protected ImageView shutterBtn;
    @BindView(R.id.okBtn) protected ImageView okBtn;
    @BindView(R.id.skipBtn) protected ImageView skipBtn;
    @BindView(R.id.backBtn) protected ImageView backBtn;
    @BindView(R.id.trunk_width_view) protected VisitTrunkWidthView trunkWidthView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the step and sub-step from the ordinals written in onSaveInstanceState; the
        // request object is read from the bundle only when the static field is empty.
        if(savedInstanceState != null) {
            if(mIdentificationOrVisit == null) {
                mIdentificationOrVisit = savedInstanceState.getParcelable(IDENTIFICATION_OR_VISIT);
            }
            mVisitStep = IdentifyTree.IdentifyImageType.values()[savedInstanceState.getInt(VISIT_STEP)];
            mTrunkSubStep = TrunkSubStep.values()[savedInstanceState.getInt(TRUNK_SUB_STEP)];
        }

        // Applies the restored step to the UI; on the trunk step this also resets the sub-state to
        // unrecognized.
        prepareForStep(mVisitStep);

        if(skipBtn != null) {
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToNextStep();
                }
            });
        }

        if(backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToPreviousStep();
                }
            });
        }

        if(okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the trunk-width step records the slider value, so a tap on another step
                    // cannot overwrite estimatedTrunkWidth.
                    if(mVisitStep.step == IdentifyTree.IdentifyImageType.trunkWidth.step) {
                        // remember the estimated trunk width
                        mIdentificationOrVisit.estimatedTrunkWidth = trunkWidthView.getCmValue();
                    }
                    goToNextStep();
                }
            });
        }

        if (shutterBtn != null) {
            shutterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!mTakingPicture) {
                        mTakingPicture = true;

                        if (cameraFragment != null) {
                            // The listener is replaced on every capture, so its callbacks always
                            // see the step that was active when the shutter was pressed.
                            cameraFragment.saveListener = new TFLBaseCameraConnectionFragment.OnSaveImageListener() {
                                @Override
                                public void imageSaved(final File file, final int rotatedWidth, final int rotatedHeight) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Work is moved to the UI thread because goToNextStep
                                            // changes view visibility.
                                            mTakingPicture = false;
                                            // on UI/MainThread

                                            mIdentificationOrVisit.images.add(new IdentifyTree.IdentifyImage(file.getAbsolutePath(), mVisitStep));

                                            // remember additional data
                                            if(mVisitStep == IdentifyTree.IdentifyImageType.trunk) {
                                                // Trunk photos also store the camera geometry; the
                                                // box width in pixels is the rotated width times the
                                                // detector ratio, for example 3000 × 0.25 = 750.
                                                mIdentificationOrVisit.cameraFieldOfView = cameraFragment.getHorizontalFOV();
                                                mIdentificationOrVisit.cameraFocusDistance = cameraFragment.getFocusDistance();
                                                if(mIdentificationOrVisit.boundingBoxOriginRatio != null) {
                                                    mIdentificationOrVisit.trunkBoundingBoxWidth = rotatedWidth * mIdentificationOrVisit.boundingBoxOriginRatio;
                                                }
                                            }
                                            goToNextStep();
                                            // After the trunk photo the step is now trunkWidth, so
                                            // the estimate is shown; other steps leave it alone.
                                            updateEstimatedTrunkWidth();
                                        }
                                    });
                                }

                                @Override
                                public void saveFailed(Throwable throwable) {
                                    try {
                                        // Logging is wrapped so that an error in it cannot stop
                                        // the flag reset and toast below.
                                        CloudFirestoreManager.getInstance().logError(throwable.toString());
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    mTakingPicture = false;
                                    Toast.makeText(VisitPhotoActivity.this, "Save error", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSetFocusDistance() {
                                    // we probably got a better estimate for focus distance, so update it.
                                    if (mIdentificationOrVisit.images.size() > 0) {
                                        // The focus distance can arrive after the photo is saved,
                                        // so it is stored only when the latest image is the trunk
                                        // photo, and the estimate is refreshed; that refresh has
                                        // an effect only on the trunk-width step.
                                        if (mIdentificationOrVisit.images.get(mIdentificationOrVisit.images.size() - 1).type == IdentifyTree.IdentifyImageType.trunk) {
                                            mIdentificationOrVisit.cameraFocusDistance = cameraFragment.getFocusDistance();
                                            updateEstimatedTrunkWidth();
                                        }
                                    }
                                }

                                @Override
                                public void onSetFov() {
                                }
                            };

                            // now take a picture
                            cameraFragment.takePicture();
                        }
                    }

                    // Runs on every shutter tap on the trunk step, independent of the capture
                    // guard, and stores the device location for identifications and tree creations
                    // but not for visits to an existing tree.
                    if(mVisitStep == IdentifyTree.IdentifyImageType.trunk && (!(mIdentificationOrVisit instanceof NewVisit))) {
                        // pre-flight location permission check
                        Dexter.withContext(VisitPhotoActivity.this)
                                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if(report.areAllPermissionsGranted()) {
                                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                            Criteria criteria = new Criteria();
                                            // With enabledOnly false, getBestProvider can return a
                                            // disabled provider; when no last known location
                                            // exists, the coordinates set in getIntent are kept.
                                            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                                            if (location != null) {
                                                mIdentificationOrVisit.lat = location.getLatitude();
                                                mIdentificationOrVisit.lon = location.getLongitude();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // The request continues straight to the system dialog
                                        // without showing any rationale.
                                        if(token != null) {
                                            token.continuePermissionRequest();
                                        }
                                    }
                                }).check();
                    }
                }
            });
        }
    }

    /**
     * A successful identification result (request 0) finishes this flow; a successful watering
     * screen (request 1) or request 4 finishes it and passes that screen's data back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if ((requestCode == 1 && resultCode == Activity.RESULT_OK) || (requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores enum ordinals, so restoring depends on both enum orders staying the same.
        savedInstanceState.putParcelable(IDENTIFICATION_OR_VISIT, mIdentificationOrVisit);
        savedInstanceState.putInt(VISIT_STEP, mVisitStep.ordinal());
        savedInstanceState.putInt(TRUNK_SUB_STEP, mTrunkSubStep.ordinal());
        super.onSaveInstanceState(savedInstanceState);
    }

    // Manager

    @Override
    protected String toolbarTitle() {
        // When the step count equals the identification step count, the toolbar uses the
        // identification title instead of the inherited one.
        if(totalSteps() == IDENTIFY_STEPS_COUNT) {
            return LocaleHelper.getString(R.string.identify_title);
        } else {
            return super.toolbarTitle();
        }
    }

    /**
     * Instructions may hide themselves on every step except trunk and trunk width, where they stay
     * on screen; with no step set, hiding is allowed.
     */
    private boolean canAutoHideInfo() {
        return (mVisitStep == null || !(Arrays.asList(IdentifyTree.IdentifyImageType.trunk.step, IdentifyTree.IdentifyImageType.trunkWidth.step).contains(mVisitStep.step)));
    }

    @Override
    protected void showStepInfo() {
        if(mVisitStep != null) {
            showStepInfo(mVisitStep.step);
        } else {
            super.showStepInfo(canAutoHideInfo());
        }
    }

    @Override
    protected void showStepInfo(int step) {
        super.showStepInfo(step, canAutoHideInfo());
    }

    /**
     * Called from onDrawn when the trunk sub-state changes, so the instructions follow detection
     * without being rebuilt every frame.
     */
    protected void tryUpdateStepInfo(int step) {
        tryUpdateStepInfo(step, canAutoHideInfo());
    }

    @Override
    protected Integer subStep() {
        // Only the trunk step reports a sub-step; all other steps defer to the superclass.
        if(mVisitStep == IdentifyTree.IdentifyImageType.trunk) {
            return Integer.valueOf(mTrunkSubStep.step);
        } else {
            return super.subStep();
        }
    }

    @Override
    protected Integer getSubstepColor(int stepNumber, Integer subStep) {
        // For the trunk step, recognized shows green and go_closer teal; unrecognized has no color
        // and, like an unknown number, falls through to the superclass.
        if (stepNumber == IdentifyTree.IdentifyImageType.trunk.step) {
            if (subStep != null) {
                TrunkSubStep trunkSubStep = TrunkSubStep.from(subStep);
                if (trunkSubStep != null && trunkSubStep.color != null) {
                    return trunkSubStep.color;
                }
            }
        }
        return super.getSubstepColor(stepNumber, subStep);
    }

    protected void goToNextStep() {
        // Fixed forward order: trunk, trunkWidth, leaf, additional, whole, then the final
        // hand-off; any other step value does nothing.
        switch (mVisitStep) {
            case trunk:
                prepareForStep(IdentifyTree.IdentifyImageType.trunkWidth);
                break;
            case trunkWidth:
                prepareForStep(IdentifyTree.IdentifyImageType.leaf);
                break;
            case leaf:
                prepareForStep(IdentifyTree.IdentifyImageType.additional);
                break;
            case additional:
                prepareForStep(IdentifyTree.IdentifyImageType.whole);
                break;
            case whole:
                goToLastCameraStep();
                break;
            default:
                break;
        }

    }

    private void goToLastCameraStep() {
        // Tree creation continues to the watering screen with request 1; every other request is
        // sent for identification, and its suggestions open the result screen with request 0,
        // whose OK then finishes this activity in onActivityResult.
        if(mIdentificationOrVisit instanceof CreateTree) {
            startActivityForResult(new Intent(this, VisitWateringActivity.class), 1);
        } else {
            showProgress(false);
            this.apiIdentify(new Callback<IdentificationSuggestions>() {
                @Override
                public void onResponse(Call<IdentificationSuggestions> call, Response<IdentificationSuggestions> response) {
                    // The progress indicator shown before the call is hidden before the result
                    // screen opens.
                    hideProgress();
                    startActivityForResult(IdentifyResultActivity.getIntent(VisitPhotoActivity.this, response.body()), 0);
                }

                @Override
                public void onFailure(Call<IdentificationSuggestions> call, Throwable t) {
                    // On a failed identification call, only the global error is shown.
                    showGlobalError(R.string.api_error_identify, true);
                }
            });
        }
    }

    protected void goToPreviousStep() {
        // Moving back removes the first stored image tagged with the previous step's type, so
        // retaking that step replaces its photo; a step that stores no image leaves the list
        // unchanged.
        List<IdentifyTree.IdentifyImageType> stepsOrder = IdentifyTree.IdentifyImageType.stepsOrder();
        int currentStepIdx = stepsOrder.indexOf(mVisitStep);
        // On the first step in the order there is nowhere to go back to, so the call does nothing.
        if(currentStepIdx > 0) {
            String prevStepType = stepsOrder.get(currentStepIdx - 1).type;

            // remove previous step image
            int removeImageIdx = -1;
            for(int i = 0; i < mIdentificationOrVisit.images.size(); i++) {
                // Types are matched by their string keys, not by enum identity.
                if(prevStepType.equals(mIdentificationOrVisit.images.get(i).type.type)) {
                    // found!
                    removeImageIdx = i;
                    break;
                }
            }
            if(removeImageIdx >= 0) {
                mIdentificationOrVisit.removeImage(removeImageIdx);
            }

            // now go
            prepareForStep(stepsOrder.get(currentStepIdx - 1));
        }
    }

    protected void prepareForStep(IdentifyTree.IdentifyImageType visitStep) {
        mVisitStep = visitStep;

        // Detection state is reset on every step change, with true only for the trunk step.
        resetRecognized(mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step);

        if(mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step) {
            mTrunkSubStep = TrunkSubStep.unrecognized;
        }

        if(mVisitStep.step == IdentifyTree.IdentifyImageType.trunkWidth.step) {
            trunkWidthView.setVisibility(View.VISIBLE);
            // The width view is given the first stored image, which is the trunk photo because
            // trunk is the first step that stores one; with no images it gets null.
            trunkWidthView.prepareFor(VisitPhotoActivity.this, (mIdentificationOrVisit.images.size() > 0) ? (mIdentificationOrVisit.images.get(0).path) : null);
        } else {
            trunkWidthView.setVisibility(View.GONE);
            trunkWidthView.prepareFor(VisitPhotoActivity.this, null);
        }

        // setup UI

        // Skip button for all except trunk
        if(this.skipBtn != null) {
            this.skipBtn.setVisibility((mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step) ? View.GONE : View.VISIBLE);
        }

        // Shutter button is hidden on trunk step until a trunk is recognized
        if(this.shutterBtn != null) {
            // The okBtn block below also sets the shutter visibility, and its value is the one
            // left in place when okBtn is bound: hidden on trunk width, visible elsewhere, with
            // onDrawn then tying it to detection on the trunk step.
            this.shutterBtn.setVisibility(View.VISIBLE);
            if(!TESTING_MODE) {
                this.shutterBtn.setVisibility((mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step) ? View.GONE : View.VISIBLE);
            } else {
                this.shutterBtn.setVisibility(View.VISIBLE);
            }
        }
        if(okBtn != null) {
            boolean needsOkBtn = (mVisitStep.step == IdentifyTree.IdentifyImageType.trunkWidth.step);  // currently only for trunk width
            this.okBtn.setVisibility(needsOkBtn ? View.VISIBLE : View.GONE);
            this.shutterBtn.setVisibility(needsOkBtn ? View.GONE : View.VISIBLE);
        }
        if(backBtn != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout on the trunk step.
            this.backBtn.setVisibility((mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step) ? View.INVISIBLE : View.VISIBLE);
        }

        // show instructions for current step
        showStepInfo(mVisitStep.step);
    }

    // CameraActivity

    @Override
    protected void processImage() {
        // Frames go to the detector only on the trunk step; every other step skips detection.
        if(mVisitStep == IdentifyTree.IdentifyImageType.trunk) {
            super.processImage();
        }
    }

    @Override
    public void onDrawn(final List<MultiBoxTracker.TrackedRecognition> results, final Matrix transform) {
        if(mVisitStep.step == IdentifyTree.IdentifyImageType.trunk.step) {
            // currently used for "trunk" step only

            float boundingBoxOriginRatio = 1;   // assume full image size

            boolean foundTrunk = false;
            TrunkSubStep stateForResults = TrunkSubStep.unrecognized;
            // The state comes from the last result in the list, foundTrunk from whether any result
            // was wide enough, and the ratio from the last wide result; for example, results
            // [wide, narrow] give foundTrunk true but go_closer, and an empty list keeps
            // unrecognized.
            for (final MultiBoxTracker.TrackedRecognition result : results) {
                if (result.isWidthEnough()) {
                    foundTrunk = true;
                    stateForResults = TrunkSubStep.recognized;
                    boundingBoxOriginRatio = result.boundingBoxImageWidthRatio;
                } else {
                    stateForResults = TrunkSubStep.go_closer;
                }
            }
            // Instructions are refreshed only when the sub-state changes, not on every frame.
            if(stateForResults.step != mTrunkSubStep.step) {
                mTrunkSubStep = stateForResults;
                tryUpdateStepInfo(mVisitStep.step);
            }

            if(!TESTING_MODE) {
                this.shutterBtn.setVisibility((foundTrunk) ? View.VISIBLE : View.GONE);
            } else {
                this.shutterBtn.setVisibility(View.VISIBLE);
            }

            // When no trunk is found, the ratio from an earlier frame is kept, so a shot taken
            // right after the trunk is lost still uses the last wide box.
            if(foundTrunk && mIdentificationOrVisit != null) {
                mIdentificationOrVisit.boundingBoxOriginRatio = boundingBoxOriginRatio;
            }
        }
    }

    // Trunk Width

    protected void updateEstimatedTrunkWidth() {
        // Acts only on the trunk-width step, and only once the field of view, focus distance and
        // box width are all known; otherwise the width view is left as it is.
        if(mIdentificationOrVisit != null && mVisitStep.step == IdentifyTree.IdentifyImageType.trunkWidth.step) {
            Float cameraFieldOfView = mIdentificationOrVisit.cameraFieldOfView;
            Float cameraFocusDistance = mIdentificationOrVisit.cameraFocusDistance;
            Float trunkBoundingBoxWidth = mIdentificationOrVisit.trunkBoundingBoxWidth;

            if(cameraFieldOfView != null && cameraFocusDistance != null && trunkBoundingBoxWidth != null) {
                // show estimated trunk width

                // read only the image dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header for the dimensions, so no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(mIdentificationOrVisit.images.get(0).path).getAbsolutePath(), options);

                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;

                // The box width is measured against the shorter image side.
                float shortestImageSide = Math.min(imageHeight, imageWidth);

                double viewAngleRadians = Math.toRadians(cameraFieldOfView / 2);

                // Pinhole view span: 2 × distance × tan(fov/2); for example, a 60° field of view
                // at 2 m gives 2 × 2 × 0.577 ≈ 2.31 m.
                double viewSpanMeters = 2 * cameraFocusDistance * Math.tan(viewAngleRadians);

                // Scales the box's share of the image to the real span in centimeters: 750 / 3000
                // × 2.31 × 100 ≈ 57.7 cm.
                double realObjectWidth = trunkBoundingBoxWidth / shortestImageSide * (float) viewSpanMeters * 100;   // from meters to centimeters

                // The int cast truncates, so 57.7 is shown as 57.
                trunkWidthView.prepareFor((int) realObjectWidth, true, true);
            }
        }
    }

    // Initialization

    public static Intent getIntent(Context context, final Tree tree, boolean forCreation, LatLng latLng) {
        // Before the activity starts, this resets the step and sets the shared request object; an
        // existing tree wins, then tree creation, then identification with or without a location.
        mVisitStep = IdentifyTree.IdentifyImageType.trunk;

        if (tree != null) {
            mIdentificationOrVisit = new NewVisit(tree);
        } else if (forCreation) {
            // Creation needs a location other than null or (0, 0); otherwise a toast is shown and
            // null is returned, so callers must check the result before starting the activity.
            if(latLng != null && !latLng.equals(new LatLng(0, 0))) {
                mIdentificationOrVisit = new CreateTree(latLng.latitude, latLng.longitude);
            } else {
                Toast.makeText(context, R.string.identify_needs_location_error, Toast.LENGTH_LONG).show();
                return null;
            }
        } else if (latLng != null) {
            // identify with specific location
            mIdentificationOrVisit = new IdentifyTree(latLng.latitude, latLng.longitude);
        } else {
            mIdentificationOrVisit = new IdentifyTree();
        }

        return new Intent(context, VisitPhotoActivity.class);
    }

    /**
     * Shortcut for a visit to an existing tree; with a null tree it sets up an identification
     * without a location.
     */
    public static Intent getIntent(Context context, final Tree tree) {
        return getIntent(context, tree, false, null);
    }
}
