/*
 * One public final reference, set by the constructor and never changed.
 */
package app.ui2;

/**
 * Holds the screen (an ActivityMeshor) a grid-worker confirm click acts on.
 */
public final class MeshorHolder {
    public final Object owner;

    public MeshorHolder(Object owner) {
        this.owner = owner;
    }
}
