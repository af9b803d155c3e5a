/*
 * Shows a trip-cancellation screen with four radio buttons for the reason, and posts trip-state
 * changes over the default EventBus. Each button's click listener writes one fixed reason code
 * into the static SelectedOption. It writes only when the click leaves that button checked. accept
 * posts a change to TripState.REQUEST. cancel posts a change back to the state stored on the
 * session's current trip.
 */
package co.com.elrelin.taxi.TaxiCabBooker.tripState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.TripStateEvents;

import de.greenrobot.event.EventBus;

public class ContentFragmentCancelTrip extends Fragment {

    private View rootView;
    /**
     * Last reason code chosen on this screen. It is static, so it is shared by every instance and
     * outlives the fragment's view. It stays null until one of the buttons is clicked and left
     * checked.
     */
    public static String SelectedOption;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_fragment_cancel_trip, container, false);

        RadioButton PlateDoesntMach = (RadioButton) rootView.findViewById(R.id.radioPlateDoesntMatch);
        RadioButton isNotTheDriver = (RadioButton) rootView.findViewById(R.id.radioIsNotTheDriver);
        RadioButton theTakesTooMuchTime = (RadioButton) rootView.findViewById(R.id.radioItTakesTooMuchTime);
        RadioButton doesntRequired = (RadioButton) rootView.findViewById(R.id.radioDoesntRequired);

        PlateDoesntMach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton button = (RadioButton)v;
                // The listener reads the state after the click, so a click that leaves the button
                // unchecked keeps the previous code.
                if(button.isChecked()){
                    SelectedOption = "PLATE_DOESNT_MATCH";
                }

            }
        });

        isNotTheDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton button = (RadioButton)v;
                if(button.isChecked()){
                    SelectedOption = "ITS_NOT_THE_DRIVER";
                }
            }
        });
        theTakesTooMuchTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton button = (RadioButton)v;
                if(button.isChecked()){
                    SelectedOption = "IT_TAKES_TOO_MUCH_TIME";
                }
            }
        });
        doesntRequired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton button = (RadioButton)v;
                if(button.isChecked()){
                    SelectedOption = "USER_DOESNT_REQUIRE_VEHICLE";
                }
            }
        });
        return rootView;
    }


    public void accept(View view) {
        // The View argument is not read, so the same REQUEST event is posted however this is
        // called.
        EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.REQUEST));
    }

    public void cancel (View view){
        // The state string of the current trip is turned back into a TripState by enum valueOf.
        // Session.getCurrentTrip() must be non-null, and its state must exactly match a constant
        // name, or valueOf throws IllegalArgumentException.
        EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.valueOf(Session.getCurrentTrip().getState())));
    }
}
