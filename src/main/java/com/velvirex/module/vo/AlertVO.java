/*
 * Plain holder for an alert's title, message and confirm and cancel labels.
 */
package com.velvirex.module.vo;

public class AlertVO {
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
}
