/*
 * Holds an x and y coordinate that are fixed at construction and returned by its getters.
 */
package unnamed;

public final class Point {

    private int x;

    private int y;

    public Point(int x, int y, int width_p) {
        super();
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

}
