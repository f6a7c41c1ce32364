/*
 * Filters the file names reported through a(String) and adds the accepted locale names to the list
 * it shares with its owner.
 */
package com.ibm.icu.impl;

import java.util.List;

import unnamed.ResourcePath;

// collects locale names from the names of .res files
class z implements es {
    final y b;
    final List a;

    z(y owner, List names) {
        this.b = owner;
        this.a = names;
    }

    @Override
    public void a(String name) {
        if (name.endsWith(".res")) {
            String baseName = name.substring(0, name.length()-4);
            // For example, "en_US.res" and "fr.res" add "en_US" and "fr", and "root.res" adds the
            // text of ResourcePath.ROOT. A four-letter name without '_' is skipped.
            if (baseName.contains("_") && !baseName.equals("res_index")) {
                a.add(baseName);
            } else if (baseName.length() == 2 || baseName.length() == 3) {
                a.add(baseName);
            } else if (baseName.equalsIgnoreCase("root")) {
                a.add(ResourcePath.ROOT.toString());
            }
        }
    }
}
