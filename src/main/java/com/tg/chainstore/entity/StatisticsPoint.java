package com.tg.chainstore.entity;

/**
 * One chart point: the label on the x axis and the count on the y axis.
 */
public class StatisticsPoint {
    private String x;
    /**
     * The count plotted for the label, 0 until set.
     */
    private int y;

    public String getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
