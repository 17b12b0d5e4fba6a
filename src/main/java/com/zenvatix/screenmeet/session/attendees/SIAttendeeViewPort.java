/*
 * Plain holder for the rectangle (x, y, w, h) and scale of an attendee's view of the shared
 * screen, with a copy constructor.
 */
package com.zenvatix.screenmeet.session.attendees;

/**
 * The part of the shared screen an attendee sees, and its scale.
 */
public class SIAttendeeViewPort {
    private int x;
    private int y;
    private int w;
    private int h;
    private float scale;

    public SIAttendeeViewPort() {
    }

    /**
     * Copies all five primitive fields, so later changes to either object do not affect the other;
     * a null argument throws NullPointerException.
     */
    public SIAttendeeViewPort(SIAttendeeViewPort viewPort) {
        this.x = viewPort.getX();
        this.y = viewPort.getY();
        this.w = viewPort.getW();
        this.h = viewPort.getH();
        this.scale = viewPort.getScale();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
