/*
 * Supplies objects from one ICUResourceBundle data bundle, named by the constructor or by the
 * default path. a() gives the supported names that s.a(ay) tests against, and a(keyPath, key,
 * parent) loads by path alone, ignoring key and parent.
 */
package com.ibm.icu.impl;

import java.util.Set;

import unnamed.ResourcePath;

public class q extends s {
    protected final String a;

    public q() {
        this("com/ibm/icu/impl/data/icudt50b");
    }

    public q(String bundleName) {
        super(true);
        this.a = bundleName;
    }

    @Override
    protected Set a() {
        return ICUResourceBundle.a(a, b());
    }

    @Override
    protected Object a(ResourcePath keyPath, int key, av parent) {
        ClassLoader loader = b();
        return ICUResourceBundle.a(a, keyPath, loader);
    }

    protected ClassLoader b() {
        ClassLoader loader = getClass().getClassLoader();
        // getClassLoader() returns null for classes loaded by the bootstrap loader, so ev.a()
        // supplies one instead.
        if (loader == null) {
            loader = ev.a();
        }
        return loader;
    }

    @Override
    public String toString() {
        return super.toString() + ", bundle: " + a;
    }
}
