package z3;

/** Makes a new instance of a type (the JSON reader's object constructor). */
public interface o_2 {
    Object a();
}
