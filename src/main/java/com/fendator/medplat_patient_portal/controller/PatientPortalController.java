/*
 * Serves the signed-in patient's profile and password change, plus a three-step forgot-password
 * flow. The flow must run in order within one session: generate-otp emails a code, verify-otp
 * checks it and stores the patient id in the session under RESET_USER, and reset-password changes
 * the password only when the patient's OTP row is verified and unexpired and that session
 * attribute matches. The profile and password-change endpoints take the username from the injected
 * ImtechoSecurityUser, not from the request body.
 */
package com.fendator.medplat_patient_portal.controller;

import com.fendator.medplat_core.common.dto.UserPasswordDto;
import com.fendator.medplat_core.common.util.LoginAESEncryptionKeyManager;
import com.fendator.medplat_core.common.util.LoginAESEncryptionUtil;
import com.fendator.medplat_core.config.security.ImtechoSecurityUser;
import com.fendator.medplat_patient_portal.dto.PatientPrincipalDto;
import com.fendator.medplat_patient_portal.model.PatientPortalUser;
import com.fendator.medplat_patient_portal.service.PatientLoginOtpService;
import com.fendator.medplat_patient_portal.service.PatientPortalUserService;
import com.fendator.medplat_shared.exception.ImtechoUserException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/patient-portal")
@Tag(name = "Patient Portal Auth Controller", description = "Patient portal login, password and OTP operations")
public class PatientPortalController {

    /**
     * Returned for every generate-otp request, whether or not the username exists or a code was
     * sent, so the response gives no sign of which usernames are registered.
     */
    private static final String OTP_SENT_MESSAGE = "If the username is registered, you will receive an OTP on the registered email shortly.";

    /**
     * Session attribute key that links a successful OTP verification to the later reset request in
     * the same session.
     */
    private static final String RESET_USER = "PATIENT_PORTAL_RESET_USER";

    @Autowired
    private ImtechoSecurityUser user;

    @Autowired
    private PatientPortalUserService patientPortalUserService;

    @Autowired
    private PatientLoginOtpService patientLoginOtpService;

    @Operation(summary = "getPrinciple", description = "Returns the logged-in patient profile")
    @GetMapping(value = "/principle")
    public PatientPrincipalDto getPrinciple() {
        PatientPortalUser patient = this.patientPortalUserService.retrieveByUserName(this.user.getUserName());
        // Raises 404 when the security user's username has no matching portal user row.
        if (patient == null) {
            throw new ImtechoUserException("User not found", 404);
        }
        PatientPrincipalDto dto = new PatientPrincipalDto();
        dto.setId(patient.getId());
        dto.setUsername(patient.getUserName());
        dto.setFullName(patient.getFullName());
        dto.setEmail(patient.getEmailId());
        dto.setState(patient.getState());
        dto.setFirstTimePasswordChanged(patient.getFirstTimePasswordChanged());
        return dto;
    }

    @Operation(summary = "changePassword", description = "First-time/self password change for the logged-in patient")
    @PutMapping(value = "/change-password")
    public void changePassword(@RequestBody UserPasswordDto userPasswordDto) {
        this.patientPortalUserService.changePassword(
            this.user.getUserName(),
            userPasswordDto.getOldPassword(),
            userPasswordDto.getNewPassword());
        // Runs only after changePassword returns normally; if the service throws, the exception
        // propagates and clearKeyAndIV is never called.
        LoginAESEncryptionKeyManager.clearKeyAndIV(LoginAESEncryptionUtil.getCurrentSession());
    }

    @Operation(summary = "forgotPasswordGenerateOtp", description = "Emails a password-reset OTP")
    @PostMapping(value = "/forgot-password/generate-otp")
    public String forgotPasswordGenerateOtp(@RequestBody UserPasswordDto userPasswordDto) {
        PatientPortalUser patient = this.patientPortalUserService.retrieveByUserName(userPasswordDto.getUsername());
        // A code is sent only to an existing, non-INACTIVE patient with an email. A repeat request
        // within the OTP service's 120 s cooldown sends nothing new, yet still gets the same
        // message.
        if (patient != null && !"INACTIVE".equals(patient.getState()) && patient.getEmailId() != null) {
            this.patientLoginOtpService.generateAndSend(patient.getId(), patient.getEmailId());
        }
        return OTP_SENT_MESSAGE;
    }

    @Operation(summary = "forgotPasswordVerifyOtp", description = "Verifies a password-reset OTP")
    @PostMapping(value = "/forgot-password/verify-otp")
    public void forgotPasswordVerifyOtp(@RequestBody UserPasswordDto userPasswordDto) {
        PatientPortalUser patient = this.patientPortalUserService.retrieveByUserName(userPasswordDto.getUsername());
        if (patient != null
            && this.patientLoginOtpService.verify(patient.getId(), userPasswordDto.getOtp())) {
            // reset-password later compares against this stored id. A verification done in a
            // different session does not set it here, so a reset from this session fails.
            LoginAESEncryptionUtil.getCurrentSession().setAttribute(RESET_USER, patient.getId());
            return;
        }
        // Unknown usernames and wrong codes raise the same error, so the caller cannot tell them
        // apart.
        throw new ImtechoUserException("Invalid or expired OTP", 1);
    }

    @Operation(summary = "forgotPasswordResetPassword", description = "Sets a new password after OTP verification")
    @PostMapping(value = "/forgot-password/reset-password")
    public void forgotPasswordResetPassword(@RequestBody UserPasswordDto userPasswordDto) {
        PatientPortalUser patient = this.patientPortalUserService.retrieveByUserName(userPasswordDto.getUsername());
        // All three checks must pass: the user exists, its OTP row is verified and not past
        // expiresOn (120 s after generation), and this session's RESET_USER equals the id.
        // Integer.equals returns false when the attribute is absent.
        if (patient != null && this.patientLoginOtpService.isVerified(patient.getId())
            && patient.getId().equals(LoginAESEncryptionUtil.getCurrentSession().getAttribute(RESET_USER))) {
            this.patientPortalUserService.resetPassword(userPasswordDto.getUsername(), userPasswordDto.getPassword());
            // Deleting the OTP row makes a repeated reset request fail isVerified, so the patient
            // must generate and verify a new code first.
            this.patientLoginOtpService.invalidate(patient.getId());
            LoginAESEncryptionKeyManager.clearKeyAndIV(LoginAESEncryptionUtil.getCurrentSession());
            return;
        }
        throw new ImtechoUserException("OTP not verified. Please verify the OTP again.", 1);
    }
}
