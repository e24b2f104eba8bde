/*
 * The outer class has no members. Its nested Result holds one reply's status, message and creation
 * date, all as read-only strings.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

public class SupportReplyResp {

    public static class Result {

        private String status;
        private String message;
        private String createdDate;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }
}
