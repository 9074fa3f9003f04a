/*
 * Carries a registration request. Its bean validation rules reject a blank user name, password or
 * full name and a malformed email address when the binding is validated.
 */
package com.fendator.medplat_patient_portal.dto;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

public class PatientRegistrationDto {

    @NotBlank
    private String userName;

    @NotBlank
    private String password;

    @NotBlank
    private String fullName;

    @Email
    private String emailId;

    private String contactNumber;

    /**
     * Null is treated as false when the account is created.
     */
    private Boolean twoFactorEmailEnabled;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public Boolean getTwoFactorEmailEnabled() {
        return twoFactorEmailEnabled;
    }
}
