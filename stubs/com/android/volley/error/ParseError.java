// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley.error;

/** A reply that could not be parsed. */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
