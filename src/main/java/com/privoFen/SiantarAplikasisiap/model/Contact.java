/*
 * Plain holder built in one call with all three values; the fields are public, so callers may
 * change them later.
 */
package com.privoFen.SiantarAplikasisiap.model;

/**
 * One side of a conversation: its display name, its image and its type (0 a user, else the app or
 * a partner), which tells where the image is loaded from.
 */
public class Contact {
    public String name, image;
    public int type;

    public Contact(String name, String image, int type) {
        this.name = name;
        this.image = image;
        this.type = type;
    }
}
