/*
 * Turns a stored, encoded string back into its plain value.
 */
package com.elterel.application;

public interface Cipher {
    public String decode(String encoded);
}
