// Stand-in for Volley (no registry here serves it): only the members this project calls.
package com.android.volley;

import java.util.Map;

/** Cache metadata of a reply; this stand-in keeps no cache, the entry only describes the reply. */
public interface Cache {
    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
