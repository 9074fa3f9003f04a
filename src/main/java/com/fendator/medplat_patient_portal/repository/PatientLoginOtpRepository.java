/*
 * Spring Data JPA repository for OTP rows keyed by patient user id, used through findById, save
 * and deleteById.
 */
package com.fendator.medplat_patient_portal.repository;

import com.fendator.medplat_patient_portal.model.PatientLoginOtp;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PatientLoginOtpRepository extends JpaRepository<PatientLoginOtp, Integer> {
}
