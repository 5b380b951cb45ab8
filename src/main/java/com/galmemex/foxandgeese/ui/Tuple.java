/*
 * Holds two final values of one type. isEqualValue compares both with equals and is false for a
 * null argument. toString prints "(x,y)", such as "(3,4)".
 */
package com.galmemex.foxandgeese.ui;

/**
 * A pair of coordinates, such as a board cell (x = column, y = row).
 */
public class Tuple<T> {

    private final T x;
    private final T y;

    public Tuple(T x, T y) {
        this.x = x;
        this.y = y;
    }

    public T getX() {
        return x;
    }

    public T getY() {
        return y;
    }

    public boolean isEqualValue(Tuple<T> other) {
        return other != null && x.equals(other.getX()) && y.equals(other.getY());
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
