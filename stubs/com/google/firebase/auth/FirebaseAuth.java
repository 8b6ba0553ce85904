// Stand-in for the sign-in service's auth entry point: a plain type.
package com.google.firebase.auth;

public class FirebaseAuth {
}
