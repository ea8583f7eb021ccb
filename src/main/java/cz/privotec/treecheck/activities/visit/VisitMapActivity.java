/*
 * Shows a map centred on the visit's stored coordinates and lets the user pick a position by
 * moving the map under the screen centre. OK, enabled only from zoom 18, copies the visible
 * region's centre into the request; OK and skip both open the watering step. A successful result
 * from that chain is passed back, so each screen finishes in turn. The MapView is kept working by
 * forwarding the activity lifecycle callbacks to it.
 */
package cz.privotec.treecheck.activities.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import cz.privotec.treecheck.R;

public class VisitMapActivity extends BaseVisitActivity implements OnMapReadyCallback
{
	@BindView(R.id.map_view) protected MapView mapView;
	@BindView(R.id.okLl) protected LinearLayout okLl;
	@BindView(R.id.skipBtn) protected ImageView skipBtn;
	@BindView(R.id.backBtn) protected ImageView backBtn;

	/**
	 * Null until onMapReady delivers it.
	 */
	private GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_visit_map);
		super.onCreate(savedInstanceState);

		okLl.setOnClickListener(this);
		skipBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results for request 1 or 4 with RESULT_OK are relayed with their data, so the final
		// step's tree reaches this screen's caller; any other result leaves this screen open.
		if((requestCode == 1 || requestCode == 4) && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == okLl.getId())
		{
			// The centre of the visible bounds is the point under the middle of the screen, which
			// is where the user placed the tree.
			LatLng latLng = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
			mIdentificationOrVisit.lat = latLng.latitude;
			mIdentificationOrVisit.lon = latLng.longitude;
		}
		if(v.getId() == okLl.getId() || v.getId() == skipBtn.getId())
		{
			Intent intent = new Intent(VisitMapActivity.this,VisitWateringActivity.class);
			startActivityForResult(intent, 1);
		}
		else if(v.getId() == backBtn.getId())
		{
			finish();
		}
	}

	@Override
	protected void showStepInfo()
	{
		showStepInfo(6);
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Zoom 19 starts above the threshold of 18, so OK can be used without zooming first.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mIdentificationOrVisit.lat, mIdentificationOrVisit.lon), 19));

		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// From zoom 18 on, the button looks active and is enabled.
				okLl.setBackground(ContextCompat.getDrawable(VisitMapActivity.this,map.getCameraPosition().zoom < 18 ? R.drawable.circle_shape_ffffff_alpha : R.drawable.circle_shape_16777f));
				okLl.setEnabled(map.getCameraPosition().zoom >= 18);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();

		if(map != null)
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mIdentificationOrVisit.lat, mIdentificationOrVisit.lon), 19));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mapView.onStop();
	}

	@Override
	protected void onPause()
	{
		// The map is paused and destroyed before the activity, the reverse of the order used for
		// start and resume.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}
}
