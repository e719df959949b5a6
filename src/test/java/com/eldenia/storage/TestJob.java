package com.eldenia.storage;

import static org.junit.Assert.assertTrue;

import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.WorkingCS;
import com.eldenia.utils.FileFunctions;

import org.junit.rules.TemporaryFolder;

import java.io.File;

/** A temp folder whose "javad" subfolder is the app's data folder, with a new job of the given name (none if null) made in it. */
public class TestJob extends TemporaryFolder {
    final String _name;
    final boolean _utm33;

    public TestJob(String name) {
        this(name, false);
    }

    TestJob(String name, boolean utm33) {
        _name = name;
        _utm33 = utm33;
    }

    /** The job made in the UTM 33N working CS (WorkingCS.setUtm33), the CS database closed afterwards. */
    public static TestJob inUtm33(String name) {
        return new TestJob(name, true);
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        JobDB.freeInstance();
        FileFunctions._javadFolder = new File(getRoot(), "javad");
        FileFunctions._javadFolder.mkdirs();
        if (_utm33) WorkingCS.setUtm33();
        if (_name != null) assertTrue(JobDB.getInstance().newJob(_name, new JobSettings()));
    }

    @Override
    protected void after() {
        if (_utm33) CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions.resetJavadFolder();
        super.after();
    }
}
