// Stand-in for the search screen that Google Play services' place autocomplete opens: a plain screen
// with a query box, a search button and a list of results. A search asks the maps web service
// (AppSettings.getMapsBaseUrl() + "/maps/api/place/textsearch/json?query=...") on a background
// thread; places inside the bounds bias (EXTRA_BOUNDS) are listed first. Picking a result finishes
// with RESULT_OK and EXTRA_NAME, EXTRA_LAT, EXTRA_LNG; backing out finishes with RESULT_CANCELED.
//
// Tests find the views by the ids below. The results arrive on the main looper after the HTTP call
// ends: after clicking search, idle the main looper until the list's adapter has items or the status
// text no longer reads STATUS_SEARCHING.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PlacePickerStandInActivity extends Activity {

    /** In: the text to start the query box with. */
    public static final String EXTRA_QUERY = "query";
    /** In: the bounds bias as double[] {south, west, north, east}. */
    public static final String EXTRA_BOUNDS = "bounds";
    /** Out: the name of the place picked, and its position. */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";

    public static final int QUERY_INPUT_ID = View.generateViewId();
    public static final int SEARCH_BUTTON_ID = View.generateViewId();
    public static final int STATUS_TEXT_ID = View.generateViewId();
    public static final int RESULTS_LIST_ID = View.generateViewId();

    public static final String STATUS_SEARCHING = "Buscando…";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Place> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText queryInput;
    private TextView statusText;
    private LatLngBounds boundsBias;
    /** Counts searches, so that the answer of a search overtaken by a newer one is dropped. */
    private int searchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double[] bounds = getIntent().getDoubleArrayExtra(EXTRA_BOUNDS);
        if (bounds != null && bounds.length == 4) {
            boundsBias = new LatLngBounds(new LatLng(bounds[0], bounds[1]), new LatLng(bounds[2], bounds[3]));
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        queryInput = new EditText(this);
        queryInput.setId(QUERY_INPUT_ID);
        queryInput.setHint("Buscar lugar");
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setText(getIntent().getStringExtra(EXTRA_QUERY));
        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        layout.addView(queryInput);

        Button searchButton = new Button(this);
        searchButton.setId(SEARCH_BUTTON_ID);
        searchButton.setText("Buscar");
        searchButton.setOnClickListener(v -> search());
        layout.addView(searchButton);

        statusText = new TextView(this);
        statusText.setId(STATUS_TEXT_ID);
        layout.addView(statusText);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView results = new ListView(this);
        results.setId(RESULTS_LIST_ID);
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> pick(places.get(position)));
        layout.addView(results, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(layout);
    }

    /**
     * A search runs only when the search button or the keyboard's search action is used. Google's
     * autocomplete screen instead asks for predictions while the person is still typing.
     */
    private void search() {
        final String query = queryInput.getText().toString().trim();
        final int search = ++searchCount;
        showPlaces(new ArrayList<Place>());
        if (query.isEmpty()) {
            statusText.setText("Escribe el nombre de un lugar");
            return;
        }
        statusText.setText(STATUS_SEARCHING);
        final String base = AppSettings.getMapsBaseUrl();
        new Thread(() -> {
            List<Place> found = null;
            String error = null;
            try {
                found = fetchPlaces(base, query);
            } catch (Exception e) {
                error = e.toString();
            }
            final List<Place> answer = found;
            final String failure = error;
            mainHandler.post(() -> {
                if (search != searchCount || isFinishing() || isDestroyed()) {
                    return;
                }
                if (answer == null) {
                    statusText.setText("No se pudo buscar: " + failure);
                } else {
                    showPlaces(answer);
                    statusText.setText(answer.isEmpty() ? "Sin resultados" : answer.size() + " resultados");
                }
            });
        }, "place-search").start();
    }

    private List<Place> fetchPlaces(String base, String query) throws IOException, org.json.JSONException {
        String root = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        // The request goes to the text search endpoint and carries only the query, not the bounds
        // bias. Here the bias just reorders the results below, with places inside the bounds
        // listed first.
        URL url = new URL(root + "/maps/api/place/textsearch/json?query=" + URLEncoder.encode(query, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            JSONObject body = new JSONObject(readAll(connection.getInputStream()));
            JSONArray results = body.optJSONArray("results");
            List<Place> inside = new ArrayList<>();
            List<Place> outside = new ArrayList<>();
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.optJSONObject(i);
                JSONObject location = result == null ? null : result.optJSONObject("geometry");
                location = location == null ? null : location.optJSONObject("location");
                if (location == null || !location.has("lat") || !location.has("lng")) {
                    continue;
                }
                LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                Place place = new Place(result.optString("name"), latLng);
                if (boundsBias == null || boundsBias.contains(latLng)) {
                    inside.add(place);
                } else {
                    outside.add(place);
                }
            }
            inside.addAll(outside);
            return inside;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void showPlaces(List<Place> found) {
        places.clear();
        places.addAll(found);
        adapter.clear();
        for (Place place : found) {
            adapter.add(place.getName().toString());
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(Place place) {
        Intent data = new Intent()
                .putExtra(EXTRA_NAME, place.getName().toString())
                .putExtra(EXTRA_LAT, place.getLatLng().latitude)
                .putExtra(EXTRA_LNG, place.getLatLng().longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
