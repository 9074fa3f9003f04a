/*
 * Spring Data JPA repository for portal users; both finders are derived from their names and
 * return an empty Optional when nothing matches.
 */
package com.fendator.medplat_patient_portal.repository;

import com.fendator.medplat_patient_portal.model.PatientPortalUser;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PatientPortalUserRepository extends JpaRepository<PatientPortalUser, Integer> {

    Optional<PatientPortalUser> findByUserName(String userName);

    Optional<PatientPortalUser> findByUserNameAndState(String userName, String state);
}
