/*
 * Boots the Spring application, so that component scanning and auto-configuration pick up the
 * classes under this package.
 */
package com.fendator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MedplatApplication {

    public static void main(String[] args) {
        SpringApplication.run(MedplatApplication.class, args);
    }
}
