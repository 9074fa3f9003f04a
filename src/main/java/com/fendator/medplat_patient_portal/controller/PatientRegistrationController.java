/*
 * Accepts a patient self-registration request, validates the body and returns whatever
 * PatientRegistrationService builds, with HTTP 201 Created.
 */
package com.fendator.medplat_patient_portal.controller;

import com.fendator.medplat_patient_portal.dto.PatientRegistrationDto;
import com.fendator.medplat_patient_portal.dto.PatientRegistrationResponseDto;
import com.fendator.medplat_patient_portal.service.PatientRegistrationService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Self-registration endpoint for the patient portal.
 */
@RestController
@RequestMapping(value = "/api/patient-portal")
public class PatientRegistrationController {

    @Autowired
    private PatientRegistrationService patientRegistrationService;

    @PostMapping(value = "/register")
    public ResponseEntity<PatientRegistrationResponseDto> register(@Valid @RequestBody PatientRegistrationDto dto) {
        // @Valid makes Spring check the DTO's constraints before this body runs; a violation
        // raises an exception and the service is never called.
        return new ResponseEntity<>(this.patientRegistrationService.register(dto), HttpStatus.CREATED);
    }
}
