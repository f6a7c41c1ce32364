/*
 * Plain stand-in of the social networks' OAuth sign-in, for tests (not shipped in the app): for
 * Twitter and LinkedIn the OAuth 1.0a steps (request token, the page that asks the user to allow
 * the app and redirects to the app's callback with a verifier, access token), for Facebook the
 * dialog that redirects to the app's callback with an access token. EventServer serves it under
 * /oauth/<network>/ and app.properties points the app at it. It checks no signatures and knows no
 * accounts; the access tokens it issues are the ones the event stand-in takes in UpdateOAuthToken.
 * The networks' own APIs (api.twitter.com, graph.facebook.com, api.linkedin.com) have no stand-in.
 */
package me.welretor.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SocialOAuth {

	private final Store store;
	/** Request token -> {network, token secret, callback, verifier once the user allowed the app}. */
	private final Map<String, String[]> requests = new HashMap<String, String[]>();

	SocialOAuth(Store store) {
		this.store = store;
	}

	/** path: "twitter/request_token", "linkedin/authorize", "facebook/dialog"... */
	void serve(HttpExchange ex, String verb, String path, String query, byte[] body) throws IOException {
		String network = path.substring(0, Math.max(0, path.indexOf('/')));
		String step = path.substring(path.indexOf('/') + 1);
		Map<String, List<String>> p = OAuth.parseForm(query);
		p.putAll(header(ex.getRequestHeaders().getFirst("Authorization")));
		p.putAll(OAuth.parseForm(new String(body, StandardCharsets.UTF_8)));
		String token = EventServer.first(p, "oauth_token");
		String[] request = token == null ? null : requests.get(token);
		if (request != null && !request[0].equals(network)) {
			request = null;
		}
		if (step.equals("request_token") && verb.equals("POST")) {
			if (Store.blank(EventServer.first(p, "oauth_consumer_key"))) {
				text(ex, 401, "oauth_problem=consumer_key_unknown");
				return;
			}
			String secret = store.newToken();
			token = store.newToken();
			requests.put(token, new String[] {network, secret, EventServer.first(p, "oauth_callback"), null});
			text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (step.equals("authorize") && request != null) {
			if (verb.equals("POST")) {
				request[3] = store.newToken();
				redirect(ex, request[2] + "?oauth_token=" + token + "&oauth_verifier=" + request[3]);
			} else {
				allowPage(ex, path, "<input type=\"hidden\" name=\"oauth_token\" value=\"" + EventServer.esc(token) + "\">");
			}
		} else if (step.equals("access_token") && verb.equals("POST")) {
			if (request == null || request[3] == null || !request[3].equals(EventServer.first(p, "oauth_verifier"))) {
				text(ex, 401, "oauth_problem=token_rejected");
				return;
			}
			requests.remove(token);
			text(ex, 200, "oauth_token=" + issue(network) + "&oauth_token_secret=" + store.newToken());
		} else if (step.equals("dialog") && !Store.blank(EventServer.first(p, "client_id"))
				&& !Store.blank(EventServer.first(p, "redirect_uri"))) {
			if (verb.equals("POST")) {
				redirect(ex, EventServer.first(p, "redirect_uri") + "#access_token=" + issue(network) + "&expires_in=5183999");
			} else {
				allowPage(ex, path, "<input type=\"hidden\" name=\"client_id\" value=\"" + EventServer.esc(EventServer.first(p, "client_id"))
						+ "\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + EventServer.esc(EventServer.first(p, "redirect_uri")) + "\">");
			}
		} else {
			EventServer.page(ex, 400, "Sign-in failed", "<p>This sign-in request is not valid.</p>");
		}
	}

	private String issue(String network) {
		String token = store.newToken();
		store.partnerTokens.put(token, network);
		return token;
	}

	private void allowPage(HttpExchange ex, String path, String fields) throws IOException {
		String app = EventServer.esc(Store.str(store.bundle, "Name"));
		EventServer.page(ex, 200, "Allow " + app, "<p>" + app + " would like to use your account.</p><form method=\"post\" action=\"/oauth/"
				+ path + "\">" + fields + "<button type=\"submit\">Allow</button></form>");
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		EventServer.send(ex, 302, "text/plain", new byte[0], false);
	}

	private static void text(HttpExchange ex, int status, String form) throws IOException {
		EventServer.send(ex, status, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8), false);
	}

	/** The OAuth parameters of an "OAuth k1="v1", k2="v2"" Authorization header. */
	private static Map<String, List<String>> header(String value) {
		StringBuilder form = new StringBuilder();
		if (value != null && value.startsWith("OAuth ")) {
			for (String pair : value.substring(6).split(",")) {
				form.append(form.length() == 0 ? "" : "&").append(pair.trim().replace("\"", ""));
			}
		}
		return OAuth.parseForm(form.toString());
	}
}
