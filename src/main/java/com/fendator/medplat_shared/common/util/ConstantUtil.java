/*
 * Holds a single shared constant naming the implementation type.
 */
package com.fendator.medplat_shared.common.util;

public class ConstantUtil {

    public static final String IMPLEMENTATION_TYPE = "MEDplat";
}
