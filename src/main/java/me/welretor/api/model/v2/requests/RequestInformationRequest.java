package me.welretor.api.model.v2.requests;

/**
 * Body of a v2 request for information about an item ({"Notes":..}).
 */
public class RequestInformationRequest {

    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
