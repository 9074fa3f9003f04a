/*
 * Exposes the patient portal sign-in. A client first fetches a per-session AES key, then posts the
 * username, the password encrypted with that key and, when two-factor email is on, a mailed
 * one-time code. Checks run in a fixed order: client id, account existence and state, lockout, key
 * presence, password, then OTP. Each failure ends the request with an HTTP error through
 * ImtechoUserException. On success the user is placed in the security context and the session's
 * key is discarded, so any later sign-in needs a fresh key.
 */
package com.fendator.medplat_core.controller;

import com.fendator.medplat_core.common.dto.UserPasswordDto;
import com.fendator.medplat_core.common.util.LoginAESEncryptionKeyManager;
import com.fendator.medplat_core.common.util.LoginAESEncryptionUtil;
import com.fendator.medplat_shared.dto.PatientLoginDetailsDto;
import com.fendator.medplat_shared.exception.ImtechoUserException;
import com.fendator.medplat_shared.interfaces.service.PatientPortalAuthInterface;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/login")
public class LoginController {

    /**
     * Used for both an unknown user and a wrong password, so the base text of the reply is the
     * same in both cases.
     */
    private static final String INVALID_LOGIN_MESSAGE = "Invalid username or password";

    @Autowired
    private PatientPortalAuthInterface patientPortalAuthInterface;

    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Must be called in the same session before login; calling it again replaces the previous key.
     */
    @GetMapping(value = "/key")
    public Map<String, String> getKey() {
        return LoginAESEncryptionKeyManager.generateKeyAndIV(LoginAESEncryptionUtil.getCurrentSession());
    }

    @PostMapping
    public ResponseEntity<String> login(@RequestParam(value = "client_id") String clientId,
        @RequestBody UserPasswordDto userPasswordDto) throws GeneralSecurityException {
        if (!this.patientPortalAuthInterface.isPatientPortalClient(clientId)) {
            throw new ImtechoUserException("Unknown client", 401);
        }
        String username = userPasswordDto.getUsername();
        PatientLoginDetailsDto patient = this.patientPortalAuthInterface.loadForLogin(username);
        // Inactive accounts get the same message as unknown ones, while LOCKED accounts go on to
        // the lockout check.
        if (patient == null || "INACTIVE".equals(patient.getState())) {
            throw new ImtechoUserException(INVALID_LOGIN_MESSAGE, 401);
        }
        // Checked before the password, so a locked account answers 423 even when the password is
        // correct, until the lockout period lapses.
        if (this.patientPortalAuthInterface.isAccountLocked(username)) {
            throw new ImtechoUserException("Account is locked for "
                + this.patientPortalAuthInterface.lockoutMinutes() + " minutes", 423);
        }
        HttpSession session = LoginAESEncryptionUtil.getCurrentSession();
        String password = LoginAESEncryptionUtil.decrypt(userPasswordDto.getPassword(), session);
        // Null means the session holds no key, for example because none was fetched or an earlier
        // success cleared it.
        if (password == null) {
            throw new ImtechoUserException("No sign-in key in this session, request a new key", 401);
        }
        if (!this.passwordEncoder.matches(password, patient.getPassword())) {
            // The counter is bumped before the message is built, so the remaining count already
            // includes this attempt: one miss out of three reads 2.
            this.patientPortalAuthInterface.updateAttempts(username, false);
            throw new ImtechoUserException(INVALID_LOGIN_MESSAGE + ", remaining attempts: "
                + this.patientPortalAuthInterface.remainingAttempts(username), 401);
        }
        // A correct password resets the counter even if the OTP step below is still pending or
        // then fails.
        this.patientPortalAuthInterface.updateAttempts(username, true);
        if (Boolean.TRUE.equals(patient.getTwoFactorEmailEnabled())) {
            // Without a code the request stops with 202 after mailing one, and the key stays in
            // the session. The client then resends its credentials together with the code, so the
            // password is checked again.
            if (userPasswordDto.getOtp() == null) {
                this.patientPortalAuthInterface.sendLoginOtp(patient.getId(), patient.getEmailId());
                return new ResponseEntity<>("OTP sent to the registered email", HttpStatus.ACCEPTED);
            }
            if (!this.patientPortalAuthInterface.verifyLoginOtp(patient.getId(), userPasswordDto.getOtp())) {
                throw new ImtechoUserException("Invalid or expired OTP", 401);
            }
        }
        // Reaching this point in state LOCKED means the lockout check above let the request
        // through, so a successful sign-in restores the account.
        if ("LOCKED".equals(patient.getState())) {
            this.patientPortalAuthInterface.unlockAccount(patient.getId());
        }
        // The token carries no password and no authorities, only the username.
        SecurityContextHolder.getContext().setAuthentication(
            new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList()));
        LoginAESEncryptionKeyManager.clearKeyAndIV(session);
        return ResponseEntity.ok("Signed in");
    }
}
