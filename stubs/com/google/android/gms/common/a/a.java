// Stand-in for the size class of Play services' common library: a width and a height, as the
// camera source reports its preview size.
package com.google.android.gms.common.a;

public class a {
    private final int width;
    private final int height;

    public a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width. */
    public int a() {
        return width;
    }

    /** Height. */
    public int b() {
        return height;
    }
}
