/*
 * Shows the saved pick-up points in a vertical list: on creation it reads the markers from the
 * session's client detail, or an empty list when none is held, and hands them to a
 * FavoriteAdapter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.favorite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista los puntos de recogida favoritos del cliente.
 */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        // Calls getClientDetail twice; the fallback keeps the screen from failing with a
        // NullPointerException when no client detail is held yet.
        List<Marker> markers = Session.getClientDetail() != null ? Session.getClientDetail().getMarkers() : new ArrayList<Marker>();
        RecyclerView favoriteList = (RecyclerView) findViewById(R.id.favorite_list);
        favoriteList.setLayoutManager(new LinearLayoutManager(this));
        favoriteList.setAdapter(new FavoriteAdapter(markers));
    }
}
