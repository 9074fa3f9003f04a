/*
 * Carries the fields of a sign-in or password request as read-only values. The login endpoint
 * reads the username, the encrypted Base64 password and the optional one-time code.
 */
package com.fendator.medplat_core.common.dto;

public class UserPasswordDto {

    private String username;

    private String oldPassword;

    private String newPassword;

    private String password;

    private String otp;

    public String getUsername() {
        return username;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getOtp() {
        return otp;
    }
}
