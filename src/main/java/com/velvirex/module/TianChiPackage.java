/*
 * Plugs three native modules into React Native: the framework calls createNativeModules with the
 * application's React context, and each module is built around that context.
 */
package com.velvirex.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the native modules that JS calls; it adds no view managers.
 */
public class TianChiPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module of each kind is built on every call, all sharing the given context.
        return Arrays.<NativeModule>asList(
                new NetworkModule(reactContext),
                new StorageModule(reactContext),
                new TianChiModule(reactContext));
    }
}
