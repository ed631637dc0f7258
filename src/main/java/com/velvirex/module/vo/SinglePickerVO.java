/*
 * Holds the list of titles offered by a single picker.
 */
package com.velvirex.module.vo;

import java.util.ArrayList;

public class SinglePickerVO {
    public ArrayList<String> titles;
}
