/*
 * Mutable zoom state: x and y scale factors that start at 1 and move by steps the caller gives,
 * plus a ratio.
 */
package ru.selreren.livetv_beta1.model;

public class ScaleModel {
    private float x = 1;
    private float y = 1;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative one, so the ratio starts just
     * above zero; nothing here clamps any value.
     */
    private float ratio = Float.MIN_VALUE;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void plusX(float step) {
        x += step;
    }

    public void plusY(float step) {
        y += step;
    }

    public void minusX(float step) {
        x -= step;
    }

    public void minusY(float step) {
        y -= step;
    }

    public void plusRatio(float step) {
        ratio += step;
    }
}
