/*
 * The reply of get_tips and get_premium_tips: a status flag, false when never set, and a list of
 * Result entries that each hold one tip.
 */
package com.tormevex.oscedisability.webservice.responsepojo;

import java.util.List;

public class TipsResp {

    private boolean status;
    private List<Result> result;

    public boolean getStatus() {
        return status;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {

        private String tip;

        public String getTip() {
            return tip;
        }
    }
}
