package me.welretor.api.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * The person a lead was captured from: the identifier read from the badge and the contact details
 * parsed from it or returned by the server.
 */
public class LeadUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String identifier;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String emailAddress;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Builds a user-table row for a lead user. The row goes through User.getContentValuesForUser,
     * marked as not complete, since a lead carries only part of a profile: it must not replace a
     * complete row of the same user.
     */
    public static ContentValues getContentValuesForLeadUser(LeadUser leadUser) {
        User user = new User();
        user.setUserId(leadUser.getId());
        user.setFirstName(leadUser.getFirstName());
        user.setLastName(leadUser.getLastName());
        user.setTitle(leadUser.getTitle());
        user.setCompany(leadUser.getCompany());
        user.setEmailAddress(leadUser.getEmailAddress());
        user.setImageUrl(leadUser.getImageUrl());
        return User.getContentValuesForUser(user, false);
    }

    @Override
    public String toString() {
        return "LeadUser [id=" + id + ", identifier=" + identifier + ", firstName=" + firstName + ", lastName="
                + lastName + ", title=" + title + ", company=" + company + ", emailAddress=" + emailAddress + "]";
    }
}
