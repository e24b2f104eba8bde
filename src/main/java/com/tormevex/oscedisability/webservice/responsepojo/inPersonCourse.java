/*
 * One course entry listed by InPersonMain.getCourseDate, with name, start and end, price, location
 * and day. All are read-only strings, so the price is text and not a number.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

public class inPersonCourse {

    private String courseName;
    private String startDate;
    private String endDate;
    private String price;
    private String location;
    private String day;

    public String getCourseName() {
        return courseName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPrice() {
        return price;
    }

    public String getLocation() {
        return location;
    }

    public String getDay() {
        return day;
    }
}
