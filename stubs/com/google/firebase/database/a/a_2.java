// Stand-in for a Firebase Realtime Database type that c.java beside it names; no registry here
// serves it. It holds only what c needs.
package com.google.firebase.database.a;

class a_2 implements com.google.firebase.database.b.a_2 {
  a_2(b.a.c.a.a.a_2 scheduledExecutorService) {
  }
}
