package me.welretor.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.AppDriver;

/**
 * Runs ServerApi.main (see README) against the event-server stand-in: the server addresses come
 * from the app's settings file, the application key and secret from -Dapi.* on the command line.
 * The plain test run does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiCheck {

	@Test
	public void runMain() throws IOException {
		AppDriver.server();
		Properties settings = new Properties();
		InputStream in = new FileInputStream("src/main/assets/app.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		for (String key : new String[] { "api.url", "api.url_v2" }) {
			if (System.getProperty(key) == null) {
				System.setProperty(key, settings.getProperty(key));
			}
		}
		ServerApi.main(new String[0]);
	}
}
