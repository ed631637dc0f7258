/*
 * Base for web service calls: a subclass fills param, then calls one of the four *WithApi methods,
 * which hand the request to NetHandler and keep the returned requestTag. On a response the JSON
 * becomes the result string and goes to onServiceSuccess; on an error the NetworkResponse goes to
 * onServiceFailed. A static list keeps each service reachable from construction until it completes
 * or is cancelled, and removeService takes it out on each of those paths. cancel and both
 * cancelAll methods report cancellation as a failure whose status code is
 * AppDef.TTErrorCodeRequestCancel.
 */
package com.velvirex.common.network.baseservice;

import com.android.volley.NetworkResponse;
import com.velvirex.AppDef;
import com.velvirex.common.network.nethandler.NetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 基础service所有的websrvice继承此类
 * 
 */
public class BaseService {
    
    /**
     * 保存所有的service(防止自动释放)
     */
    private static List<BaseService> mServiceList = new ArrayList<BaseService>();
    /**
     * Guards mServiceList in removeService and both cancelAll methods; being reentrant, it lets a
     * listener called inside cancelAll reach removeService on the same thread without blocking.
     */
    private static Lock serviceListLock = new ReentrantLock();
    
    /**
     * 请求参数{Json}
     */
    public JSONObject param;
    
    public String userInfo;
    
    /**
     * 请求结果{Json}
     */
    public String result;
    
    /**
     * 回调接口
     */
    public Listener mListener;
    
    /**
     * 请求分组
     */
    public int groupTag;
    
    /**
     * Handle returned by NetHandler for the running request, passed back to cancelRequest; cancel
     * sets it to null.
     */
    public Object requestTag;
    
    /**
     * 成功处理回调
     */
    public static interface Listener {
        /**
         * Success gets the response JSON as a string; failure gets the error response or, on
         * cancel, a NetworkResponse with status code AppDef.TTErrorCodeRequestCancel and no data.
         */
        public void onServiceSuccess(BaseService service, String result);
        public void onServiceFailed(BaseService service, NetworkResponse error);
    }
    
    /**
     * 构造器
     */
    public BaseService() {
        
        // Registering here keeps the object referenced while its request is in flight; it stays
        // listed until a callback, cancel or cancelAll removes it.
        mServiceList.add(this);
    }
    
    /**
     * Post请求
     * @param url 
     * @param listener 回调接口
     */
    public void postWithApi(String url, final Listener listener) {
        
        // Kept in a field, not used from the parameter, so cancelAll can set it to null and a
        // later response then calls no listener.
        mListener = listener;
        // param is sent as it stands, so it must be filled before this call.
        requestTag = NetHandler.sharedInstance().sendPostRequest(url, param, new NetHandler.Listener() {
                    
                    @Override
                    public void onResponse(JSONObject response) {
                        
                        // 成功返回的回调
                        parseResponse(response);
                        
                        // 处理并回调
                        if (mListener != null) {
                            // result was just set by parseResponse, so it holds the response JSON
                            // text.
                            mListener.onServiceSuccess(BaseService.this, result);
                        }
                        
                        // The service leaves the list after its listener has run, on the success
                        // and the error path alike.
                        BaseService.removeService(BaseService.this);
                    }

                    @Override
                    public void onErrorResponse(NetworkResponse response) {
                        
                        // 失败返回回调
                        if (mListener != null) {
                            mListener.onServiceFailed(BaseService.this, response);
                        }
                        
                        BaseService.removeService(BaseService.this);
                    }
                });
    }
    
