/*
 * Declares an empty response type that has no fields or methods.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

public class MyClientProfileResp {
}
