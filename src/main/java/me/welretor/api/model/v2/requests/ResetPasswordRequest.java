package me.welretor.api.model.v2.requests;

/**
 * Body of the v2 password reset ({"EmailAddress":..}).
 */
public class ResetPasswordRequest {

    private String emailAddress;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
