/*
 * Creates a patient portal account from a registration request. It refuses a taken user name with
 * 409, stores the BCrypt hash of the password, starts the account ACTIVE with no failed attempts,
 * and returns only the new id and user name.
 */
package com.fendator.medplat_patient_portal.service.impl;

import com.fendator.medplat_patient_portal.dto.PatientRegistrationDto;
import com.fendator.medplat_patient_portal.dto.PatientRegistrationResponseDto;
import com.fendator.medplat_patient_portal.model.PatientPortalUser;
import com.fendator.medplat_patient_portal.repository.PatientPortalUserRepository;
import com.fendator.medplat_patient_portal.service.PatientRegistrationService;
import com.fendator.medplat_shared.exception.ImtechoUserException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PatientRegistrationServiceImpl implements PatientRegistrationService {

    @Autowired
    private PatientPortalUserRepository patientPortalUserRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public PatientRegistrationResponseDto register(PatientRegistrationDto dto) {
        // This check gives a clear 409 before any insert. Two concurrent registrations of the same
        // name would still meet the unique column, and the second would fail on save instead.
        if (this.patientPortalUserRepository.findByUserName(dto.getUserName()).isPresent()) {
            throw new ImtechoUserException("User name is already taken", 409);
        }
        PatientPortalUser patient = new PatientPortalUser();
        patient.setUserName(dto.getUserName());
        patient.setPassword(this.passwordEncoder.encode(dto.getPassword()));
        patient.setFullName(dto.getFullName());
        patient.setEmailId(dto.getEmailId());
        patient.setContactNumber(dto.getContactNumber());
        patient.setState("ACTIVE");
        // A newly registered patient starts out as having already set a password.
        patient.setFirstTimePasswordChanged(true);
        // Boolean.TRUE.equals maps a missing flag to false instead of storing null.
        patient.setTwoFactorEmailEnabled(Boolean.TRUE.equals(dto.getTwoFactorEmailEnabled()));
        // Starting at 0 matters because the failed-attempt logic adds 1 to this value.
        patient.setNoOfAttempts(0);
        // save returns the managed entity, whose id the database has filled in.
        patient = this.patientPortalUserRepository.save(patient);
        PatientRegistrationResponseDto response = new PatientRegistrationResponseDto();
        response.setId(patient.getId());
        response.setUserName(patient.getUserName());
        return response;
    }
}
