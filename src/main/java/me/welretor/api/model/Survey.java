/*
 * Models a survey that can be built two ways: empty, for deserialization, or from one row of a
 * surveys cursor. Its questions are never filled from the database row, so they must come from
 * deserialization or a separate query. The item id and the completed flag are the only fields that
 * can change after construction.
 */
package me.welretor.api.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.ui.itemlists.UtilCursor;

/**
 * A survey, global or about an item, with its questions and whether the current user has
 * completed it.
 */
public class Survey implements Serializable {

    private static final long serialVersionUID = 1L;

    private int surveyId;
    private String name;
    private String description;
    private String applicationId;
    private int itemId;
    private Date created;
    private Date updated;
    private boolean completedByCurrentUser;
    private List<SurveyQuestion> questions;

    /**
     * This constructor leaves every field at its default, including a null question list.
     */
    public Survey() {
    }

    /**
     * Reads the cursor's current row, which must follow UtilCursor.ISurveysQuery.PROJECTION (the
     * columns DDProvider.getContentValuesForSurvey writes). Questions are not part of that row and
     * stay null.
     */
    public Survey(Cursor cursor) {
        // Columns are read by index constant, not by name, so the order of these reads does not
        // matter, but the cursor's projection must match the constants.
        this.applicationId = cursor.getString(UtilCursor.ISurveysQuery.APPLICATION_ID);
        // The flag is stored as an integer, and any value above 0 reads as true.
        this.completedByCurrentUser = cursor.getInt(UtilCursor.ISurveysQuery.COMPLETED_BY_CURRENT_USER) > 0;
        // Created and updated are stored as epoch milliseconds and turned back into Dates here.
        this.created = new Date(cursor.getLong(UtilCursor.ISurveysQuery.CREATED));
        this.surveyId = cursor.getInt(UtilCursor.ISurveysQuery.SURVEY_ID);
        this.updated = new Date(cursor.getLong(UtilCursor.ISurveysQuery.UPDATED));
        this.itemId = cursor.getInt(UtilCursor.ISurveysQuery.ITEM_ID);
        this.name = cursor.getString(UtilCursor.ISurveysQuery.NAME);
        this.description = cursor.getString(UtilCursor.ISurveysQuery.DESCRIPTION);
    }

    public int getSurveyId() {
        return surveyId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * The setter lets a survey read without an item be tied to one afterwards.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public boolean isCompletedByCurrentUser() {
        return completedByCurrentUser;
    }

    /**
     * This setter lets the completed flag be set after the user answers, without rereading the
     * row.
     */
    public void setCompletedByCurrentUser(boolean completedByCurrentUser) {
        this.completedByCurrentUser = completedByCurrentUser;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    @Override
    public String toString() {
        // Including questions calls each question's own toString, and it prints null for a survey
        // read from a cursor.
        return "Survey [surveyId=" + surveyId + ", name=" + name + ", itemId=" + itemId
                + ", completedByCurrentUser=" + completedByCurrentUser + ", questions=" + questions + "]";
    }
}
