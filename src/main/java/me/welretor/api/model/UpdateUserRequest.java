/*
 * Collects a profile update through setters only, with no getters; the caller fills the fields it
 * wants to change and hands the whole object to the JSON writer, which reads the fields directly.
 */
package me.welretor.api.model;

/**
 * JSON body of a profile update. It is written with the UPPER_CAMEL_CASE naming policy, so userId
 * is sent as "UserId"; null fields are left out.
 */
public class UpdateUserRequest {

    /**
     * An int can never be null, so this field is always sent, as 0 when setUserId was not called.
     */
    private int userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String phone;
    private String twitterUserName;
    private String city;
    private String emailAddress;
    private String passwordToken;
    /**
     * Like userId, a primitive: an unset value is sent as false, not left out.
     */
    private boolean wantsMessage;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public void setWantsMessage(boolean wantsMessage) {
        this.wantsMessage = wantsMessage;
    }
}
