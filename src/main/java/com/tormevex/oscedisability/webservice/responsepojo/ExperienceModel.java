/*
 * A button label and an image URL, read-only, with fields stored under the same snake_case names.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

public class ExperienceModel {

    private String button_name;
    private String image_url;

    public String getButton_name() {
        return button_name;
    }

    public String getImage_url() {
        return image_url;
    }
}
