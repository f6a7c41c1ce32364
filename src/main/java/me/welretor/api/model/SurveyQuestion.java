/*
 * Models one survey question that can be built empty, for deserialization, or from one row of a
 * survey questions cursor. The row carries the question type as an enum ordinal and the options as
 * a JSON list, and the cursor constructor turns both back into objects. All fields are read-only
 * after construction.
 */
package me.welretor.api.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.ui.itemlists.UtilCursor;

/**
 * One question of a survey: free text or multiple choice, with its options and the number of
 * options that may be chosen.
 */
public class SurveyQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    private int surveyQuestionId;
    private int surveyId;
    private String name;
    private String description;
    private SurveyQuestionType type;
    private int points;
    /**
     * These two fields hold the lower and upper bounds on how many options may be chosen, as
     * stored.
     */
    private int minSelections;
    private int maxSelections;
    private Date created;
    private Date updated;
    private boolean completedByCurrentUser;
    /**
     * This field holds the multiple-choice options; it stays null when the row had no options
     * JSON.
     */
    private List<SurveyQuestionOption> options;

    public SurveyQuestion() {
    }

    /**
     * Reads the cursor's current row, which must follow UtilCursor.ISurveyQuestionsQuery.PROJECTION
     * (the columns DDProvider.getContentValuesForSurveyQuestion writes). The type is stored by
     * ordinal and the options as JSON from a plain Gson, so both are read back the same way. An
     * unknown ordinal reads as Text.
     */
    public SurveyQuestion(Cursor cursor) {
        // The completed flag is stored as an integer, and any positive value reads as true.
        this.completedByCurrentUser = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.COMPLETED_BY_USER) > 0;
        this.created = new Date(cursor.getLong(UtilCursor.ISurveyQuestionsQuery.CREATED));
        this.description = cursor.getString(UtilCursor.ISurveyQuestionsQuery.DESCRIPTION);
        this.name = cursor.getString(UtilCursor.ISurveyQuestionsQuery.NAME);
        String optionsJson = cursor.getString(UtilCursor.ISurveyQuestionsQuery.OPTIONS);
        // A null options column leaves options null rather than an empty list, so callers must
        // check for null.
        if (optionsJson != null) {
            // A fresh default Gson parses each row. The TypeToken subclass keeps the element type,
            // so the list holds SurveyQuestionOption objects instead of generic maps.
            this.options = new Gson().fromJson(optionsJson, new TypeToken<List<SurveyQuestionOption>>() {
            }.getType());
        }
        this.surveyQuestionId = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.QUESTION_ID);
        this.surveyId = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.SURVEY_ID);
        int typeOrdinal = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.TYPE);
        SurveyQuestionType[] types = SurveyQuestionType.values();
        // An ordinal is accepted only inside the enum's range; e.g. a stored -1 falls outside it
        // and reads as Text, instead of throwing ArrayIndexOutOfBoundsException.
        this.type = (typeOrdinal >= 0 && typeOrdinal < types.length) ? types[typeOrdinal] : SurveyQuestionType.Text;
        this.updated = new Date(cursor.getLong(UtilCursor.ISurveyQuestionsQuery.UPDATED));
        // The selection bounds and points are copied exactly as stored, with no check between min
        // and max.
        this.minSelections = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.MIN_SELECTIONS);
        this.maxSelections = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.MAX_SELECTIONS);
        this.points = cursor.getInt(UtilCursor.ISurveyQuestionsQuery.POINTS);
    }

    public int getSurveyQuestionId() {
        return surveyQuestionId;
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

    public SurveyQuestionType getType() {
        return type;
    }

    public int getPoints() {
        return points;
    }

    public int getMinSelections() {
        return minSelections;
    }

    public int getMaxSelections() {
        return maxSelections;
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

    public List<SurveyQuestionOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Description, options, points, selection bounds and dates are left out of the log form.
        return "SurveyQuestion [surveyQuestionId=" + surveyQuestionId + ", surveyId=" + surveyId + ", name=" + name
                + ", type=" + type + ", completedByCurrentUser=" + completedByCurrentUser + "]";
    }
}
