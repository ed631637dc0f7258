// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
