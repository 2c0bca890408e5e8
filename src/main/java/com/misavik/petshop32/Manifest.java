package com.misavik.petshop32;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.misavik.petshop32.permission.C2D_MESSAGE"; 
    }
}
