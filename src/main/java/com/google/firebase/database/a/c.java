/*
 * Offers two static factories that each return a new instance of the interface; one passes its
 * single argument to the constructor.
 */
package com.google.firebase.database.a;

public abstract class c implements com.google.firebase.database.b.a_2 {
  public static com.google.firebase.database.b.a_2 a() {
    return new b_2();
  }

  public static com.google.firebase.database.b.a_2 a(
      b.a.c.a.a.a_2 scheduledExecutorService) {
    return new a_2(scheduledExecutorService);
  }
}
