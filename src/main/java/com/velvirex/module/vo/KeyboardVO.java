/*
 * Holds a keyboard height as an int next to a fixed state label.
 */
package com.velvirex.module.vo;

public class KeyboardVO {
    public String state = "键盘高度";
    public int keyboardHeight;
}
