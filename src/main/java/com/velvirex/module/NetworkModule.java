/*
 * Exposes POST, PUT, GET and DELETE requests to JavaScript by handing each call to a new
 * BaseService with a listener that forwards the outcome. Request bodies arrive as JSON strings and
 * are parsed into the service's param field. On success the raw result string is passed back. On
 * failure the HTTP status code is passed back along with a JSON error string built by getErrMsg.
 * success is invoked without a null check, while failed may be null.
 */
package com.velvirex.module;

import com.android.volley.NetworkResponse;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.velvirex.common.network.baseservice.BaseService;
import com.velvirex.module.vo.ErrMsgVO;

import org.json.JSONObject;

/**
 * 类描述：网络请求
 */
public class NetworkModule extends ReactContextBaseJavaModule {
  private static final String REACT_CLASS = "NetworkModule";

  public NetworkModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void postService(String api, String params, final Callback success, final Callback failed) {
    // Params that are null or not valid JSON are swallowed by the catch, leaving jsonObject null
    // and service.param null.
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(params);
    } catch (Exception e) {
    }

    BaseService service = new BaseService();
    service.param = jsonObject;
    service.postWithApi(api, new BaseService.Listener() {
      @Override
      public void onServiceSuccess(BaseService service, String result) {
        success.invoke(result);
      }

      @Override
      public void onServiceFailed(BaseService service, NetworkResponse response) {
        if (failed != null) {
          failed.invoke(response.statusCode, getErrMsg(response));
        }
      }
    });

  }

  @ReactMethod
  public void putService(String api, String params, final Callback success, final Callback failed) {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(params);
    } catch (Exception e) {
    }

    BaseService service = new BaseService();
    service.param = jsonObject;
    service.putWithApi(api, new BaseService.Listener() {
      @Override
      public void onServiceSuccess(BaseService service, String result) {
        success.invoke(result);
      }

      @Override
      public void onServiceFailed(BaseService service, NetworkResponse response) {
        if (failed != null) {
          failed.invoke(response.statusCode, getErrMsg(response));
        }
      }
    });
  }

  @ReactMethod
  public void getService(String api, String params, final Callback success, final Callback failed) {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(params);
    } catch (Exception e) {
    }

    BaseService service = new BaseService();
    service.param = jsonObject;
    service.getWithApi(api, new BaseService.Listener() {
      @Override
      public void onServiceSuccess(BaseService service, String result) {
        success.invoke(result);
      }

      @Override
      public void onServiceFailed(BaseService service, NetworkResponse response) {
        if (failed != null) {
          failed.invoke(response.statusCode, getErrMsg(response));
        }
      }
    });
  }

  /**
   * Takes no params, so the service's param field is left unset.
   */
  @ReactMethod
  public void deleteService(String api, final Callback success, final Callback failed) {
    BaseService service = new BaseService();
    service.deleteWithApi(api, new BaseService.Listener() {
      @Override
      public void onServiceSuccess(BaseService service, String result) {
        success.invoke(result);
      }

      @Override
      public void onServiceFailed(BaseService service, NetworkResponse response) {
        if (failed != null) {
          failed.invoke(response.statusCode, getErrMsg(response));
        }
      }
    });
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Builds the failure message as JSON in steps, each later step acting only if errMsgVO is still
   * null, except the status -1 check, which overrides everything before it.
   */
  private String getErrMsg(NetworkResponse response) {
    ErrMsgVO errMsgVO = null;
    Gson gson = new Gson();
    try {
      // Decoded with the platform default charset; a body that fails to parse or yields null falls
      // through to the next attempt.
      String jsonStr = new String(response.data);
      errMsgVO = gson.fromJson(jsonStr, ErrMsgVO.class);
    } catch (Exception e) {
    }

    // Second attempt reads the body as ErrArrMsgVO and keeps only its first message; if this parse
    // or get(0) throws, the exception is swallowed and errMsgVO stays null.
    if (errMsgVO == null) {
      try {
        String jsonStr = new String(response.data);
        ErrMsgVO.ErrArrMsgVO errArrMsgVO = gson.fromJson(jsonStr, ErrMsgVO.ErrArrMsgVO.class);
        String tmpErrMsg = errArrMsgVO.message.get(0);
        errMsgVO = new ErrMsgVO();
        errMsgVO.message = tmpErrMsg;
      } catch (Exception e) {
      }
    }

    if (errMsgVO == null) {
      errMsgVO = new ErrMsgVO();
      errMsgVO.message = "请求数据失败";
    }

    // Status code -1 discards whatever was parsed above and uses the no-connection text instead.
    if (response.statusCode == -1) {
      errMsgVO = new ErrMsgVO();
      errMsgVO.message = "没有网络连接";
    }
    return gson.toJson(errMsgVO);
  }
}
