/*
 * Gson target for a "statesList" array of States. StateListResponse uses this top-level class for
 * its response field because it declares no inner Response of its own.
 */
package com.evdaro.trs.core.userregistration.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdaro.trs.core.States;

import java.util.List;

public class Response {
    @SerializedName("statesList")
    @Expose
    List<States> mStateList;

    public List<States> getStateList() {
        return mStateList;
    }

    public void setStateList(List<States> mStateList) {
        this.mStateList = mStateList;
    }

}
