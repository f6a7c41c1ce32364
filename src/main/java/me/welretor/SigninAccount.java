package me.welretor;

import android.net.Uri;

/**
 * An account found on the device, with whatever the owner's profile tells about its holder. Only
 * the email is always set; the other fields are null when the device does not know them.
 */
public class SigninAccount {

	private String email;
	private String firstName;
	private String lastName;
	private String title;
	private String company;
	private Uri profilePictureUri;

	public SigninAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public Uri getProfilePictureUri() {
		return profilePictureUri;
	}

	public void setProfilePictureUri(Uri profilePictureUri) {
		this.profilePictureUri = profilePictureUri;
	}
}
