/*
 * Holds a single address string, readable and writable, which starts null.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

public class PersonCourseModel {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
