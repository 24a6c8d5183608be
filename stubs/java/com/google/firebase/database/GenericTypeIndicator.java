/* Stand-in for the Firebase Realtime Database client: names the type that DataSnapshot.getValue gives. */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
