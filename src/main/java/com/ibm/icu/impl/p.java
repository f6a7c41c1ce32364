/*
 * Looks up an object for a ResourcePath and numeric key by wrapping them in an r id whose fallback
 * is the default locale's base name, which a() caches. When a one-element parentKey array is
 * given, the name found by the two-argument lookup is written back into that array.
 */
package com.ibm.icu.impl;

import unnamed.ResourcePath;

public class p extends av {

    public p(String name) {
        super(name);
    }

    public Object a(ResourcePath locale, int key, ResourcePath[] parentKey) {
        ay localeId = a(locale, key);

        if (parentKey == null) {
            return a(localeId);
        } else {
            String[] newLocale = new String[1];
            Object result = a(localeId, newLocale);
            if (result != null) {
                // keep only the part after the first slash
                int slash = newLocale[0].indexOf("/");
                // For example, "3/en_US" becomes "en_US", and a name with no slash is kept whole.
                if (slash >= 0) {
                    newLocale[0] = newLocale[0].substring(slash+1);
                }
                parentKey[0] = new ResourcePath(newLocale[0]);
            }
            return result;
        }
    }

    private ResourcePath b;
    private String c;
    // refreshes the cached fallback name whenever the default locale changes
    public String a() {
        ResourcePath locale = ResourcePath.getDefault();
        // The comparison is by reference, so a new default instance refreshes the cache even if it
        // names the same locale.
        if (locale != b) {
            synchronized (this) {
                if (locale != b) {
                    b = locale;
                    c = locale.getBaseName();
                    f();
                }
            }
        }
        return c;
    }

    public ay a(ResourcePath locale, int key) {
        return r.a(locale, a(), key);
    }
}
