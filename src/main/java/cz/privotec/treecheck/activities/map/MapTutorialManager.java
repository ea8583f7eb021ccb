/*
 * Builds and runs a step-by-step spotlight tutorial over the map screen, with one overlay view
 * shared by all steps. The constructor inflates that overlay, which holds a title, a description
 * and five step indicators, and makes a tap anywhere on it move to the next target. Callers chain
 * addTarget() calls to queue circular targets and then call start(), which builds the Spotlight
 * from the queued list. When a target starts, its text and position are written into the shared
 * overlay and the indicator for targetStep is selected. When it ends, targetStep is incremented.
 * Static helpers keep first-visit flags in the application's SharedPreferences and give a fixed
 * default map position.
 */
package cz.privotec.treecheck.activities.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.OnTargetListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.shape.Circle;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.TCApplication;
import cz.privotec.treecheck.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MapTutorialManager {

  private Context mContext;

  private View overlay;

  /**
   * Two values handed out in insertion order by getRatio(), once each.
   */
  private final List<Integer> tutorialRatioValues = new ArrayList<>();

  private final List<Target> targetsData = new ArrayList<>();
  private final OnSpotlightListener mListener;

  private Spotlight spotlight;

  /**
   * One-based number of the step on screen. Only values 1 to 5 light an indicator in setText(), so
   * a sixth target shows no indicator. Indicators are never deselected, so earlier steps stay lit.
   */
  public int targetStep = 1;

  public Size tutorialMarkerSize;

  private LinearLayout mainContainer;
  private TextView titleTv,descriptionTv;
  private View stepOne,stepTwo,stepThree,stepFour,stepFive;

  public MapTutorialManager(Activity context, ViewGroup rootView, OnSpotlightListener listener) {
    mListener = listener;
    mContext = context;

    tutorialRatioValues.add(5000);
    tutorialRatioValues.add(50000);

    // The root view is passed only so the overlay gets matching layout params. It is not attached
    // there, because Spotlight shows it with each target.
    overlay = LayoutInflater.from(context).inflate(R.layout.map_tutorial_overlay, rootView, false);
    mainContainer = overlay.findViewById(R.id.container_Ll);

    titleTv = overlay.findViewById(R.id.title_tv);
    descriptionTv = overlay.findViewById(R.id.description_tv);

    stepOne = overlay.findViewById(R.id.step_one);
    stepTwo = overlay.findViewById(R.id.step_two);
    stepThree = overlay.findViewById(R.id.step_three);
    stepFour = overlay.findViewById(R.id.step_four);
    stepFive = overlay.findViewById(R.id.step_five);

    overlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Before start() the spotlight is null, so taps are ignored.
        if (spotlight != null) {
          spotlight.next();
        }
      }
    });
  }

  public Integer getRatio() {
    // The first call returns 5000, the second 50000, and every later call returns null.
    return tutorialRatioValues.isEmpty() ? null : tutorialRatioValues.remove(0);
  }

  public MapTutorialManager addTarget(View anchorView, String title, String description) {
    int[] location = new int[2];
    // The anchor is the centre of the view in window coordinates. For example, a view at (100,
    // 200) that is 80 by 40 gives an anchor at (140, 220) and a spot radius of 40.
    anchorView.getLocationInWindow(location);

    float x = location[0] + anchorView.getWidth() / 2f;
    float y = location[1] + anchorView.getHeight() / 2f;

    // getY() is the view's top relative to its parent, and setText() uses it as the base for the
    // text block's bottom margin.
    return addTarget(new PointF(x, y), title, description, anchorView.getY(), anchorView.getWidth() / 2f);
  }

  public MapTutorialManager addTarget(PointF pointF, String title, String description, float marginBottom, float spotRadius) {
    Target target = new Target.Builder()
            .setShape(new Circle(spotRadius, 0))
            .setAnchor(pointF)
            .setOverlay(overlay)
            .setOnTargetListener(new OnTargetListener() {
              @Override
              public void onStarted() {
                // targetStep is read when the target starts, so the indicator follows the order in
                // which targets were added.
                setText(title, description,marginBottom,targetStep);
              }

              @Override
              public void onEnded() {
                targetStep++;
              }
            })
            .build();
    targetsData.add(target);
    return this;
  }


  private void setText(String title,String description,float marginBottom,int step){
    titleTv.setText(title);
    descriptionTv.setText(description);

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
    // The bottom margin is the anchor's Y plus 150 dp converted to pixels. For example, Y 300 and
    // a converted value of 300 give a 600 px margin.
    params.bottomMargin = (int)marginBottom + BaseActivity.dpToPx(150,mContext);
    mainContainer.setLayoutParams(params);


    if(step == 1){
      stepOne.setSelected(true);
    }else if(step == 2){
      stepTwo.setSelected(true);

    }else if(step == 3){
      stepThree.setSelected(true);

    }else if(step == 4){
      stepFour.setSelected(true);

    }else if(step == 5){
      stepFive.setSelected(true);

    }


  }

  public void start() {
    // The cast holds because the constructor only accepts an Activity. Only targets queued before
    // this call are handed to the builder.
    spotlight = new Spotlight.Builder((Activity) mContext)
            .setTargets(targetsData)
            .setBackgroundColor(mContext.getResources().getColor(R.color.spotlight_background))
            .setDuration(0)
            .setOnSpotlightListener(new OnSpotlightListener() {
              @Override
              public void onStarted() {
                // The caller's listener is optional, so both callbacks check it for null.
                if (mListener != null) {
                  mListener.onStarted();
                }
              }

              @Override
              public void onEnded() {
                if (mListener != null) {
                  mListener.onEnded();
                }
              }
            })
            .build();
    spotlight.start();
  }

  public boolean isStarted() {
    // This becomes true after the first start() and stays true, because nothing here sets
    // spotlight back to null.
    return spotlight != null;
  }

  public static LatLng getDefaultRegion() {

    // A fixed coordinate pair used as the map position when no other is known.
    return new LatLng(49.194197, 16.608858);
  }

  public static boolean isFirstEnterToActivity(String flag) {
    SharedPreferences sharedPref = TCApplication.mInstance.getSharedPreferences();
    // A flag that was never written reads as false, so a fresh install reports a first entry for
    // every flag.
    Boolean alreadyEntered = sharedPref.getBoolean(flag, false);
    return !alreadyEntered;
  }

  public static void setFirstEnterToActivity(String flag) {
    SharedPreferences sharedPref = TCApplication.mInstance.getSharedPreferences();
    Boolean alreadyEntered = sharedPref.getBoolean(flag, false);
    // The flag is written only if it is not yet set. apply() saves in the background and does not
    // wait.
    if (!alreadyEntered) {
      SharedPreferences.Editor sharedPreferencesEditor =
              sharedPref.edit();
      sharedPreferencesEditor.putBoolean(flag, true);
      sharedPreferencesEditor.apply();
    }
  }
}
