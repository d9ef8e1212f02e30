package com.zalredex.android.subapp.rpg;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * The value is this app's package name followed by .permission.C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="com.zalredex.android.subapp.rpg.permission.C2D_MESSAGE";
    }
}
