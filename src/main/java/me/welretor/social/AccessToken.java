package me.welretor.social;

/**
 * An OAuth access token and its secret, as handed back by the provider after the verifier has
 * been exchanged.
 */
public class AccessToken {

	private String token;
	private String secret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
