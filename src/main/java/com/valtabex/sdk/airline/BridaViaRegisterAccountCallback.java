/*
 * Receives the status and account email from an account registration.
 */
package com.valtabex.sdk.airline;

public interface BridaViaRegisterAccountCallback {
  void accountRegistrationResult(BridaViaServiceStatus status, String accountEmail);
}
