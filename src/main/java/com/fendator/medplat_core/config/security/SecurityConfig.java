/*
 * Configures Spring Security so that sign-in, patient registration, the forgot-password flow, the
 * API docs and the error page are open, while every other request needs an authenticated user.
 * Also supplies the BCrypt encoder used to hash and check passwords.
 */
package com.fendator.medplat_core.config.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;

@Configuration
public class SecurityConfig {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // An unauthenticated request to a protected path gets a bare 401 status rather than a
        // redirect to a login page.
        http.csrf().disable()
            .authorizeRequests()
            .antMatchers("/api/login/**", "/api/patient-portal/register", "/api/patient-portal/forgot-password/**",
                "/v3/api-docs/**", "/swagger-ui/**", "/error").permitAll()
            .anyRequest().authenticated()
            .and().exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));
        return http.build();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash, so two encodings of the same password differ and comparison must
        // go through matches().
        return new BCryptPasswordEncoder();
    }
}
