/*
 * Shows details of one tide location supplied by the host, along with a small hybrid map with a
 * marker on that spot. onAttach registers with the LocationInfoFragmentListener. onCreateView
 * creates the MapView and requests the map asynchronously. onViewCreated calls refreshLocation,
 * which calls bindViews to fill the text views and copy buttons. Once onMapReady delivers the map,
 * setupMap fixes its UI, adds the marker, then waits for a layout pass to center the camera on it.
 * The fragment's lifecycle callbacks are forwarded to the MapView through the null-checked
 * mapViewOn* wrappers.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.TideLocation;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class LocationInfoFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Stays null until onCreateView. Every wrapper checks it for null.
	 */
	protected MapView mapView;

	static String logTag = "LocationInfoFragment";

	private TideLocation tideLocation;
	private LocationInfoFragmentListener listener;
	private GoogleMap googleMap;
	/**
	 * Stays null until addLocationMarker runs. moveCameraWhenLaidOut returns early while it is
	 * null.
	 */
	private List<Marker> markers;

	/**
	 * Called only from setupMap, after googleMap is set. Each call replaces the marker list, and
	 * the coordinates are narrowed to float before building the LatLng.
	 */
	private void addLocationMarker() {
		if (tideLocation == null) {
			return;
		}

		AppUtility.debug(logTag, "TideLocation: " + tideLocation);

		markers = new ArrayList<>();

		Marker marker = googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(tideLocation.getLatitude().floatValue(), tideLocation.getLongitude().floatValue()))
				.title(tideLocation.getName())
				.draggable(false)
		);
		markers.add(marker);
	}

	/**
	 * Re-reads the location from the listener on every call, so an attached listener is required.
	 */
	private void bindViews(Bundle savedInstanceState) {
		TextView latLonView = (TextView) getView().findViewById(R.id.location_latlon);
		TextView nameView = (TextView) getView().findViewById(R.id.name);
		TextView nationView = (TextView) getView().findViewById(R.id.section_nation);
		TextView addressView = (TextView) getView().findViewById(R.id.location_address);
		Button addressCopyButton = (Button) getView().findViewById(R.id.location_address_copy);
		TextView localAddressView = (TextView) getView().findViewById(R.id.location_local_address);
		Button localAddressCopyButton = (Button) getView().findViewById(R.id.location_local_address_copy);

		tideLocation = listener.prepareTideLocation();
		// With no location, the views keep their inflated contents.
		if (tideLocation == null) {
			return;
		}

		int contentAlpha = listener.prepareContentAlpha();
		LinearLayout locationWrapper = (LinearLayout) getView().findViewById(R.id.location_wrapper);
		Drawable bg = locationWrapper.getBackground();
		// The alpha from the host is applied to the wrapper's background drawable, which is then
		// set back through the AppUtility helper.
		bg.setAlpha(contentAlpha);
		AppUtility.setBackgroundCompat(locationWrapper, bg);

		// set for the text.
		nameView.setText(String.format("%s (%s)", tideLocation.getName(), tideLocation.getDisplayNameEn()));
		// The four listed Korean section names get " | 대한민국" appended. Any other section is shown
		// as is.
		if ("서해".equals(tideLocation.getSection()) || "남해".equals(tideLocation.getSection()) || "동해".equals
				(tideLocation.getSection()) || "제주도".equals(tideLocation.getSection())) {
			nationView.setText(String.format("%s | 대한민국", tideLocation.getSection()));
		} else {
			nationView.setText(tideLocation.getSection());
		}

		latLonView.setText(String.format("위도 %s , 경도 %s",
				AppUtility.numberFormat(tideLocation.getLatitude().floatValue(), 2), AppUtility.numberFormat(tideLocation
						.getLongitude().floatValue(), 2)));
		addressView.setText(tideLocation.getAddress());
		// A blank or whitespace-only address hides both the text and its copy button. getAddress
		// must not return null, since it is trimmed.
		if ("".equals(tideLocation.getAddress().trim())) {
			addressView.setVisibility(View.GONE);
			addressCopyButton.setVisibility(View.GONE);
		} else {
			addressView.setVisibility(View.VISIBLE);
			addressCopyButton.setVisibility(View.VISIBLE);
		}

		addressCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
							.CLIPBOARD_SERVICE);
					// The address is read from tideLocation at click time, so it matches the most
					// recently bound location.
					ClipData clip = ClipData.newPlainText("Address", tideLocation.getAddress());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getActivity(), R.string.clipboard_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});

		localAddressView.setText(tideLocation.getLocalAddress());
		// The same hide rule is applied to the local address, which must also be non-null.
		if ("".equals(tideLocation.getLocalAddress().trim())) {
			localAddressView.setVisibility(View.GONE);
			localAddressCopyButton.setVisibility(View.GONE);
		} else {
			localAddressView.setVisibility(View.VISIBLE);
			localAddressCopyButton.setVisibility(View.VISIBLE);
		}

		localAddressCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context
							.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Address", tideLocation.getLocalAddress());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getActivity(), R.string.clipboard_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Forwards onResume to the map view on every bind, in addition to the fragment's own
		// onResume.
		mapViewOnResume();
	}

	private void moveCameraWhenLaidOut() {
		// Nothing to do without a map view or a marker, or if the observer is no longer alive.
		if (mapView == null || markers == null || !mapView.getViewTreeObserver().isAlive()) {
			return;
		}

		// place the marker in center with google map.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				LatLng latLng = null;

				if (markers.size() > 0) {
					latLng = markers.get(0).getPosition();
				}

				// Only a listener pass with a marker position removes itself, so the camera is
				// moved once.
				if (latLng != null) {
					// remove the listener to prevent calling multiple times.
					AppUtility.removeOnGlobalLayoutListener(mapView.getViewTreeObserver(), this);

					if (Build.VERSION.SDK_INT < 16) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					// Zoom level 6 centered on the first marker.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 6));
				}
			}

		});
	}

	/**
	 * All gestures are off, so the map can only change through the zoom buttons and toolbar. The
	 * marker must be added before moveCameraWhenLaidOut, which returns early while markers is
	 * null.
	 */
	private void setupMap() {
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(false);
		googleMap.getUiSettings().setRotateGesturesEnabled(false);
		googleMap.getUiSettings().setTiltGesturesEnabled(false);
		googleMap.getUiSettings().setScrollGesturesEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(true);
		googleMap.setIndoorEnabled(false);
		googleMap.setBuildingsEnabled(true);
		googleMap.setTrafficEnabled(false);
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		addLocationMarker(); //marker
		moveCameraWhenLaidOut(); //camera
	}

	/**
	 * Always reports true.
	 */
	public boolean canScrollup() {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		AppUtility.debug(logTag, "onAttach");
		super.onAttach(context);
		listener = (LocationInfoFragmentListener) context;
		listener.onFragmentAttached(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The location is fetched early when a listener exists. bindViews fetches it again later.
		View rootView = inflater.inflate(R.layout.fragment_location_info, null);

		if (listener != null) {
			tideLocation = listener.prepareTideLocation();
		}

		mapView = (MapView) rootView.findViewById(R.id.mapview);
		// The map is created here, so onMapReady may arrive after onViewCreated has already bound
		// the texts.
		mapViewOnCreate(savedInstanceState);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapViewOnDestroy();
		}
	}

	@Override
	public void onDetach() {
		AppUtility.debug(logTag, "onDetach");
		super.onDetach();
		// After this, the fragment has no host to read its location or alpha from.
		listener.onFragmentDetached(this);
		listener = null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapViewOnLowMemory();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		AppUtility.debug(logTag, "onMapReady");
		setupMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapViewOnPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapViewOnResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapViewOnSaveInstanceState(outState);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLocation();
	}

	/**
	 * The MapView's onCreate must run before getMapAsync, whose callback is onMapReady.
	 */
	public void mapViewOnCreate(Bundle savedInstanceState) {
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(this);
		}
	}

	public void mapViewOnDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	public void mapViewOnLowMemory() {
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	public void mapViewOnPause() {
		if (mapView != null) {
			mapView.onPause();
		}
	}

	public void mapViewOnResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	public void mapViewOnSaveInstanceState(Bundle outState) {
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Public entry point for the host to rebind the views with its current location.
	 */
	public void refreshLocation() {
		AppUtility.debug(logTag, "refreshLocation");

		bindViews(null);
	}

}
