package org.m4m.android.graphics;

/**
 * Stand-in for Intel Media for Mobile's GL helper (no GL here).
 */
public class EglUtil {
    private static final EglUtil INSTANCE = new EglUtil();

    public static EglUtil getInstance() {
        return INSTANCE;
    }
}
