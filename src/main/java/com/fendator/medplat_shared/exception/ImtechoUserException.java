/*
 * A ResponseStatusException built from a message and a numeric status. A code that is not a known
 * HTTP status, such as 999, falls back to 400 Bad Request.
 */
package com.fendator.medplat_shared.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class ImtechoUserException extends ResponseStatusException {

    public ImtechoUserException(String message, int code) {
        super(HttpStatus.resolve(code) != null ? HttpStatus.resolve(code) : HttpStatus.BAD_REQUEST, message);
    }
}
