package co.com.elrelin.taxi.TaxiCabBooker.sync;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public interface IFileSender extends FilenameFilter {

    void UploadFile(List<File> files);

}
