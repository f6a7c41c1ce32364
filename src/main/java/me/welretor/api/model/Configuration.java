package me.welretor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud configuration of an event: its colors, its navigation grid, its settings and the
 * buttons of the check-in screen.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Colors> colors;
    private List<Grid> grid;
    private List<Settings> settings;
    private List<UpdateObjects> updateObjects;

    public List<Colors> getColors() {
        return colors;
    }

    public List<Grid> getGrid() {
        return grid;
    }

    public List<Settings> getSettings() {
        return settings;
    }

    public List<UpdateObjects> getUpdateObjects() {
        return updateObjects;
    }
}
