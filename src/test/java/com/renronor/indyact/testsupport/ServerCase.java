package com.renronor.indyact.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.IndyactServer;

/**
 * Each test runs against a fresh replacement server, reached through the JVM proxy setting, with
 * AsyncTasks run by runTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	protected IndyactServer server;
	protected PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startServer() throws Exception {
		server = IndyactServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	protected void runTasks() {
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}
}
