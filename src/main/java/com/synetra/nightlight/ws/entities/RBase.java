/*
 * Holds a web service error reply: a title, a list of messages and a code, where -1 means no code
 * was set. HWsErrors parses error bodies into it and treats code -1 with no first message as an
 * empty reply.
 */
package com.synetra.nightlight.ws.entities;

import java.util.ArrayList;

public class RBase {

    public String title;

    public ArrayList<String> errors;
    public int code;


    public RBase() {
        code = -1;
    }

    public RBase(ArrayList<String> errors, int code) {
        this.errors = errors;
        this.code = code;
    }


    public void setErrors(ArrayList<String> errors) {
        this.errors = errors;
    }


    public void setCode(int code) {
        this.code = code;
    }


    public boolean hasError() {
        // A non-null but empty list counts as no error.
        return errors != null && errors.size() > 0;
    }


    public int getErrorCode() {
        return code;
    }


    public ArrayList<String> getErrorMessages() {
        return errors;
    }

    public String getFirstErrorMessage() {
        String errMsg = null;

        if(errors != null && errors.size() >= 1) {
            errMsg = errors.get(0);
        }

        return errMsg;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }


}
