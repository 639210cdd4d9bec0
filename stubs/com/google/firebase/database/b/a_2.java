// Stand-in for a Firebase Realtime Database type that src/main/java/com/google/firebase/database/a/c.java
// names; no registry here serves it. It holds only what c needs.
package com.google.firebase.database.b;

public interface a_2 {
}
