/*
 * One picture upload task: its group and id, bitmap, status string, and the uploaded path and
 * thumbnail.
 */
package com.velvirex.module.vo;

import android.graphics.Bitmap;

public class UploadPicVO {
    /**
     * Event name UploadPicManager uses for every task update.
     */
    public static String kuploadCommand = "tianchi.UploadPicNotification";

    public static String kStatusImagePicked = "imagePicked";
    public static String kStatusUploading = "uploading";
    public static String kStatusComplete = "complete";
    public static String kStatusError = "error";

    public String status;
    public int requestId;
    public Bitmap image;
    public String groupId;
    public String picId;

    public String image_path;
    public String thumb;
}
