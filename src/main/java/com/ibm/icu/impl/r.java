package com.ibm.icu.impl;

import unnamed.ResourcePath;

public class r extends ay {

    // full id, including any '@' keywords
    private String c;
    // id without keywords; shortened by each fallback step
    private String e;
    // id used once e has no more '_' parts
    private String d;
    // position of '@' in c, or -1
    private int b;
    private int a;

    public static r a(ResourcePath path, String fallback, int numericId) {
        if (path != null) {
            String entry = path.getName();
            return new r(entry, entry, fallback, numericId);
        }
        return null;
    }

    protected r(String id, String baseName, String fallback, int numericId) {
        super(id);
        this.a = numericId;
        if (baseName != null && !baseName.equalsIgnoreCase("root")) {
            int atx = baseName.indexOf('@');
            if (atx == 4 && baseName.regionMatches(true, 0, "root", 0, 4)) {
                this.c = baseName.substring(4);
                this.b = 0;
                this.d = null;
            } else {
                this.c = baseName;
                this.b = atx;
                if (fallback == null || this.c.equals(fallback)) {
                    this.d = "";
                } else {
                    this.d = fallback;
                }
            }
        } else {
            this.c = "";
            this.d = null;
        }
        this.e = this.b == -1 ? this.c : this.c.substring(0, this.b);
    }

    public String a() {
        return this.a == -1 ? null : Integer.toString(b());
    }
    public int b() {
        return this.a;
    }

    @Override
    public String c() {
        return c;
    }

    @Override
    public String d() {
        return e;
    }

    @Override
    public String e() {
        String basePath = d();
        if (basePath != null) {
            StringBuilder filePath = new StringBuilder();
            if (a != -1) {
                filePath.append(a());
            }
            filePath.append('/');
            filePath.append(basePath);
            if (b != -1) {
                filePath.append(c.substring(b, c.length()));
            }
            basePath = filePath.toString();
        }
        return basePath;
    }

    public ResourcePath f() {
        if (b == -1) {
            return new ResourcePath(e);
        }
        return new ResourcePath(e + c.substring(b));
    }

    @Override
    public boolean g() {
        boolean result = true;
        int last = e.lastIndexOf('_');
        if (last != -1) {
            // drop the last part together with any underscores before it
            while (--last >= 0 && e.charAt(last) == '_') {
            }
            e = e.substring(0, last + 1);
        } else if (d != null) {
            e = d;
            if (d.length() == 0) {
                d = null;
            } else {
                d = "";
            }
        } else {
            e = null;
            return false;
        }
        return result;
    }
}
