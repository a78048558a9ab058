/*
 * End-to-end test that runs the main loop on a daemon thread against the stub bus and polls the
 * status page on localhost:8000. It waits up to 40 seconds for the load cell at 0x21 (33) to eject
 * and the mixer at 0x31 (49) to mix. It then checks the page has five lines, one per registered
 * model, and that the log file grew.
 */
package com.beldalor.otomill.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.Test;

public class MainTest {

	@Test
	public void runsABatchOnTheStandIns()
			throws Exception {
		System.setProperty("i2c.stub", "true");
		System.setProperty("ardstart.0x21", "true");
		System.setProperty("ardstart.0x26", "true");
		System.setProperty("ardstart.0x31", "true");
		// The length is taken before the run, so the final check sees only what this run appended.
		File log = new File("Model-0x21.0.log");
		long logLength = log.length();
		Thread main = new Thread(() -> {
			try {
				new Main().mainLoop(new String[0]);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		// Daemon, so the endless main loop does not keep the JVM alive after the test.
		main.setDaemon(true);
		main.start();

		String status = "";
		long end = System.currentTimeMillis() + 40000;
		while (!(status.contains("ModelLoadCellMultiIn-33 EJECTING") && status.contains("ModelMixer-49 MIXING"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(500);
			// Connection failures are swallowed so the loop keeps polling until the deadline.
			try (BufferedReader page = new BufferedReader(new InputStreamReader(
					new URL("http://localhost:8000/").openStream(), StandardCharsets.UTF_8))) {
				status = page.lines().collect(Collectors.joining("\n"));
			} catch (IOException e) {
				// the status page is not up yet
			}
		}
		assertTrue(status, status.contains("ModelLoadCellMultiIn-33 EJECTING"));
		assertTrue(status, status.contains("ModelMixer-49 MIXING"));
		// getStatusString writes one line per registered model, so this counts the models.
		assertEquals(status, 5, status.split("\n").length);
		assertTrue(log.length() > logLength);
	}
}
