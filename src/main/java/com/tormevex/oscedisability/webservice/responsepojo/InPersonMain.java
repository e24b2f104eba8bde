/*
 * Groups inPersonCourse entries under an id, name and day. With no constructor or setters, the
 * fields stay null unless set by reflection, as a JSON deserialiser does.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

import java.util.List;

public class InPersonMain {

    private String id;
    private String name;
    private String day;
    private List<inPersonCourse> courseDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDay() {
        return day;
    }

    public List<inPersonCourse> getCourseDate() {
        return courseDate;
    }
}
