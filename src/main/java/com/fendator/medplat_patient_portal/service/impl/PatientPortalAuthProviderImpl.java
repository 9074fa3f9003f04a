/*
 * Adapts PatientPortalUserService and PatientLoginOtpService to the shared
 * PatientPortalAuthInterface, so callers of that interface can look up patients, track failed
 * logins and lockout, and send and check emailed login codes. Most methods delegate directly.
 * loadForLogin copies the user into a PatientLoginDetailsDto, and verifyLoginOtp deletes the OTP
 * row after a successful check.
 */
package com.fendator.medplat_patient_portal.service.impl;

import com.fendator.medplat_core.common.util.ConstantUtil;
import com.fendator.medplat_patient_portal.model.PatientPortalUser;
import com.fendator.medplat_patient_portal.service.PatientLoginOtpService;
import com.fendator.medplat_patient_portal.service.PatientPortalUserService;
import com.fendator.medplat_shared.dto.PatientLoginDetailsDto;
import com.fendator.medplat_shared.interfaces.service.PatientPortalAuthInterface;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Exposes patient portal login details and account operations through the shared {@link PatientPortalAuthInterface}.
 */
@Service
public class PatientPortalAuthProviderImpl implements PatientPortalAuthInterface {

    @Autowired
    private PatientPortalUserService patientPortalUserService;

    @Autowired
    private PatientLoginOtpService patientLoginOtpService;

    @Override
    public boolean isPatientPortalClient(String clientId) {
        // Decided by the core ConstantUtil from the client id alone, with no user lookup.
        return ConstantUtil.isPatientPortalClient(clientId);
    }

    @Override
    public PatientLoginDetailsDto loadForLogin(String username) {
        PatientPortalUser user = this.patientPortalUserService.retrieveByUserName(username);
        if (user == null) {
            // Returns null for an unknown username rather than throwing, so callers must check for
            // null.
            return null;
        }
        PatientLoginDetailsDto dto = new PatientLoginDetailsDto();
        dto.setId(user.getId());
        dto.setFullName(user.getFullName());
        dto.setUserName(user.getUserName());
        dto.setPassword(user.getPassword());
        dto.setEmailId(user.getEmailId());
        dto.setContactNumber(user.getContactNumber());
        dto.setState(user.getState());
        dto.setFirstTimePasswordChanged(user.getFirstTimePasswordChanged());
        dto.setTwoFactorEmailEnabled(user.getTwoFactorEmailEnabled());
        return dto;
    }

    @Override
    public boolean isAccountLocked(String username) {
        // The lookup result is passed on even when it is null, so how an unknown username is
        // handled rests on isAccountLocked.
        return this.patientPortalUserService.isAccountLocked(this.patientPortalUserService.retrieveByUserName(username));
    }

    @Override
    public void updateAttempts(String username, boolean isValid) {
        this.patientPortalUserService.updateNoOfAttempts(username, isValid);
    }

    @Override
    public int remainingAttempts(String username) {
        return this.patientPortalUserService.getRemainingAttempts(username);
    }

    @Override
    public int lockoutMinutes() {
        return this.patientPortalUserService.getLockoutMinutes();
    }

    @Override
    public void sendLoginOtp(Integer patientId, String email) {
        // Uses the same per-patient OTP row as forgot-password, so sending a login code replaces
        // any pending reset code and its verified flag.
        this.patientLoginOtpService.generateAndSend(patientId, email);
    }

    @Override
    public boolean verifyLoginOtp(Integer patientId, String otp) {
        boolean verified = this.patientLoginOtpService.verify(patientId, otp);
        if (verified) {
            // Deleting the row after success makes the code single-use and leaves isVerified false
            // for this patient afterwards.
            this.patientLoginOtpService.invalidate(patientId);
        }
        return verified;
    }

    @Override
    public void unlockAccount(Integer patientId) {
        this.patientPortalUserService.unlockAccount(patientId);
    }
}
