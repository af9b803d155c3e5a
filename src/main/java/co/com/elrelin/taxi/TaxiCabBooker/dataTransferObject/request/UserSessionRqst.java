/*
 * A session request with no fields of its own; it sends only the inherited fields.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

public class UserSessionRqst extends AbstractSessionRqst {

    public UserSessionRqst(){
        super();
    }

}
