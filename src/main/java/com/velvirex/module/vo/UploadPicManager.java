/*
 * Tracks picked images as upload tasks and reports every status change to the JavaScript side as a
 * JSON device event. addTask stores a bitmap under a group and a random id. upload finds that task
 * and sends its bitmap through the network handler to "/upload", and the response callbacks record
 * the returned path or an error. The task list is guarded by the instance lock, but task fields
 * are written outside it.
 */
package com.velvirex.module.vo;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.velvirex.MainApplication;
import com.velvirex.common.network.nethandler.NetHandler;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPicManager {
    private ArrayList<UploadPicVO> arrTasks = new ArrayList<>();
    private static UploadPicManager mInstance;

    public static UploadPicManager sharedInstance() {
        if(mInstance == null) {
            mInstance = new UploadPicManager();
        }
        return mInstance;
    }

    public String addTask(String groupId, Bitmap image) {
        // The id is a random int as text and may be negative; ids are not checked for uniqueness,
        // so findPicVO returns the first match.
        Random rand = new Random();
        String randKey = rand.nextInt() + "";

        synchronized (this) {
            UploadPicVO taskVO = new UploadPicVO();
            taskVO.status = UploadPicVO.kStatusImagePicked;
            taskVO.image = image;
            taskVO.groupId = groupId;
            taskVO.picId = randKey;
            arrTasks.add(taskVO);
            sendMessageToJS(taskVO);

            return randKey;
        }
    }

    public void upload(String groupId, String picId) {
        UploadPicVO uploadPicVO = findPicVO(groupId, picId);
        // An unknown group and id pair is ignored without any event.
        if(uploadPicVO != null) {
            uploadPicVO.status = UploadPicVO.kStatusUploading;
            uploadImage(uploadPicVO);
            sendMessageToJS(uploadPicVO);
        }
    }

    private UploadPicVO findPicVO(String groupId, String picId) {
        synchronized (this) {
            for(UploadPicVO vo: arrTasks) {
                if(vo.groupId.equals(groupId) && vo.picId.equals(picId)) {
                    return vo;
                }
            }

            return null;
        }
    }

    private void uploadImage(final UploadPicVO vo) {
        ArrayList<Bitmap> arrBitmaps = new ArrayList<>();
        arrBitmaps.add(vo.image);
        NetHandler.sharedInstance().sendUploadImageRequest("/upload", null, arrBitmaps, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject resp) {
                JSONArray jArr = null;
                try {
                    jArr = resp.getJSONArray("file_names");
                    // For a response like {"file_names":["a.jpg"]} the path becomes "a.jpg"; a
                    // missing key, an empty array or a non-string entry throws and ends in the
                    // error status.
                    vo.image_path = (String) jArr.get(0);
                    vo.status = UploadPicVO.kStatusComplete;
                    // The bitmap is released only on success, so a task in error still holds it
                    // for another upload call.
                    vo.image = null;

                    // Thumbnails are optional, but a bad first entry here still ends as error,
                    // with image_path already set.
                    jArr = resp.optJSONArray("thumb_file_names");
                    if(jArr != null) {
                        vo.thumb = (String) jArr.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    vo.status = UploadPicVO.kStatusError;
                }

                sendMessageToJS(vo);
            }

            @Override
            public void onErrorResponse(NetworkResponse err) {
                vo.status = UploadPicVO.kStatusError;
                sendMessageToJS(vo);
            }
        });
    }

    /**
     * Copies only the reportable fields so the bitmap is never serialized; requestId goes out as
     * 0.
     */
    private void sendMessageToJS(UploadPicVO vo) {
        UploadPicVO sendVO = new UploadPicVO();
        sendVO.status = vo.status;
        sendVO.groupId = vo.groupId;
        sendVO.picId = vo.picId;
        sendVO.image_path = vo.image_path;
        sendVO.thumb = vo.thumb;

        Gson gson = new Gson();
        String strJSON = gson.toJson(sendVO);

        MainApplication.sendDeviceEvent(UploadPicVO.kuploadCommand, strJSON);
    }
}
