package com.fendator.medplat_patient_portal.service;

import com.fendator.medplat_patient_portal.model.PatientPortalUser;

/**
 * Patient portal user lookup, login lockout and password management.
 */
public interface PatientPortalUserService {

    /**
     * The controllers and the auth provider treat a null return as an unknown username.
     */
    PatientPortalUser retrieveByUserName(String userName);

    boolean isAccountLocked(PatientPortalUser patient);

    /** Records a login attempt for the given user. */
    void updateNoOfAttempts(String userName, boolean isValid);

    int getRemainingAttempts(String userName);

    /** The configured lockout duration, in minutes. */
    int getLockoutMinutes();

    /** First-time / self password change after verifying the old one. */
    void changePassword(String userName, String oldPassword, String newPassword);

    /** Forgot-password reset after the patient has verified an emailed OTP. */
    void resetPassword(String userName, String newPassword);

    /**
     * Takes the user id rather than the username.
     */
    void unlockAccount(Integer patientId);
}
