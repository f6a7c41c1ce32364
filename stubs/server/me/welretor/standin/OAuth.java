/*
 * Stand-in of the event server for tests (not shipped in the app). Start it from the project root:
 *   G=$(find ~/.m2 -name gson-2.10.1.jar); javac -cp $G -d /tmp/standin stubs/server/me/welretor/standin/*.java
 *   java -cp $G:/tmp/standin me.welretor.standin.EventServer [port, default 18080]
 */
package me.welretor.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 (RFC 5849) signature check for the requests the client signs with signpost: the
 * OAuth values arrive as query parameters, the bodies are never form-encoded, so the signature
 * base is the verb, the normalized URL and every query parameter but oauth_signature.
 */
final class OAuth {

	private OAuth() {
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes "a=1&b=2" (query strings and form bodies) into an ordered multi-map. */
	static Map<String, List<String>> parseForm(String raw) {
		Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
		if (raw == null || raw.isEmpty()) {
			return out;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!out.containsKey(k)) {
				out.put(k, new ArrayList<String>());
			}
			out.get(k).add(v);
		}
		return out;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** True when the request's oauth_signature is the one made with these secrets. */
	static boolean verify(String verb, String normalizedUrl, Map<String, List<String>> params,
			String consumerSecret, String tokenSecret) {
		List<String> given = params.get("oauth_signature");
		if (given == null || given.isEmpty()) {
			return false;
		}
		TreeMap<String, TreeSet<String>> sorted = new TreeMap<String, TreeSet<String>>();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			if (e.getKey().equals("oauth_signature") || e.getKey().equals("realm")) {
				continue;
			}
			String k = encode(e.getKey());
			if (!sorted.containsKey(k)) {
				sorted.put(k, new TreeSet<String>());
			}
			for (String v : e.getValue()) {
				sorted.get(k).add(encode(v));
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, TreeSet<String>> e : sorted.entrySet()) {
			for (String v : e.getValue()) {
				normalized.append(normalized.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
			}
		}
		String base = verb.toUpperCase() + "&" + encode(normalizedUrl) + "&" + encode(normalized.toString());
		String key = encode(consumerSecret) + "&" + encode(tokenSecret);
		List<String> methods = params.get("oauth_signature_method");
		String expected;
		if (methods != null && "PLAINTEXT".equals(methods.get(0))) {
			expected = key;
		} else {
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
				expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		for (String g : given) {
			if (!MessageDigest.isEqual(g.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8))) {
				return false;
			}
		}
		return true;
	}
}
