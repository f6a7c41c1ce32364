package me.welretor.api.model.v2.requests;

/**
 * Body of the v2 sign-in with email and password ({"EmailAddress":..,"Password":..}).
 */
public class AuthenticateBundle {

    private String emailAddress;
    private String password;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
