/*
 * The reply to submitApie, carrying only the server's message text.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

public class SubmitApieResp {

    private String message;

    public String getMessage() {
        return message;
    }
}
