/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.evdaro.trs.core.conversation.entities;

public class Dialrequest {

    public Dialrequest(){
    }
}
