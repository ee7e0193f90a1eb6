/*
 * The Address is a plain field that is not saved in the instance state, so a recreated activity
 * starts with null until a fragment sets it again.
 */
package com.privoFen.SiantarAplikasisiap.act;

import com.privoFen.SiantarAplikasisiap.model.Address;

/**
 * Base of screens whose fragments share one address while the user edits it: the form fragment
 * hands the loaded address here, and the province, city and district pickers (replacing the form
 * in the container) read and change the same object, so the form sees the choices on return.
 */
public class CustomFragmentActivity extends CustomActivity {

    /**
     * Fragments hold the same object.
     */
    private Address address;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
