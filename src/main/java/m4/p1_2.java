/*
 * Subclasses put their work in a. run catches any Throwable, even an Error, and passes it to
 * j2_2.p with the subclass's simple name.
 */
package m4;

/** A task of the location SDK's executor; a failure in run is logged and dropped. */
public abstract class p1_2 implements Runnable {
    public abstract void a() throws Throwable;

    @Override
    public final void run() {
        try {
            a();
        } catch (Throwable e) {
            j2_2.p(getClass().getSimpleName(), "run", e);
        }
    }
}
