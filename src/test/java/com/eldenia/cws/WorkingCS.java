package com.eldenia.cws;

import static org.junit.Assert.assertTrue;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The CS database and the UTM 33N working CS the tests set up in the data folder (FileFunctions._javadFolder must be set). */
public class WorkingCS {
    /** The CS database as the geodata update leaves it (stubs/geodata, made by make_cs_db.py) copied into the geodata folder. */
    public static void copyDatabase() throws Exception {
        Files.copy(new File("stubs/geodata/CoordinateSystemDB.db3").toPath(),
                new File(FileFunctions.getGeoDataFolder(), "CoordinateSystemDB.db3").toPath());
    }

    /** UTM WGS 84 zone 33N from the CS database saved as user CS "UTM33" and set as working CS; returns its id. */
    public static CSGUID setUtm33() throws Exception {
        copyDatabase();
        CSGUID csid = new CSGUID("UTM33");
        CSRepository repository = CSRepository.getInstance();
        String xml = null;
        ArrayList<CS> groups = new ArrayList<>();
        repository.enumerateCS(repository.getWorldCS(), null, groups);
        for (CS g : groups) if (g.name.equals("UTM WGS 84")) {
            ArrayList<CS> zones = new ArrayList<>();
            repository.enumerateCS(g, null, zones);
            for (CS z : zones) if (z.name.endsWith("Zone 33N"))
                xml = CSRepository.extractSelectedOnlyXML(repository.getTransfromationJCSXML(z, null, 2020.0));
        }
        repository.saveCSFile(csid.guid, xml);
        CSFavorites.getInstance().setUserCSFromXML(xml, csid);
        assertTrue(ConvertAndFormat.getInstance().setCWS(csid));
        return csid;
    }
}
