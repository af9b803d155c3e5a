package co.com.elrelin.taxi.TaxiCabBooker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.com.elrelin.taxi.TaxiCabBooker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Production";
  public static final int VERSION_CODE = 2000026;
  public static final String VERSION_NAME = "2.2.6";
    public static final String WSOCKET_SERVER	= "203.0.113.10";
    public static final String WSOCKET_PORT 	= "7070";
    public static final String WSOCKET_PATH 	= "203.0.113.10";
    public static final boolean WSOCKET_USE_SSL_TSL 				= true;
    public static final String OSM_CONSUMER_KEY						= "dummy";
    public static final String OSM_CONSUMER_SECRET					=  "dummy";
}
