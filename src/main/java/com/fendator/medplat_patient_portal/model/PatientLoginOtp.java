/*
 * JPA entity for the patient_login_otp table. Its primary key is the patient user id, so each
 * patient has at most one OTP; the OTP service overwrites this row for each new code and deletes
 * it on invalidate.
 */
package com.fendator.medplat_patient_portal.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One-time password issued to a patient portal user, keyed on the patient user id.
 */
@Entity
@Table(name = "patient_login_otp")
public class PatientLoginOtp implements Serializable {

    @Id
    @Column(name = "patient_user_id")
    private Integer patientUserId;

    @Column(name = "otp", nullable = false, length = 6)
    private String otp;

    /**
     * Set 120 s after generatedOn; verify rejects the code once the current time is past this
     * instant.
     */
    @Column(name = "expires_on", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiresOn;

    /**
     * Wrong submissions since the last generation; verify stops checking codes once this reaches
     * 3.
     */
    @Column(name = "attempt_count", nullable = false)
    private Integer attemptCount;

    /**
     * Set true by a correct verify. A true value blocks a second verification and lets
     * generateAndSend replace the row at once, without cooldown.
     */
    @Column(name = "is_verified", nullable = false)
    private Boolean verified;

    /**
     * Start of the resend cooldown checked by generateAndSend.
     */
    @Column(name = "generated_on", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date generatedOn;

    public Integer getPatientUserId() {
        return patientUserId;
    }

    public void setPatientUserId(Integer patientUserId) {
        this.patientUserId = patientUserId;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(Date expiresOn) {
        this.expiresOn = expiresOn;
    }

    public Integer getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(Integer attemptCount) {
        this.attemptCount = attemptCount;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Date getGeneratedOn() {
        return generatedOn;
    }

    public void setGeneratedOn(Date generatedOn) {
        this.generatedOn = generatedOn;
    }
}
