/*
 * A session request whose only content is a ClientDetail, the client's own details to be updated.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

import co.com.elrelin.taxi.TaxiCabBooker.ClientDetail;

public class UpdateMyClientDetailRqst extends AbstractSessionRqst {

    private ClientDetail clientDetail;

    public ClientDetail getClientDetail() {
        return clientDetail;
    }

    public void setClientDetail(ClientDetail clientDetail) {
        this.clientDetail = clientDetail;
    }
}
