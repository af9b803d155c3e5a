/*
 * Shows saved places as RecyclerView cards that can be used or deleted. Binding fills a card from
 * a Marker. Tapping the card stores that marker and its coordinates in Session and opens
 * RequestTripActivity. The trash button asks for confirmation, then removes the marker, updates
 * the Session's client detail and sends the new marker list as JSON over the WebSocket. The list
 * is static, so every adapter instance shares it.
 */
package co.com.elrelin.taxi.TaxiCabBooker.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.ClientDetail;
import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.RequestTripActivity;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.UpdateMyClientDetailRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.MessageViewHolder> {

    /**
     * Static and assigned by reference, so each new adapter replaces the list for all instances,
     * and deletions change the caller's own list.
     */
    private static List<Marker> markerList;

    public FavoriteAdapter(List<Marker> markers) {
        markerList = markers;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_favorite, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        // The position is captured at bind time and used by both click handlers, so it stays
        // correct only until the row is rebound.
        final Marker marker = markerList.get(position);
        holder.nameFavorite.setText(marker.getName());
        holder.address.setText(marker.getAddressLine1());
        holder.reference.setText(marker.getAddressLine2());
        holder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Session is set before the activity starts, so the selected marker and pickup
                // point are already in place when it opens.
                Session.setSelectedMarker(marker);
                Session.setPickUpLocation(new LatLng(marker.getLatitude(), marker.getLongitude()));
                Intent mapIntent = new Intent(holder.view.getContext(), RequestTripActivity.class);
                holder.view.getContext().startActivity(mapIntent);
            }
        });

        holder.trashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(holder.view.getContext())
                        .setMessage(holder.view.getContext().getString(R.string.remove_marker_msg) + "?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing the item, then notifying both the removal and a change
                                // range starting at that position, makes later rows rebind and
                                // capture their shifted positions. For example, with markers at 0,
                                // 1 and 2, deleting 1 leaves two markers, and rows are rebound
                                // from index 1 on.
                                markerList.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, markerList.size());
                                // The list is changed locally before the message is sent, and
                                // nothing here waits for the server's reply or undoes the change.
                                Session.getClientDetail().setMarkers(markerList);
                                // A fresh ClientDetail carrying only the markers is sent, not the
                                // whole session detail.
                                ClientDetail clientDetail = new ClientDetail();
                                clientDetail.setMarkers(markerList);
                                UpdateMyClientDetailRqst updateMyClientDetailRqst = new UpdateMyClientDetailRqst();
                                updateMyClientDetailRqst.setMsgVer(1);
                                updateMyClientDetailRqst.setSid(Session.getCurrentUserData().getSessionId());
                                updateMyClientDetailRqst.setClassName("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst");
                                updateMyClientDetailRqst.setClientDetail(clientDetail);
                                final Gson gson = new Gson();

                                // Gson turns the request, including the nested ClientDetail, into
                                // the JSON text written to the socket.
                                final String jsonClientDetail = gson.toJson(updateMyClientDetailRqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(jsonClientDetail);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list, so the count reflects removals made through any adapter.
        return markerList.size();
    }

    /**
     * Caches a row's views and applies their fixed styling once, when the holder is built, so
     * binding only has to set text.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder{
        protected View view;
        protected TextView nameFavorite;
        protected FloatingActionButton trashBtn;
        protected TextView address;
        protected TextView reference;
        private Integer predefinedMessageId;
        private CardView cardView;

        public Integer getPredefinedMessageId() {
            return predefinedMessageId;
        }

        public void setPredefinedMessageId(Integer predefinedMessageId) {
            this.predefinedMessageId = predefinedMessageId;
        }

        public MessageViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            // Each lookup needs content_favorite to contain that id; a missing id returns null and
            // the style call that follows throws.
            nameFavorite = (TextView) itemView.findViewById(R.id.nameFavorite);
            nameFavorite.setTextSize(20);
            trashBtn = (FloatingActionButton) itemView.findViewById(R.id.btn_trash);
            final Typeface defaultTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            nameFavorite.setTypeface(defaultTypeface);

            address = (TextView) itemView.findViewById(R.id.address);
            address.setTextSize(15);

            reference = (TextView) itemView.findViewById(R.id.reference);
            reference.setTextSize(15);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            // Gives a white card with bold, black, size-20 name text and size-15 address and
            // reference text.
            cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            nameFavorite.setTextColor(Color.BLACK);
        }
    }
}
