package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * Asks for the predefined chat messages; only the session fields are sent.
 */
public class PredefinedMessageRqst extends AbstractSessionRqst {

}
