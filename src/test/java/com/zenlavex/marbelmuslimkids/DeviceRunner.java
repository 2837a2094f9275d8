package com.zenlavex.marbelmuslimkids;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Does the device's part that Robolectric leaves out: each test starts as a new app process whose
 * manifest content providers (the lifecycle-process one) run before Application.onCreate.
 */
public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Robolectric keeps one class loader for the tests of a class: clear the process-wide
        // lifecycle state that a new process would not have.
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        ((AtomicBoolean) field(loader.loadClass("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
        Class<?> processOwner = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        Object owner = processOwner.getMethod("get").invoke(null);
        field(processOwner, "mStartedCounter").set(owner, 0);
        field(processOwner, "mResumedCounter").set(owner, 0);
        field(processOwner, "mPauseSent").set(owner, true);
        field(processOwner, "mStopSent").set(owner, true);
        Class<?> registry = loader.loadClass("androidx.lifecycle.LifecycleRegistry");
        field(processOwner, "mRegistry").set(owner,
                registry.getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