    /**
     * Get请求
     * @param url
     * @param listener
     */
    public void getWithApi(String url, final Listener listener) {
        
        mListener = listener;
        
        // Same flow as postWithApi, sent as a GET request.
        requestTag = NetHandler.sharedInstance().sendGetRequest(url, param, new NetHandler.Listener() {
            
            @Override
            public void onResponse(JSONObject response) {
                
                // 成功返回的回调
                parseResponse(response);
                
                // 处理并回调
                if (mListener != null) {
                    mListener.onServiceSuccess(BaseService.this, result);
                }
                
                BaseService.removeService(BaseService.this);
            }

            @Override
            public void onErrorResponse(NetworkResponse response) {
                
                // 失败返回回调
                if (mListener != null) {
                    mListener.onServiceFailed(BaseService.this, response);
                }
                
                BaseService.removeService(BaseService.this);
            }
        });
    }
    
    
    /**
     * put请求
     * @param url
     * @param listener
     */
    public void putWithApi(String url, final Listener listener) {
        
        mListener = listener;
        // Same flow as postWithApi, sent as a PUT request.
        requestTag = NetHandler.sharedInstance().sendPutRequest(url, param, new NetHandler.Listener() {
            
            @Override
            public void onResponse(JSONObject response) {
                
                // 成功返回的回调
                parseResponse(response);
                
                // 处理并回调
                if (mListener != null) {
                    mListener.onServiceSuccess(BaseService.this, result);
                }
                
                BaseService.removeService(BaseService.this);
            }

            @Override
            public void onErrorResponse(NetworkResponse response) {
                
                // 失败返回回调
                if (mListener != null) {
                    mListener.onServiceFailed(BaseService.this, response);
                }
                
                BaseService.removeService(BaseService.this);
            }
        });
    }
    
    
    /**
     * delete请求
     * @param url
     * @param listener
     */
    public void deleteWithApi(String url, final Listener listener) {
        
        mListener = listener;
        // Same flow as postWithApi, sent as a DELETE request.
        requestTag = NetHandler.sharedInstance().sendDeleteRequest(url, param, new NetHandler.Listener() {
            
            @Override
            public void onResponse(JSONObject response) {
                
                // 成功返回的回调
                parseResponse(response);
                
                // 处理并回调
                if (mListener != null) {
                    mListener.onServiceSuccess(BaseService.this, result);
                }
                
                BaseService.removeService(BaseService.this);
            }

            @Override
            public void onErrorResponse(NetworkResponse response) {
                
                // 失败返回回调
                if (mListener != null) {
                    mListener.onServiceFailed(BaseService.this, response);
                }
                
                BaseService.removeService(BaseService.this);
            }
        });
    }
    
    /**
     * 基础的成功完成时候的回调
     * 
     * @param response
     */
    private void parseResponse(JSONObject response) {
        
        // A null response makes toString throw; the exception is caught and result keeps its
        // earlier value.
        try {
            
            // 结果
            result = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /***
     * 停止service
     */
    public void cancel() {
        
        // requestTag is cleared so a repeated cancel does not ask NetHandler to cancel again.
        if (requestTag != null) {
            NetHandler.sharedInstance().cancelRequest(requestTag);
            requestTag = null;
        }
        
        // The listener hears the cancel as a failure whose status code is
        // AppDef.TTErrorCodeRequestCancel.
        if (mListener != null) {
            
            // 回调错误
            mListener.onServiceFailed(this, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
        }
        
        BaseService.removeService(this);
    }
    
    /**
     * 停止所有的service
     * 
     * @param groupId
     */
    public static void cancelAll(int groupId) {
        
        serviceListLock.lock();
        ArrayList<BaseService> arrToDel = new ArrayList<BaseService>();
        try {
            // Iterates a copy so that list changes made during listener calls, such as
            // removeService, don't disturb the loop.
            for (BaseService tService : new ArrayList<BaseService>(mServiceList)) {
                // Only services of the given group that still have a listener are cancelled;
                // others, including ones already silenced, stay listed.
                if (tService.mListener != null && tService.groupTag == groupId) {
                    tService.mListener.onServiceFailed(tService, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    // With mListener cleared, a response that still arrives for this service calls
                    // no listener.
                    tService.mListener = null;
                    NetHandler.sharedInstance().cancelRequest(tService.requestTag);
                    //把这个请求添加到要删除的集合中
                    arrToDel.add(tService);
                }
            }
            // Removal happens after the loop, still under the lock.
            mServiceList.removeAll(arrToDel);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }

    /**
     * 停止所有的service
     */
    public static void cancelAll() {

        serviceListLock.lock();
        try {
            // Iterates a copy, as in cancelAll(int), so listener calls can change the list safely
            // for the loop.
            for (BaseService tService : new ArrayList<BaseService>(mServiceList)) {
                if (tService.mListener != null) {
                    tService.mListener.onServiceFailed(tService, new NetworkResponse(AppDef.TTErrorCodeRequestCancel, null, null, false));
                    tService.mListener = null;
                }
            }
            // Cancels every NetHandler request at once, including those of services without a
            // listener, then drops every service from the list.
            NetHandler.sharedInstance().cancelAllRequest();
            mServiceList.clear();
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }
    
    /**
     * 把service从数组中删除
     * @param baseService 
     */
    private static void removeService(BaseService baseService) {
        
        serviceListLock.lock();
        try {
            // Removing a service no longer listed, e.g. after cancelAll, changes nothing.
            mServiceList.remove(baseService);
        } catch (Exception e) {
        } finally {
            serviceListLock.unlock();
        }
    }
}
