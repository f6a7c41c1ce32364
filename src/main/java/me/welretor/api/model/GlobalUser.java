package me.welretor.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The account that signs in to the bundle (v2), as opposed to the per-event User. Its id and
 * password token sign requests made with SigningMethod.GLOBAL_USER_PASSWORD_TOKEN.
 */
public class GlobalUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String emailAddress;
    private String passwordToken;
    private String title;
    private Date updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        // The password token is left out on purpose.
        return "GlobalUser [id=" + id + ", emailAddress=" + emailAddress + ", title=" + title
                + ", updated=" + updated + "]";
    }
}
