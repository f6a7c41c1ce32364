package me.welretor.api.model;

import java.io.Serializable;

import me.welretor.api.MicroApps;

/**
 * What a grid entry opens, parsed from its Android URL by Grid: the micro app, the id it is
 * opened with and its sort order.
 */
public class MicroAppsProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private MicroApps microApps;
    private int sortOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MicroApps getMicroApps() {
        return microApps;
    }

    public void setMicroApps(MicroApps microApps) {
        this.microApps = microApps;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String toString() {
        return "MicroAppsProperty [id=" + id + ", microApps=" + microApps + ", sortOrder=" + sortOrder + "]";
    }
}
