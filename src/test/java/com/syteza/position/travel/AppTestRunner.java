/*
 * Robolectric runner that, before each test, sets to null the static fields named in a fixed list
 * of classes. Each class is loaded through the sandbox's class loader, so the fields reset are
 * those of the instrumented classes the test actually uses.
 */
package com.syteza.position.travel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric keeps static fields from test to test but gives each test a new Application, so
 * the app's singletons would keep the last test's context: they are dropped before the
 * application of the next test is created.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Pairs of class name and static field name; if a class or field is renamed, loadClass or
     * getDeclaredField throws and every test fails.
     */
    private static final String[][] SINGLETONS = {
            {"com.syteza.position.travel.bean.TravelAppManager", "manager"},
            {"com.syteza.position.travel.manager.AppInstallManager", "manager"},
            {"com.syteza.position.travel.manager.ReverseGeoCodeManager", "mInstance"},
            {"com.syteza.xlog.sdk.ExAnalyticsTracker", "instance"}};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // Runs ahead of super.beforeTest, so no singleton survives into the new test's setup.
        for (String[] singleton : SINGLETONS) {
            Field field = sandbox.getRobolectricClassLoader().loadClass(singleton[0])
                    .getDeclaredField(singleton[1]);
            // setAccessible is needed for private fields; set(null, ...) works because the fields
            // are static.
            field.setAccessible(true);
            field.set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
