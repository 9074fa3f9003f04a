/*
 * Returns the generated id and the user name of a newly registered patient, leaving the password
 * hash and other account fields out of the response.
 */
package com.fendator.medplat_patient_portal.dto;

public class PatientRegistrationResponseDto {

    private Integer id;

    private String userName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
