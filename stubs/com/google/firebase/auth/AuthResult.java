/* Sign-in stand-in (see FirebaseAuth): the result of a sign-in, as a type only. */
package com.google.firebase.auth;

public interface AuthResult {
}
