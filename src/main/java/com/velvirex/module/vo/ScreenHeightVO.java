/*
 * Holds one screen height as an int.
 */
package com.velvirex.module.vo;

public class ScreenHeightVO {
    public int height;
}
