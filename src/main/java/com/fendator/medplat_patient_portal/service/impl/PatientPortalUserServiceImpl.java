/*
 * Implements the patient account rules on top of the repository: lookup by user name, a timed
 * lockout after three consecutive failed sign-ins, and password change, reset and unlock. Every
 * method runs in one transaction that loads the entity, changes it and saves it back. The lockout
 * length comes from the medplat.patient-portal.lockout-minutes property.
 */
package com.fendator.medplat_patient_portal.service.impl;

import com.fendator.medplat_patient_portal.model.PatientPortalUser;
import com.fendator.medplat_patient_portal.repository.PatientPortalUserRepository;
import com.fendator.medplat_patient_portal.service.PatientPortalUserService;
import com.fendator.medplat_shared.exception.ImtechoUserException;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PatientPortalUserServiceImpl implements PatientPortalUserService {

    private static final int MAX_ATTEMPTS = 3;

    @Autowired
    private PatientPortalUserRepository patientPortalUserRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Value("${medplat.patient-portal.lockout-minutes}")
    private int lockoutMinutes;

    @Override
    public PatientPortalUser retrieveByUserName(String userName) {
        // Returns null rather than throwing for an unknown name. The other methods here
        // dereference the result directly, so they expect a name that exists.
        return this.patientPortalUserRepository.findByUserName(userName).orElse(null);
    }

    @Override
    public boolean isAccountLocked(PatientPortalUser patient) {
        // Locked only while the state is LOCKED and now is before lockedOn plus the lockout; the
        // 60000L keeps the sum in long arithmetic. With 15 minutes, a lock set at 10:00 lapses at
        // 10:15, after which this returns false even though the state still reads LOCKED.
        return patient != null
            && "LOCKED".equals(patient.getState())
            && patient.getLockedOn() != null
            && patient.getLockedOn().getTime() + this.lockoutMinutes * 60000L > System.currentTimeMillis();
    }

    @Override
    public void updateNoOfAttempts(String userName, boolean isValid) {
        PatientPortalUser patient = this.retrieveByUserName(userName);
        if (isValid) {
            patient.setNoOfAttempts(0);
        } else {
            // With the counter at 2 this makes it 3, which meets MAX_ATTEMPTS and locks the
            // account with the current time. A counter left at 3 after a lapsed lock becomes 4 and
            // locks again immediately.
            patient.setNoOfAttempts(patient.getNoOfAttempts() + 1);
            if (patient.getNoOfAttempts() >= MAX_ATTEMPTS) {
                patient.setState("LOCKED");
                patient.setLockedOn(new Date());
            }
        }
        this.patientPortalUserRepository.save(patient);
    }

    @Override
    public int getRemainingAttempts(String userName) {
        // Clamped at 0, so a count past the limit, such as 4 after a lapsed lock, does not turn
        // negative.
        return Math.max(0, MAX_ATTEMPTS - this.retrieveByUserName(userName).getNoOfAttempts());
    }

    @Override
    public int getLockoutMinutes() {
        return this.lockoutMinutes;
    }

    @Override
    public void changePassword(String userName, String oldPassword, String newPassword) {
        PatientPortalUser patient = this.retrieveByUserName(userName);
        // The old password must match the stored hash; otherwise a 400 is thrown and nothing is
        // saved.
        if (!this.passwordEncoder.matches(oldPassword, patient.getPassword())) {
            throw new ImtechoUserException("Old password is incorrect", 400);
        }
        patient.setPassword(this.passwordEncoder.encode(newPassword));
        patient.setFirstTimePasswordChanged(true);
        this.patientPortalUserRepository.save(patient);
    }

    @Override
    public void resetPassword(String userName, String newPassword) {
        PatientPortalUser patient = this.retrieveByUserName(userName);
        // There is no old-password check here, and the state and attempt counter are left as they
        // are, so the caller must have verified the user beforehand.
        patient.setPassword(this.passwordEncoder.encode(newPassword));
        this.patientPortalUserRepository.save(patient);
    }

    @Override
    public void unlockAccount(Integer patientId) {
        // getReferenceById returns a lazy proxy, so an unknown id fails only when the proxy is
        // first touched, inside this transaction.
        PatientPortalUser patient = this.patientPortalUserRepository.getReferenceById(patientId);
        patient.setState("ACTIVE");
        // State, counter and lock time are cleared together, so the next failure counts from 1.
        patient.setNoOfAttempts(0);
        patient.setLockedOn(null);
        this.patientPortalUserRepository.save(patient);
    }
}
