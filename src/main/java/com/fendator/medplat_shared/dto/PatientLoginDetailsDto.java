/*
 * Carries what sign-in needs to know about a patient from the auth interface to the login
 * controller: id, stored password hash, email, account state and the two-factor flag. Full name,
 * user name, contact number and the first-password-change flag can be set but have no getter, so
 * they cannot be read back through this class.
 */
package com.fendator.medplat_shared.dto;

public class PatientLoginDetailsDto {

    private Integer id;

    private String fullName;

    private String userName;

    /**
     * The stored hash that the controller checks with PasswordEncoder.matches.
     */
    private String password;

    private String emailId;

    private String contactNumber;

    private String state;

    private Boolean firstTimePasswordChanged;

    /**
     * Only Boolean.TRUE turns on the OTP step; null counts as off.
     */
    private Boolean twoFactorEmailEnabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFirstTimePasswordChanged(Boolean firstTimePasswordChanged) {
        this.firstTimePasswordChanged = firstTimePasswordChanged;
    }

    public Boolean getTwoFactorEmailEnabled() {
        return twoFactorEmailEnabled;
    }

    public void setTwoFactorEmailEnabled(Boolean twoFactorEmailEnabled) {
        this.twoFactorEmailEnabled = twoFactorEmailEnabled;
    }
}
