/*
 * Plain holder for one payment option; nothing here parses or checks the fields.
 */
package com.privoFen.SiantarAplikasisiap.model;

/**
 * One payment type offered for a cart. The picker fills every field by hand from the server list.
 */
public class PaymentType {
    public int id, type;
    public String title, detail, info, icon;

    public PaymentType() {
    }
}
