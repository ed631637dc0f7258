// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    /**
     * Context is ignored; Volley builds a disk cache with it.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
