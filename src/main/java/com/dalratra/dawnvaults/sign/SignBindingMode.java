/*
 * The two things a bound sign can open: a selector, or one fixed vault number.
 */
package com.dalratra.dawnvaults.sign;

public enum SignBindingMode {
    SELECTOR,
    SPECIFIC_VAULT
}
