// Stand-in for Google Play services' PlaceAutocompleteFragment (framework fragment): a clickable
// search box showing the hint. A click starts PlacePickerStandInActivity for a result from this
// fragment, passing the bounds bias; a RESULT_OK answer becomes a Place handed to the listener and
// shown in the box. A canceled answer changes nothing.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocompleteFragment extends Fragment {

    /** The request code the picker is started with. */
    public static final int REQUEST_CODE_PICK_PLACE = 30421;
    /** The id of the search box (a TextView) in this fragment's view. */
    public static final int SEARCH_BOX_ID = View.generateViewId();

    private TextView searchBox;
    private CharSequence hint;
    private CharSequence text;
    private LatLngBounds boundsBias;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new TextView(inflater.getContext());
        searchBox.setId(SEARCH_BOX_ID);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        searchBox.setPadding(padding, padding, padding, padding);
        searchBox.setSingleLine(true);
        searchBox.setHint(hint);
        searchBox.setText(text);
        searchBox.setClickable(true);
        searchBox.setOnClickListener(v -> startActivityForResult(buildPickerIntent(), REQUEST_CODE_PICK_PLACE));
        return searchBox;
    }

    @Override
    public void onDestroyView() {
        searchBox = null;
        super.onDestroyView();
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchBox != null) {
            searchBox.setHint(hint);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (searchBox != null) {
            searchBox.setText(text);
        }
    }

    public void setBoundsBias(LatLngBounds bounds) {
        this.boundsBias = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private Intent buildPickerIntent() {
        Intent intent = new Intent(getActivity(), PlacePickerStandInActivity.class);
        if (text != null) {
            intent.putExtra(PlacePickerStandInActivity.EXTRA_QUERY, text.toString());
        }
        if (boundsBias != null) {
            intent.putExtra(PlacePickerStandInActivity.EXTRA_BOUNDS, new double[] {
                    boundsBias.southwest.latitude, boundsBias.southwest.longitude,
                    boundsBias.northeast.latitude, boundsBias.northeast.longitude});
        }
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer reaches the listener, and onError is never called. The Google
        // fragment also handles an error result from its autocomplete screen by passing that
        // result's Status to onError.
        if (requestCode != REQUEST_CODE_PICK_PLACE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra(PlacePickerStandInActivity.EXTRA_NAME);
        LatLng latLng = new LatLng(data.getDoubleExtra(PlacePickerStandInActivity.EXTRA_LAT, 0),
                data.getDoubleExtra(PlacePickerStandInActivity.EXTRA_LNG, 0));
        setText(name);
        if (listener != null) {
            listener.onPlaceSelected(new Place(name, latLng));
        }
    }
}
