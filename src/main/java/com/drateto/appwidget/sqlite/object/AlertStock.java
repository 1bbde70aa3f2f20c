/*
 * Holds alert settings for one stock: active and signaled flags, a trigger count in times, and a
 * list of AlertCondition rules. The list is stored as given. setCondition replaces the entry that
 * has the same type and never adds one. Fluent setters return this so calls can be chained.
 */
package com.drateto.appwidget.sqlite.object;

import java.util.ArrayList;

public class AlertStock {
    public static final int ACTIVE = 1;
    public static final int INACTIVE = 0;

    public static final int NO_SIGNALED = 0;
    public static final int SIGNALED = 1;

    private String stock;

    /**
     * A new object starts as not signaled.
     */
    private int signaled = NO_SIGNALED;

    private int active;

    private ArrayList<AlertCondition> conditions;

    private int times;

    public int getActive() {
        return active;
    }

    public ArrayList<AlertCondition> getConditions() {
        return conditions;
    }

    public int getSignaled() {
        return signaled;
    }

    public String getStock() {
        return stock;
    }

    public int getTimes() {
        return times;
    }

    /**
     * True when the list is null, empty, or holds only conditions whose threshold fails isValid.
     */
    public boolean isEmptyConditions() {
        if (conditions != null) {
            for (AlertCondition condition : conditions) {
                if (condition.isValid(condition.getVar())) {
                    return false;
                }
            }
        }

        return true;
    }

    public AlertStock setActive(int active) {
        this.active = active;

        return this;
    }

    /**
     * Replaces the first condition with a matching type; nothing happens if the list or argument
     * is null or no type matches.
     */
    public void setCondition(AlertCondition condition) {
        if (conditions != null && condition != null) {
            for (int i = 0; i < conditions.size(); i++) {
                if (conditions.get(i).getType() == condition.getType()) {
                    conditions.set(i, condition);
                    return;
                }
            }
        }
    }

    public void setConditions(ArrayList<AlertCondition> conditions) {
        // Keeps the caller's list itself, so later changes through setCondition are seen by the
        // caller too.
        this.conditions = conditions;
    }

    public AlertStock setSignaled(int signaled) {
        this.signaled = signaled;

        return this;
    }

    public AlertStock setStock(String stock) {
        this.stock = stock;

        return this;
    }

    public AlertStock setTimes(int times) {
        this.times = times;

        return this;
    }
}
