/*
 * A shared base for menu callbacks tied to one screen. owner is fixed at construction and never
 * replaced.
 */
package app.ui2;

/**
 * Holds the screen a pop-up menu callback works for; the member screen's tag menus reach their
 * ActivityMember through owner.
 */
public abstract class MemberTagAction {
    public final BaseActivity owner;

    public MemberTagAction(BaseActivity owner) {
        this.owner = owner;
    }
}
