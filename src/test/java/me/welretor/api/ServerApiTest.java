/*
 * Calls the API layer as the app configures it, without any screens. It checks a successful
 * sign-in, the error code of a refused one, and how a JSON parser reads the older API's date
 * format. The server is reset before each test.
 */
package me.welretor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.reflect.TypeToken;

import me.welretor.AppDriver;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

/** The API layer as the application sets it up (assets/app.properties), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void signingInWithEmailAndPasswordGivesTheAccountBack() throws Exception {
		// One email can map to several accounts, so the call returns a list. Here it holds exactly
		// one.
		List<GlobalUser> users = ServerApi.authenticateV2("ana@fourgworld.example", "secret1", "install-1");

		assertEquals(1, users.size());
		assertEquals("G1", users.get(0).getId());
		assertEquals("ana@fourgworld.example", users.get(0).getEmailAddress());
		// A token must be present, because the app's later calls rely on it.
		assertFalse(users.get(0).getPasswordToken().isEmpty());
	}

	@Test
	public void aRefusedCallComesBackAsResponseExceptionWithTheServersErrorCode() {
		try {
			ServerApi.authenticateV2("ana@fourgworld.example", "wrong", "install-1");
			fail("a wrong password was accepted");
		} catch (ResponseException e) {
			// The server's error code reaches the caller through ResponseException, and a wrong
			// password gives 1401.
			assertEquals(1401, e.getErrorCode());
		}
	}

	@Test
	public void v1DatesAreReadToTheSecondWithTheirHourOffset() throws Exception {
		// The date has milliseconds 123 and the offset +0100.
		String json = "{\"Success\":true,\"ErrorCode\":0,\"Message\":null,"
				+ "\"Value\":[{\"CheckInId\":\"7\",\"Created\":\"\\/Date(1356998400123+0100)\\/\"}]}";
		// An anonymous subclass gives parseJSON the full generic type, Response of a Checkin list,
		// through a Gson TypeToken.
		BaseJsonParser<List<Checkin>> parser = new BaseJsonParser<List<Checkin>>() {
			@Override
			public Response<List<Checkin>> parse(java.io.InputStream in) throws ResponseException {
				return parseJSON(in, new TypeToken<Response<List<Checkin>>>() {}.getType());
			}
		};

		Response<List<Checkin>> response = parser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));

		// The 123 ms are dropped and one hour, 3600000 ms, is added for +0100. That gives
		// 1356998400000 + 3600000.
		assertEquals(1356998400000L + 3600000L, response.getValue().get(0).getCreated().getTime());
	}
}
