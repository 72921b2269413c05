/*
 * Plain mutable holder; both fields start as 0 and null.
 */
package core;

/**
 * One community (unit) of AppUtils.unitList: its id and its name.
 */
public final class UnitInfo {
    public int id;
    public String name;
}
