/*
 * Contract that turns a registration DTO into a response; the registration controller wraps the
 * result in HTTP 201.
 */
package com.fendator.medplat_patient_portal.service;

import com.fendator.medplat_patient_portal.dto.PatientRegistrationDto;
import com.fendator.medplat_patient_portal.dto.PatientRegistrationResponseDto;

/**
 * Self-registration of a patient portal user.
 */
public interface PatientRegistrationService {

    PatientRegistrationResponseDto register(PatientRegistrationDto dto);
}
