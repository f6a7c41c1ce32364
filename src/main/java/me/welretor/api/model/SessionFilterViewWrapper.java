package me.welretor.api.model;

/**
 * One row of the agenda filter dialog: either a session track or a filter of a filter group,
 * with whether it is applied.
 */
public class SessionFilterViewWrapper {

    /**
     * Session tracks come first: the dialog sorts by comparing with SESSION_TRACK.
     */
    public enum Type {
        SESSION_TRACK,
        FILTER
    }

    private String id;
    private String name;
    private String color;
    private String filterGroupName;
    private Type type;
    private boolean applied;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFilterGroupName() {
        return filterGroupName;
    }

    public void setFilterGroupName(String filterGroupName) {
        this.filterGroupName = filterGroupName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public String toString() {
        return "SessionFilterViewWrapper [id=" + id + ", name=" + name + ", type=" + type + ", applied=" + applied + "]";
    }
}
