/*
 * Declares an empty class, WalkSummary, with no fields or methods.
 */
package com.elvatix.otp;

public class WalkSummary {

}
