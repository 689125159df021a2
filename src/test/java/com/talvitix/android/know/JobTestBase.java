package com.talvitix.android.know;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** The stand-ins once per job test class, a fresh database before each test and its background work run out after it. */
public abstract class JobTestBase {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppTestSupport.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        AppTestSupport.stopStandIns();
    }

    @Before
    public void freshDatabase() throws Exception {
        AppTestSupport.countBackgroundTasks();
        AppTestSupport.resetDatabase();
    }

    @After
    public void settle() throws Exception {
        AppTestSupport.settle();
    }
}
