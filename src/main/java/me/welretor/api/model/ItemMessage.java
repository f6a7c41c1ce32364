package me.welretor.api.model;

/**
 * A message to an item's owner. It is written with a plain Gson, so the fields carry the JSON key
 * names themselves ("ItemId", "Body"), as in SurveyResponse.
 */
public class ItemMessage {

    private String ItemId;
    private String Body;

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        this.ItemId = itemId;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        this.Body = body;
    }
}
