/*
 * Holds a read-only subject id and name.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * A subject groups topics (Topic.subjectId points to it).
 */
public class Subject implements Serializable {

    private static final long serialVersionUID = 1L;

    private int subjectId;
    private String name;

    public int getSubjectId() {
        return subjectId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Both fields appear in the log form.
        return "Subject [subjectId=" + subjectId + ", name=" + name + "]";
    }
}
