package com.fendator.medplat_patient_portal.service;

/**
 * Generates, delivers and verifies one-time passwords for patient portal users.
 */
public interface PatientLoginOtpService {

    /**
     * Generates, stores and emails a fresh OTP to the patient. Does nothing while an unverified, unexpired OTP is
     * still within the resend cooldown. The email is skipped when no address is given.
     *
     * @param patientUserId the patient user id
     * @param email         the patient's registered email address
     */
    void generateAndSend(Integer patientUserId, String email);

    /**
     * Validates a submitted OTP.
     *
     * @param patientUserId the patient user id
     * @param otp           the OTP entered by the patient
     * @return true if the OTP is correct, unexpired and within the attempt limit
     */
    boolean verify(Integer patientUserId, String otp);

    /**
     * Returns true if the patient has a non-expired OTP that has already been verified. Used to guard password reset
     * once email OTP verification completes.
     *
     * @param patientUserId the patient user id
     * @return true if a verified, non-expired OTP exists
     */
    boolean isVerified(Integer patientUserId);

    /**
     * Removes the patient's OTP row.
     *
     * @param patientUserId the patient user id
     */
    void invalidate(Integer patientUserId);
}
