/*
 * Builds the service-preference panel and writes each choice into the session's ServiceFilter.
 * ContentFragmentRequest later sends that same object with a new trip request. Every creation of
 * the view installs a fresh filter first, then wires two spinners and four check boxes to set
 * fields on it. Tapping the title bar toggles a collapsed flag, swaps the arrow icon and posts the
 * new flag as a showCollapseTrip event.
 */
package co.com.elrelin.taxi.TaxiCabBooker.tripState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.TripStateEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceFilter;

import de.greenrobot.event.EventBus;

/**
 * It shows the user required services menu per example: english language, airconditioning, vip, etc.
 *
 */
public class ContentFragmentFilterTrip extends Fragment {

    private Spinner genderSpinner;
    private Spinner languageSpinner;
    private View rootView;
    private RelativeLayout showCollapseButton;
    private ImageView imageView;
    /**
     * Collapse flag, false when the fragment is created. It is flipped only by showCollapseTrip,
     * and each flip is posted on the EventBus.
     */
    private Boolean state = false;
    public static String SelectedOption;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any earlier selections are dropped here. The listeners below write into whatever
        // Session.getServiceFilter() returns when they fire, so this must run before they can be
        // triggered.
        Session.setServiceFilter(new ServiceFilter());
        rootView = inflater.inflate(R.layout.content_fragment_filter_trip, container, false);
        showCollapseButton = (RelativeLayout) rootView.findViewById(R.id.tittlePn);
        imageView = (ImageView) rootView.findViewById(R.id.arrow_image);
        // With state false at creation, the arrow starts as arrow_up.
        imageView.setImageResource(state ? R.drawable.arrow_bottom : R.drawable.arrow_up);

        genderSpinner = (Spinner)rootView.findViewById(R.id.genderSpinner);
        languageSpinner = (Spinner)rootView.findViewById(R.id.languageSpinner);
        CheckBox airConditioning = (CheckBox)rootView.findViewById(R.id.radioAirConditioner);
        CheckBox vehicleVip  = (CheckBox)rootView.findViewById(R.id.radioVehicleVip);
        CheckBox trunk = (CheckBox)rootView.findViewById(R.id.radioTrunk);
        CheckBox Grill =  (CheckBox)rootView.findViewById(R.id.radioGrill);

        showCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollapseTrip();
            }
        });

        // Item positions in these string arrays are what the spinner listeners map to codes.
        // Reordering the arrays changes which code each label sends.
        ArrayAdapter<CharSequence> langugeAdapter = ArrayAdapter.createFromResource(getContext(),R.array.languaje_list,R.layout.spinner_item);
        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(getContext(),R.array.gender_list,R.layout.spinner_item);

        genderSpinner.setAdapter(genderAdapter);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the gender (null), 1 stores "M" and 2 stores "F". Any other
                // position leaves the previous value in place.
                switch (position){
                    case 0:
                        Session.getServiceFilter().setDriverGender(null);
                        break;
                    case 1:
                        Session.getServiceFilter().setDriverGender("M");
                        break;
                    case 2:
                        Session.getServiceFilter().setDriverGender("F");
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        languageSpinner.setAdapter(langugeAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same scheme for language: 0 clears it (null), 1 stores "es" and 2 stores "en".
                switch (position){
                    case 0:
                        Session.getServiceFilter().setDriverLanguage(null);
                        break;
                    case 1:
                        Session.getServiceFilter().setDriverLanguage("es");
                        break;
                    case 2:
                        Session.getServiceFilter().setDriverLanguage("en");
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        airConditioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox button = (CheckBox) v;
                // Checked stores true, unchecked stores null rather than false. This field, and
                // the three below it, therefore only ever hold true or null from this screen.
                Session.getServiceFilter().setVehicleAirConditioning(button.isChecked() ? true : null);
            }
        });

        vehicleVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox button = (CheckBox) v;
                Session.getServiceFilter().setVehicleVip(button.isChecked() ? true : null);
            }
        });

        trunk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox button = (CheckBox)v;
                Session.getServiceFilter().setVehicleLargeTrunk(button.isChecked()?true:null);
            }
        });

        Grill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox button = (CheckBox)v;
                Session.getServiceFilter().setVehicleLuggageCarrier(button.isChecked()?true:null);
            }
        });

        return rootView;
    }

    /**
     * Applies the toggle and posts the new flag, so subscribers see the value after the flip. The
     * first setImageResource is overwritten by the second. Trace from false: arrow_up is set,
     * state becomes true, then arrow_bottom is shown and true is posted. Tapping again shows
     * arrow_up and posts false.
     */
    private void showCollapseTrip(){
        imageView.setImageResource(state? R.drawable.arrow_bottom : R.drawable.arrow_up);
        state=!state;
        imageView.setImageResource(!state? R.drawable.arrow_up : R.drawable.arrow_bottom);

        EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(state));
    }
}
