/*
 * Plain holder; the constructor sets only type and name, so selected and active start false until
 * the caller sets them.
 */
package com.privoFen.SiantarAplikasisiap.model;

/**
 * One courier type a driver can serve: its id and name, whether the driver registered for it
 * (selected) and whether it is switched on for taking orders now (active).
 */
public class DriverType {
    public int type;
    public String name;
    public boolean selected, active;

    public DriverType(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
