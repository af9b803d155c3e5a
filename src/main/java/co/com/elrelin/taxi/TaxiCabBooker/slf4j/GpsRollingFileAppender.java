package co.com.elrelin.taxi.TaxiCabBooker.slf4j;

import ch.qos.logback.core.rolling.RollingFileAppender;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;

public class GpsRollingFileAppender<E> extends RollingFileAppender<E> {

    @Override
    protected void subAppend(E event) {
        // Solo si la bandera fue activada, se puede debugguear
        if (AppSettings.shouldDebugToFile()) {
            super.subAppend(event);
        }
    }

}
