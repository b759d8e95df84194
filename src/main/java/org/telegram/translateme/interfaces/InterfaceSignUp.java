/*
 * One-method callback invoked with a single boolean result.
 */
package org.telegram.translateme.interfaces;

/**
 * Called at the end of AsyncSignUp; is_new_user is true for a newly created account.
 */
public interface InterfaceSignUp {
    void onSignupOnPost(boolean is_new_user);
}
