/*
 * Checks that the arguments come in triples, otherwise exiting with 2. It then passes them to
 * ExampleHostApp through a system property and runs that class with JUnitCore. Failure traces go
 * to stderr, and the process exits 0 on success and 1 on failure.
 */
package com.elvano.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Boots Robolectric, the Android host, and plays the host app (ExampleHostApp) in it with the
 * events given on the command line: event id, label and extra JSON each.
 */
public class ExampleLauncher {

    public static void main(String[] args) {
        if (args.length % 3 != 0) {
            System.err.println("usage: ExampleLauncher [EVENT_ID LABEL EXTRA_JSON]...");
            System.exit(2);
        }
        // Makes Robolectric instrument the Android jars at run time rather than use
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // This has to be set before run, because ExampleHostApp reads the property during its
        // test.
        System.setProperty(ExampleHostApp.EVENTS, String.join(ExampleHostApp.SEPARATOR, args));
        Result result = new JUnitCore().run(ExampleHostApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
