/*
 * Sends JS requests through the network module to the local test server and checks how replies are
 * turned into callback values. Paths with or without a leading slash, and absolute URLs, all reach
 * the server. The stored login token and query parameters go with each request, failures arrive as
 * a status code plus a message, cancelling reports the cancel code, and the storage module keeps
 * values and the server setting.
 */
package com.velvirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.velvirex.common.network.baseservice.BaseService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class NetworkModuleTest extends AppTestBase {

  /**
   * Unknown methods fall through to delete, which takes no params. A failure is flattened to
   * "failed", its status and its body, so that one assertArrayEquals covers both outcomes.
   */
  private Object[] call(String method, String api, String params) {
    JsCallback success = new JsCallback();
    JsCallback failed = new JsCallback();
    switch (method) {
      case "post": network.postService(api, params, success, failed); break;
      case "put": network.putService(api, params, success, failed); break;
      case "get": network.getService(api, params, success, failed); break;
      default: network.deleteService(api, success, failed);
    }
    // This waits until either callback has fired; only one of them is expected to.
    waitFor(() -> success.args != null || failed.args != null);
    return success.args != null ? success.args : new Object[] {"failed", failed.args[0], failed.args[1]};
  }

  @Test
  public void servicesReachTheServerAndAnswerJs() throws Exception {
    startApp();
    assertArrayEquals(new Object[] {"{\"text\":\"hi\"}"}, call("post", "/notes", "{\"text\":\"hi\"}"));
    // "notes" without a slash and the absolute URL below both reach the same resource as "/notes".
    assertArrayEquals(new Object[] {"{\"text\":\"yo\"}"}, call("put", "notes", "{\"text\":\"yo\"}"));
    String absolute = "http://127.0.0.1:" + server.getPort() + "/notes";
    assertArrayEquals(new Object[] {"{\"text\":\"yo\"}"}, call("get", absolute, null));
    assertArrayEquals(new Object[] {"{\"message\":\"deleted\"}"}, call("delete", "/notes", null));
    // After the delete the note is gone, so the same get now fails with 404 and a JSON message.
    assertArrayEquals(new Object[] {"failed", 404, "{\"message\":\"not found: /notes\"}"},
        call("get", "/notes", null));
  }

  @Test
  public void requestsCarryTokenAndQueryParams() throws Exception {
    startApp();
    replyServer(200, "[1,2]");
    JsCallback done = new JsCallback();
    storage.setValue("loginUser", "{\"token\":\"t-1\"}", done);
    // A body that is not a JSON object comes back wrapped under "data", and the space in the query
    // is sent as "+".
    assertArrayEquals(new Object[] {"{\"data\":[1,2]}"}, call("get", "/search", "{\"q\":\"a b\"}"));
    assertEquals("GET /search?q=a+b token=t-1", lastRequest);

    // The token is taken from the stored loginUser JSON, so the string "null" is sent as it is.
    storage.setValue("loginUser", "{\"token\":\"null\"}", done);
    replyServer(200, "");
    // An empty 200 body is answered as message "ok".
    assertArrayEquals(new Object[] {"{\"message\":\"ok\"}"}, call("delete", "/search", null));
    assertEquals("DELETE /search token=null", lastRequest);
  }

  @Test
  public void failuresGiveStatusAndMessage() throws Exception {
    startApp();
    replyServer(422, "{\"message\":[\"first\",\"second\"]}");
    // A message array gives only its first entry, and a body that is not JSON gives the fixed
    // failure message.
    assertArrayEquals(new Object[] {"failed", 422, "{\"message\":\"first\"}"}, call("post", "/x", "{}"));
    replyServer(500, "<html>");
    assertArrayEquals(new Object[] {"failed", 500, "{\"message\":\"请求数据失败\"}"}, call("post", "/x", "{}"));
    // With the server stopped, the request never gets a response and fails with status 1000.
    server.stop();
    storage.setValue("kServerUrlKey", "http://127.0.0.1:" + server.getPort() + "/", new JsCallback());
    assertArrayEquals(new Object[] {"failed", 1000, "{\"message\":\"请求数据失败\"}"}, call("get", "/x", null));
  }

  @Test
  public void cancelReportsCanceledAndDropsTheReply() throws Exception {
    startApp();
    List<Integer> statuses = new ArrayList<>();
    BaseService service = new BaseService();
    service.getWithApi("/version", new BaseService.Listener() {
      @Override
      public void onServiceSuccess(BaseService service, String result) {
        statuses.add(200);
      }

      @Override
      public void onServiceFailed(BaseService service, NetworkResponse error) {
        statuses.add(error.statusCode);
      }
    });
    service.cancel();
    // The sleep leaves time for a reply to arrive, and idle runs any callback it posted, so a late
    // success would show up as 200.
    Thread.sleep(500);
    idle();
    assertEquals(List.of(AppDef.TTErrorCodeRequestCancel), statuses);
  }

  @Test
  public void storageKeepsValuesAndTheServerSetting() throws Exception {
    startApp();
    JsCallback value = new JsCallback();
    storage.getValue("name", value);
    // A key never set reads back as null.
    assertNull(value.args[0]);
    storage.setValue("name", "v", new JsCallback());
    storage.getValue("name", value);
    assertEquals("v", value.args[0]);

    storage.setValue(AppDef.kServerUrlKey, "http://127.0.0.1:1/", new JsCallback());
    storage.getServerUrl(value);
    assertEquals("http://127.0.0.1:1/", value.args[0]);
    // Setting the server key to null makes getServerUrl fall back to the built-in https address.
    storage.setValue(AppDef.kServerUrlKey, null, new JsCallback());
    storage.getServerUrl(value);
    assertEquals(AppDef.kAPIServerAddress, value.args[0]);
    assertTrue(((String) value.args[0]).startsWith("https://"));
  }
}
