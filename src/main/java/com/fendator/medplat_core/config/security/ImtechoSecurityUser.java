/*
 * Returns the name of the principal authenticated for the current request, read from Spring
 * Security's thread-bound context.
 */
package com.fendator.medplat_core.config.security;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ImtechoSecurityUser {

    public String getUserName() {
        return SecurityContextHolder.getContext().getAuthentication().getName();
    }
}
