/*
 * A mutable pair of horizontal and vertical scale factors, unscaled (1 by 1) by default, compared
 * field by field with exact float equality.
 */
package animation;

public class ScaleXY {
    private float scaleX;
    private float scaleY;

    public ScaleXY() { this(1f, 1f); }

    /**
     * Exact == comparison, so values that differ only by rounding error, such as 0.1f + 0.2f
     * versus 0.3f, count as different.
     */
    public boolean isEqualTo(float scaleX, float scaleY) {
        return this.scaleX == scaleX
                && this.scaleY == scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public String toString() {
        // Prints as, for example, "2.0x1.5".
        return getScaleX() + "x" + getScaleY();
    }


    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
