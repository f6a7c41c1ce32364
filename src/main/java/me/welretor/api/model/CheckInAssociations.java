package me.welretor.api.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * The associations of a check-in, as the API nests them: {"Identifiers": [...]}.
 */
public class CheckInAssociations implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CheckInAssociation> identifiers;

    public List<CheckInAssociation> getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(List<CheckInAssociation> identifiers) {
        this.identifiers = identifiers;
    }

    /**
     * Reads the JSON list stored in the database back into associations. The TypeToken keeps the
     * element type, so Gson builds CheckInAssociation objects. Null JSON gives null.
     */
    public static List<CheckInAssociation> createLikeList(String associationJsonString, Gson gson) {
        List<CheckInAssociation> associations = gson.fromJson(associationJsonString,
                new TypeToken<List<CheckInAssociation>>() {
                }.getType());
        return associations;
    }

    /**
     * Writes the associations as a JSON list for the database; createLikeList reads it back when
     * given a Gson configured the same way.
     */
    public static String createCheckinAssociationListJson(List<CheckInAssociation> associations, Gson gson) {
        return gson.toJson(associations);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckInAssociations)) {
            return false;
        }
        return ObjectUtils.isEqual(identifiers, ((CheckInAssociations) obj).identifiers);
    }

    @Override
    public int hashCode() {
        return identifiers == null ? 0 : identifiers.hashCode();
    }

    @Override
    public String toString() {
        return "CheckInAssociations [identifiers=" + identifiers + "]";
    }
}
