package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * Asks for the client's details; only the session fields are sent.
 */
public class MyClientDetailRqst extends AbstractSessionRqst {

}
