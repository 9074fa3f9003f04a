/*
 * Keeps one OTP row per patient. generateAndSend creates or overwrites the row and emails the
 * code; verify checks a submitted code and counts wrong tries; isVerified reports a verified,
 * unexpired row; invalidate deletes it. A row must be generated before verify can succeed, and
 * verified before isVerified returns true. Each method runs in a Spring transaction and reads the
 * clock itself.
 */
package com.fendator.medplat_patient_portal.service.impl;

import com.fendator.medplat_core.common.util.EmailUtil;
import com.fendator.medplat_patient_portal.model.PatientLoginOtp;
import com.fendator.medplat_patient_portal.repository.PatientLoginOtpRepository;
import com.fendator.medplat_patient_portal.service.PatientLoginOtpService;
import com.fendator.medplat_shared.common.util.ConstantUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PatientLoginOtpServiceImpl implements PatientLoginOtpService {

    private static final Logger log = LoggerFactory.getLogger(PatientLoginOtpServiceImpl.class);

    /** OTP validity window (120s). */
    private static final long OTP_VALIDITY_MS = 2L * 60L * 1000L;

    /**
     * Equal to the validity window, so a code generated at t blocks resends until t+120000 ms, the
     * same moment it expires.
     */
    private static final long RESEND_COOLDOWN_MS = OTP_VALIDITY_MS;

    private static final int MAX_ATTEMPTS = 3;

    private static final String OTP_SUBJECT = ConstantUtil.IMPLEMENTATION_TYPE + " Patient Portal login code";

    private static final String OTP_BODY = "<p>Your " + ConstantUtil.IMPLEMENTATION_TYPE
        + " patient portal login code is <b>#OTP#</b>. It is valid for 2 minutes. Do not share this code with anyone.</p>";

    @Autowired
    private PatientLoginOtpRepository patientLoginOtpRepository;

    @Autowired
    private EmailUtil emailUtil;

    /**
     * One SecureRandom instance supplies every six-digit code.
     */
    private final Random rand = new SecureRandom();

    @Override
    public void generateAndSend(Integer patientUserId, String email) {
        long now = System.currentTimeMillis();
        PatientLoginOtp otpEntity = this.patientLoginOtpRepository.findById(patientUserId).orElse(null);
        // Suppress resend on same active OTP.
        if (otpEntity != null
            && Boolean.FALSE.equals(otpEntity.getVerified())
            && otpEntity.getGeneratedOn() != null
            && now - otpEntity.getGeneratedOn().getTime() < RESEND_COOLDOWN_MS
            && otpEntity.getExpiresOn() != null
            && otpEntity.getExpiresOn().getTime() > now) {
            // Reached only for a row that is unverified (FALSE, not null), unexpired and generated
            // under 120 s ago. For example, a second request 60 s after the first stops here with
            // no new code and no email, while a verified row falls through and is replaced.
            return;
        }
        // nextInt(1000000) yields 0 to 999999 and %06d zero-pads it, so 4217 becomes "004217"; the
        // result is always six characters.
        String otp = String.format("%06d", this.rand.nextInt(1000000));

        // An existing row is overwritten, discarding its earlier code, attempt count and verified
        // flag.
        if (otpEntity == null) {
            otpEntity = new PatientLoginOtp();
            otpEntity.setPatientUserId(patientUserId);
        }
        otpEntity.setOtp(otp);
        otpEntity.setExpiresOn(new Date(now + OTP_VALIDITY_MS));
        otpEntity.setAttemptCount(0);
        otpEntity.setVerified(false);
        otpEntity.setGeneratedOn(new Date(now));
        this.patientLoginOtpRepository.save(otpEntity);

        log.info("Generated patient portal login OTP for userId {}", patientUserId);

        // The row is already saved at this point, so when no email is given the code still exists
        // and verify accepts it.
        if (email != null && !email.trim().isEmpty()) {
            this.emailUtil.sendEmail(new String[]{email}, OTP_SUBJECT, OTP_BODY.replace("#OTP#", otp));
        }
    }

    @Override
    public boolean verify(Integer patientUserId, String otp) {
        PatientLoginOtp otpEntity = this.patientLoginOtpRepository.findById(patientUserId).orElse(null);
        if (otpEntity == null || otp == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // An already verified code cannot be verified a second time.
        if (Boolean.TRUE.equals(otpEntity.getVerified())) {
            return false;
        }
        if (otpEntity.getExpiresOn() == null || otpEntity.getExpiresOn().getTime() < now) {
            return false;
        }
        // A null count counts as zero. Three wrong codes raise the count to 3, after which even
        // the correct code returns false until generateAndSend resets it.
        int attempts = otpEntity.getAttemptCount() != null ? otpEntity.getAttemptCount() : 0;
        if (attempts >= MAX_ATTEMPTS) {
            return false;
        }
        if (otp.equals(otpEntity.getOtp())) {
            otpEntity.setVerified(true);
            this.patientLoginOtpRepository.save(otpEntity);
            return true;
        }
        otpEntity.setAttemptCount(attempts + 1);
        this.patientLoginOtpRepository.save(otpEntity);
        return false;
    }

    @Override
    public boolean isVerified(Integer patientUserId) {
        PatientLoginOtp otpEntity = this.patientLoginOtpRepository.findById(patientUserId).orElse(null);
        // Expiry is inclusive, as in verify, so a row whose expiresOn equals the current
        // millisecond still counts.
        return otpEntity != null
            && Boolean.TRUE.equals(otpEntity.getVerified())
            && otpEntity.getExpiresOn() != null
            && otpEntity.getExpiresOn().getTime() >= System.currentTimeMillis();
    }

    @Override
    public void invalidate(Integer patientUserId) {
        this.patientLoginOtpRepository.deleteById(patientUserId);
    }
}
