package com.renlelio.SecureCredential.http.base;

/**
 * Base of the response DTOs.
 */
public class ResBaseDto {
}
