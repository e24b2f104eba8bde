package com.tormevex.oscedisability.webservice.responsepojo;

import java.util.List;

public class InPersonMain {

    private String name;
    private String day;
    private List<inPersonCourse> courseDate;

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
