// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request; networkResponse is null when no HTTP reply arrived. */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        this.networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
