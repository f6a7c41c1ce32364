package me.welretor.api.model;

/**
 * The member id answer of the LinkedIn profile call, read with a plain Gson ({"id": "..."}).
 */
public class LinkedInResponse {

    private String id;

    public String getId() {
        return id;
    }
}
