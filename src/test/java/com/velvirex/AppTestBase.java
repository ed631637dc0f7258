package com.velvirex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import apiserver.ApiServer;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.velvirex.common.datacontroller.DataController;
import com.velvirex.module.NetworkModule;
import com.velvirex.module.StorageModule;
import com.velvirex.module.TianChiModule;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as its host runs it: the API server stand-in on 127.0.0.1 with the server setting
 * pointing at it, MainActivity, and the native modules from MainApplication's own packages on a
 * React context whose CatalystInstance (a proxy: JS can't run on the JVM) records device events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  /**
   * The folder ApiServer serves from; writeRelease puts version.json and new.apk here.
   */
  protected File data;
  protected ApiServer server;
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;
  protected NetworkModule network;
  protected StorageModule storage;
  protected TianChiModule tianChi;
  /** Device events that reached JS: {name, json}. */
  protected final List<String[]> events = new CopyOnWriteArrayList<>();
  /** The last request a replyServer had: method, URI and token header. */
  protected volatile String lastRequest;
  protected ReactApplicationContext reactContext;
  private ReactQueueConfigurationImpl queues;
  private final List<HttpServer> replyServers = new CopyOnWriteArrayList<>();

  @Before
  public void startServer() throws Exception {
    data = Files.createTempDirectory("api").toFile();
    // A release exists before every test; a test calls writeRelease again to change it.
    writeRelease(3);
    // Port 0 takes a free port, which getPort reads back.
    server = new ApiServer(0, data);
    // The trailing slash is trimmed again when paths are joined by StringUtils.fullUrl.
    DataController.setServerAddress("http://127.0.0.1:" + server.getPort() + "/");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // each test has its own external storage folder: drop the provider's roots of the one before
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }

  @After
  public void stopApp() {
    if (controller != null) {
      // The activity goes through its normal teardown so it doesn't outlive the test.
      controller.pause().stop().destroy();
    }
    if (queues != null) {
      // Stops the queue threads started in startApp.
      queues.destroy();
    }
    // The field is static, so it would otherwise carry this test's context into the next one.
    MainApplication.reactContext = null;
    server.stop();
    for (HttpServer replyServer : replyServers) {
      replyServer.stop(0);
    }
  }

  /** Points the server setting at a server that answers every request with this status and body. */
  protected void replyServer(int status, String body) throws Exception {
    // Loopback with port 0 gives a free port each time.
    HttpServer replyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    replyServer.createContext("/", exchange -> {
      // Recorded before replying, so it is already set once the reply arrives.
      lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " token="
          + exchange.getRequestHeaders().getFirst("token");
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      // An empty body passes length 0, which the JDK server takes as a chunked reply, not as one
      // with no body.
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    replyServer.start();
    replyServers.add(replyServer);
    // Later requests come here; the ApiServer keeps running until stopApp.
    DataController.setServerAddress("http://127.0.0.1:" + replyServer.getAddress().getPort() + "/");
  }

  /** The release that GET /version describes, with its APK. */
  protected void writeRelease(int versionCode) throws Exception {
    Files.write(new File(data, "version.json").toPath(), ("{\"version\": \"9.9\", \"version_code\": "
        + versionCode + ", \"message\": \"new things\", \"url\": \"/new.apk\", \"force\": false}").getBytes());
    Files.write(new File(data, "new.apk").toPath(), new byte[3000]);
  }

  @SuppressWarnings("unchecked")
  protected void startApp() throws Exception {
    // setup runs the activity through create, start, resume and visible.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the update check goes out now
    ReactApplicationContext context = reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Real queue threads for the context; an exception on one of them is rethrown as a
    // RuntimeException on that thread.
    queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(),
        e -> { throw new RuntimeException(e); });
    // Each emit(name, json) call is recorded in events.
    Object emitter = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {DeviceEventManagerModule.RCTDeviceEventEmitter.class},
        (proxy, method, args) -> events.add(new String[] {(String) args[0], (String) args[1]}));
    // Only the two calls the context needs are answered; every other method returns null, which
    // throws NullPointerException for a primitive return type.
    CatalystInstance catalyst = (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {CatalystInstance.class},
        (proxy, method, args) -> method.getName().equals("getReactQueueConfiguration") ? queues
            : method.getName().equals("getJSModule") ? emitter : null);
    // Attaches the proxy, so getJSModule and the queue threads act as they would on a running
    // instance.
    context.initializeWithInstance(catalyst);
    Map<String, NativeModule> modules = new HashMap<>();
    ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    // getPackages is protected; reflection reaches MainApplication's own list, so tests use
    // exactly the registered modules.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host)) {
      if (!(reactPackage instanceof MainReactPackage)) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          // Keyed by getName, so a later module with the same name replaces an earlier one.
          modules.put(module.getName(), module);
        }
      }
    }
    network = (NetworkModule) modules.get("NetworkModule");
    storage = (StorageModule) modules.get("StorageModule");
    tianChi = (TianChiModule) modules.get("TianChiModule");
    // Hands the context to MainApplication, so sendDeviceEvent lands in events.
    tianChi.setupReactContext();
  }

  /** Runs the main looper and its clock until the condition holds, while requests go to the server. */
  protected static void waitFor(BooleanSupplier condition) {
    // At most 500 rounds of about 40ms each, around 20 seconds, before the test fails.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        // A real sleep between rounds gives the server and network threads time to answer.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("timed out");
  }

  /** Runs the main looper and its clock for about a second while replies arrive. */
  protected static void settle() throws InterruptedException {
    // 50 rounds of 20ms sleep plus 20ms of looper time each.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
  }

  protected static void idle() {
    // Runs only tasks that are due now; the looper clock doesn't advance.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static Dialog latestDialog() {
    return ShadowDialog.getLatestDialog();
  }

  /** Clicks a view of the latest dialog as a user would. */
  protected static void click(int id) {
    // Throws NullPointerException when no dialog has been shown or the id isn't in it.
    View view = latestDialog().findViewById(id);
    view.performClick();
    // Runs what the click posted.
    idle();
  }

  protected List<String> eventsNamed(String name) {
    // A snapshot: events that arrive later are not in it.
    List<String> jsons = new CopyOnWriteArrayList<>();
    for (String[] event : events) {
      if (event[0].equals(name)) {
        jsons.add(event[1]);
      }
    }
    return jsons;
  }

  /** A JS callback: keeps the arguments of its last call. */
  protected static class JsCallback implements Callback {
    /**
     * The module may call back on another thread while the test thread polls args.
     */
    public volatile Object[] args;

    @Override
    public void invoke(Object... args) {
      this.args = args;
    }
  }
}
