package co.com.elrelin.taxi.TaxiCabBooker.loggers;

import android.location.Location;

public interface IFileLogger {

    String getName();

    void Write(Location location) throws Exception;

    void Annotate(String message, Location location) throws Exception;

}
