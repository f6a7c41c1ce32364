// Stand-in for ZBar's scanner settings (net.sourceforge.zbar.Config): the keys the app passes to
// ImageScanner.setConfig, with ZBar's values.
package net.sourceforge.zbar;

public class Config {

    /** Scan every n-th pixel column; 0 turns scanning along x off. */
    public static final int X_DENSITY = 0x100;

    /** Scan every n-th pixel row; 0 turns scanning along y off. */
    public static final int Y_DENSITY = 0x101;
}
