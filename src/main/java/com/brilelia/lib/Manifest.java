/*
 * Holds one custom permission name as a string constant for code that checks or requests it.
 */
package com.brilelia.lib;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lorbefen.mall.permission.JPUSH_MESSAGE";
    }
}
