/*
 * JPA entity mapped to the patient_portal_user table, holding a patient's credentials, contact
 * details and the state that sign-in relies on. The shown code uses the states ACTIVE, LOCKED and
 * INACTIVE, with noOfAttempts and lockedOn driving a timed lockout. Services read and change these
 * fields and save the entity back through the repository.
 */
package com.fendator.medplat_patient_portal.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A patient who signs in to the patient portal.
 */
@Entity
@Table(name = "patient_portal_user")
public class PatientPortalUser implements Serializable {

    /**
     * Filled by the database identity column on insert, so it is null until the first save.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /**
     * Unique at schema level; registration also checks for an existing name first so it can answer
     * 409.
     */
    @Column(name = "user_name", nullable = false, unique = true)
    private String userName;

    /**
     * Holds a BCrypt hash written through PasswordEncoder.encode, so it is checked with matches()
     * rather than compared as text.
     */
    @Column(name = "password", nullable = false)
    private String password;

    @Column(name = "full_name", nullable = false)
    private String fullName;

    @Column(name = "email_id")
    private String emailId;

    @Column(name = "contact_number")
    private String contactNumber;

    /**
     * LOCKED together with a lockedOn time blocks sign-in for the configured lockout minutes;
     * INACTIVE is refused like an unknown user.
     */
    @Column(name = "state", nullable = false)
    private String state;

    /**
     * Set to true at registration and again after a password change.
     */
    @Column(name = "first_time_password_changed")
    private Boolean firstTimePasswordChanged;

    /**
     * When true, sign-in also requires a code mailed to emailId after the password is accepted.
     */
    @Column(name = "two_factor_email_enabled")
    private Boolean twoFactorEmailEnabled;

    /**
     * Consecutive failed sign-ins. It is reset to 0 on success or unlock, and reaching 3 locks the
     * account.
     */
    @Column(name = "no_of_attempts")
    private Integer noOfAttempts;

    /**
     * Time the lock was applied. The lock lasts until this time plus the lockout minutes, and null
     * means no lock is in force.
     */
    @Column(name = "locked_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lockedOn;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactNumber() {
        return contactNumber;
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

    public Boolean getFirstTimePasswordChanged() {
        return firstTimePasswordChanged;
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

    public Integer getNoOfAttempts() {
        return noOfAttempts;
    }

    public void setNoOfAttempts(Integer noOfAttempts) {
        this.noOfAttempts = noOfAttempts;
    }

    public Date getLockedOn() {
        return lockedOn;
    }

    public void setLockedOn(Date lockedOn) {
        this.lockedOn = lockedOn;
    }
}
