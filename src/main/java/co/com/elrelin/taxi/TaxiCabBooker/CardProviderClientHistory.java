/*
 * Builds a material-list card for one past trip of the client. The chained setters store pickup
 * time, pickup address, driver name and vehicle plate, and each asks the provider to refresh.
 * render copies those four strings into the card's text views when the card is drawn.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

/**
* Card showing one entry of the client's trip history
*/
public class CardProviderClientHistory extends CardProvider<CardProvider> {
/*****
*
* Instance attributes
*/
private int mLayoutId;
private String mPickUpAddress;
private String mPickUpTime;
private String mDriverName;
private String mvehiclePlate;

/**
 * Public interface
 */
@Override public int getLayout() {
        // The same layout is used for every instance; it must contain the pickup_time,
        // pickup_address, driverName and vehiclePlate views that render looks up.
        return R.layout.material_image_instacar_client_card;
        }

public CardProviderClientHistory setPickUpTime(final String sTime) {
        mPickUpTime = sTime;
        // Every setter refreshes and returns this, so a chain of four setters triggers four
        // refreshes.
        notifyDataSetChanged();
        return this;
        }

public CardProviderClientHistory setPickUpAddress(final String address) {
        mPickUpAddress = address;
        notifyDataSetChanged();
        return this;
        }

public CardProviderClientHistory setDriverName(final String mDriverName) {
        this.mDriverName = mDriverName;
        notifyDataSetChanged();
        return this;
        }

public CardProviderClientHistory setVehiclePlate(final String mvehiclePlate) {
        this.mvehiclePlate = mvehiclePlate;
        notifyDataSetChanged();
        return this;
        }



@Override
public void render(@NonNull final View view, @NonNull final Card card) {
        // The base provider binds first, then the four fields are filled; a field never set shows
        // as empty text.
        super.render(view, card);
        final TextView tvPickUpTime = (TextView) view.findViewById(R.id.pickup_time);
        tvPickUpTime.setText(mPickUpTime);

final TextView tvAddress = (TextView) view.findViewById(R.id.pickup_address);
        tvAddress.setText(mPickUpAddress);

final TextView tvDriverName = (TextView) view.findViewById(R.id.driverName);
        tvDriverName.setText(mDriverName);

final TextView vehiclePlate = (TextView) view.findViewById(R.id.vehiclePlate);
        vehiclePlate.setText(mvehiclePlate);
        }
        }
