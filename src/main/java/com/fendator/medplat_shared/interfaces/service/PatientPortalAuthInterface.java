/*
 * Declares the account operations the login controller depends on. They are keyed by user name for
 * lookup, lock checks and attempt counting, and by patient id for one-time codes and unlocking.
 */
package com.fendator.medplat_shared.interfaces.service;

import com.fendator.medplat_shared.dto.PatientLoginDetailsDto;

public interface PatientPortalAuthInterface {

    boolean isPatientPortalClient(String clientId);

    PatientLoginDetailsDto loadForLogin(String username);

    boolean isAccountLocked(String username);

    void updateAttempts(String username, boolean isValid);

    int remainingAttempts(String username);

    int lockoutMinutes();

    void sendLoginOtp(Integer patientId, String email);

    boolean verifyLoginOtp(Integer patientId, String otp);

    void unlockAccount(Integer patientId);
}
