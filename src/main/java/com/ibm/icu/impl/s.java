/*
 * Base for factories that accept only r ids whose current base name is in the set from a(). An
 * accepted id is turned into a ResourcePath plus its numeric key and passed to a(keyPath, key,
 * parent), which subclasses override. Both hooks default to nothing, so an instance that is not
 * extended supports no name and returns null.
 */
package com.ibm.icu.impl;

import java.util.Collections;
import java.util.Set;

import unnamed.ResourcePath;

public abstract class s implements ax {
    protected final boolean c;
    protected final String b;

    protected s(boolean visible) {
        this.c = visible;
        this.b = null;
    }

    @Override
    public Object a(ay localeId, av parent) {
        if (a(localeId)) {
            // The cast assumes every supported id is an r. f() rejoins any '@' keywords to the
            // shortened base name.
            r entry = (r)localeId;
            int key = entry.b();
            ResourcePath locale = entry.f();
            return a(locale, key, parent);
        }
        return null;
    }

    protected boolean a(ay localeId) {
        if (null != localeId) {
            String baseName = localeId.d();
            return a().contains(baseName);
        }
        return false;
    }

    protected Object a(ResourcePath keyPath, int key, av parent) {
        return null;
    }

    protected Set a() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        if (b != null) {
            sb.append(", name: ").append(b);
        }
        sb.append(", visible: ").append(c);
        return sb.toString();
    }
}
