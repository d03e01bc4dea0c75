package com.mellebex.xiaomi.Activity.Old;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that run against the stub server: one server for the whole class. */
public abstract class WithLocalServer {
    /**
     * JUnit runs these once per subclass, so each test class gets its own server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        LocalServer.stop();
    }
}
