/*
 * Unchecked exception with no message or cause of its own, so callers need not declare it.
 */
package com.neusoft.airmacau.exceptions;

public class JsonDecodeException extends RuntimeException {
}
