// Stand-in for the Carto mobile SDK (used by the Neshan map SDK), not the real library; written from the app's calls.
package com.carto.graphics;

public class Color {
    private final short r, g, b, a;

    public Color(short r, short g, short b, short a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public short getR() { return r; }

    public short getG() { return g; }

    public short getB() { return b; }

    public short getA() { return a; }
}
