package fv.foldervault.pro;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The device runtime's part for the test JVM: a thread that dies with an exception is logged, as
 * Android's runtime logs it, instead of finding no default handler (ConfigureApp then exits the
 * whole JVM). Registered as a surefire listener in the pom.
 */
public class HostRuntime extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    System.out.println("FATAL EXCEPTION in thread " + t.getName() + ": " + e);
                    e.printStackTrace(System.out);
                }
            });
        }
    }
}
