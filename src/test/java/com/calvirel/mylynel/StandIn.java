/*
 * Launches one external server process per test JVM and publishes its base URL and data directory
 * as system properties, so app code and tests in the same JVM share them. start is idempotent: the
 * first call does the work and every call returns the data directory. idleUntil lets a test wait
 * on work done off the main thread while still running main-looper tasks.
 */
package com.calvirel.mylynel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server/StandInServer.java once per test JVM on a free loopback port and points
 * the app at it through Constants.SERVER_PROPERTY; its data directory is in standin.data.
 */
final class StandIn {

	static File start() throws Exception {
		// Locking on a class shared by the whole JVM keeps two test threads from each starting a
		// server; the property check inside then acts as the once-only flag.
		synchronized (System.class) {
			if (System.getProperty(Constants.SERVER_PROPERTY) == null) {
				File data = Files.createTempDirectory("standin").toFile();
				// The running JVM's own java binary runs the source file directly, and port
				// argument "0" lets the server pick a free port and report it.
				Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
						"stubs/server/StandInServer.java", "0", data.getPath()).redirectErrorStream(true).start();
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
				// Merged stderr means a startup error shows up as this first line and lands in the
				// exception message.
				String line = out.readLine();
				if (line == null || !line.startsWith("listening on "))
					throw new IllegalStateException("stand-in server did not start: " + line);
				// Draining the rest of the output on its own thread keeps the server from blocking
				// on a full pipe and echoes its log.
				new Thread(() -> out.lines().forEach(System.out::println)).start();
				System.setProperty("standin.data", data.getPath());
				System.setProperty(Constants.SERVER_PROPERTY, "http://localhost:" + line.substring(13));
			}
			return new File(System.getProperty("standin.data"));
		}
	}

	/** Runs the main looper until done is true, for at most 30 s. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		// 300 rounds of a 100 ms sleep give the 30 s cap; done is checked before each idle.
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A last idle runs whatever the final step posted, even when the loop ended on its cap.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
