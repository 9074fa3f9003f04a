/*
 * Holds the patient portal client id and checks a given id against it; a null id never matches.
 */
package com.fendator.medplat_core.common.util;

public class ConstantUtil {

    public static final String PATIENT_PORTAL_CLIENT_ID = "patient-portal";

    public static boolean isPatientPortalClient(String clientId) {
        return PATIENT_PORTAL_CLIENT_ID.equals(clientId);
    }
}
