package objects;

/**
 * A mutable point in the chart bitmap's pixel coordinates, x to the right and y downward.
 */
public class PointObj {

    private float x;
    private float y;

    public PointObj(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
