// Stand-in for the executor type that src/main/java/com/google/firebase/database/a/c.java names;
// no registry here serves it. It holds only what c needs.
package b.a.c.a.a;

public interface a_2 {
}
