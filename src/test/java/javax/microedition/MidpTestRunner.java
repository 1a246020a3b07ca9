/*
 * Rebuilds Robolectric's instrumentation configuration from the default one, copying every field.
 * Only shouldAcquire is overridden, so that classes under javax.microedition and javax.wireless
 * load through the sandbox class loader.
 */
package javax.microedition;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with this project's packages loaded inside the sandbox. Robolectric never
 * takes javax.* classes into it, so a MIDlet would otherwise run on Android classes without their
 * shadows and with no main Looper.
 */
public class MidpTestRunner extends RobolectricTestRunner {

    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // The anonymous subclass gets the same lists the builder holds, so every other acquire and
        // instrument decision stays as Robolectric made it.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Both prefixes end in a dot, so only classes inside those packages match; every
                // other name falls back to the default rule.
                return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.")
                        || super.shouldAcquire(name);
            }
        };
    }
}
