/*
 * Gson model for one state entry. It maps the JSON keys stateAbbr and stateName onto private
 * fields; @Expose includes both when a Gson instance excludes unexposed fields, and the setters
 * let code fill an entry by hand.
 */
package com.evdaro.trs.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class States {

    @Expose
    @SerializedName("stateAbbr")
    private String mStateAbbr;

    @Expose
    @SerializedName("stateName")
    private String mStateName;

    public String getStateAbbr() {
        return mStateAbbr;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateAbbr(String mStateAbbr) {
        this.mStateAbbr = mStateAbbr;
    }

    public void setStateName(String mStateName) {
        this.mStateName = mStateName;
    }

}
