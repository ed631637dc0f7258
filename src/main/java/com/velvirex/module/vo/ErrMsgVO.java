/*
 * Holds an error message as one string, or as a list in the nested class.
 */
package com.velvirex.module.vo;

import java.util.ArrayList;

public class ErrMsgVO {
    public String message;

    public static class ErrArrMsgVO {
        public ArrayList<String> message;
    }
}
