/*
 * Holds permission name strings as constants in a nested `permission` class, so code can refer to
 * them by field instead of repeating the literals.
 */
package com.obririx.cloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.smc.cloud.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.smc.cloud.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.smc.cloud.permission.MIPUSH_RECEIVE";
    }
}
