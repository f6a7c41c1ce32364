// Stand-in for ZBar's image (net.sourceforge.zbar.Image): a frame of width x height pixels whose
// data starts with its 8-bit luminance plane ("Y800"), as an NV21 camera preview frame does.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
