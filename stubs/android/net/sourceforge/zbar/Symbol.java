// Stand-in for a symbol that ZBar decoded (net.sourceforge.zbar.Symbol): its text and ZBar's type
// code (64 for a QR code).
package net.sourceforge.zbar;

public class Symbol {

    private final String data;
    private final int type;

    Symbol(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
