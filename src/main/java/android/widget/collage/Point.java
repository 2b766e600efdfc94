package android.widget.collage;

/**
 * A point in whole pixels.
 */
class Point {
    int x;
    int y;

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
