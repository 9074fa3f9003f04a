/*
 * Plain mutable holder for the signed-in patient's profile: id, username, display name, email,
 * account state and whether the first password change has happened. Unlike the stored patient
 * record, it carries no password or attempt counter.
 */
package com.fendator.medplat_patient_portal.dto;

public class PatientPrincipalDto {

    private Integer id;

    private String username;

    private String fullName;

    private String email;

    private String state;

    /**
     * A Boolean, so null means unknown rather than false.
     */
    private Boolean firstTimePasswordChanged;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Boolean getFirstTimePasswordChanged() {
        return firstTimePasswordChanged;
    }

    public void setFirstTimePasswordChanged(Boolean firstTimePasswordChanged) {
        this.firstTimePasswordChanged = firstTimePasswordChanged;
    }
}
