/*
 * Describes one price-alert rule for a stock: a condition type, plus a threshold read either as a
 * price or as a percent. Each value type has its own out-of-range marker. isValid decides whether
 * a threshold is real, and the setters fall back to the marker when it is not. setVar must see the
 * value type before it checks, so it sets varType first.
 */
package com.drateto.appwidget.sqlite.object;

public class AlertCondition {
    // price above
    public static final int TYPE_PRICE_ABOVE = 0;
    // price below
    public static final int TYPE_PRICE_BELOW = 1;
    // close price rise over
    public static final int TYPE_PRICE_CP_RISE_OVER = 2;
    // close price fall over
    public static final int TYPE_PRICE_CP_FALL_OVER = 3;

    /**
     * Equals the number of condition types, which run from 0 to 3.
     */
    public static final int TYPE_MAX = 4;
    public static final int TYPE_UNKNOWN = -1;

    public static final int VAR_TYPE_PRICE = 0;
    public static final int VAR_TYPE_PERCENT = 1;

    /**
     * Stored in the float var, 99999999 rounds to 100000000f, which is why isValid compares price
     * values against 1e8.
     */
    public static final int INVALID_VAR_PRICE = 99999999;
    public static final int INVALID_VAR_PERCENT = -1;

    private String stock;

    private int type;

    private int varType;

    private float var;

    public String getStock() {
        return stock;
    }

    public int getType() {
        return type;
    }

    public float getVar() {
        return var;
    }

    /**
     * Returns an empty string when the threshold is the marker or out of range, so a blank value
     * can be shown instead.
     */
    public String getVarString() {
        if (isValid(var)) {
            return String.valueOf(var);
        } else {
            return "";
        }
    }

    public int getVarType() {
        return varType;
    }

    public boolean isValid(float var) {
        switch (varType) {
            case VAR_TYPE_PRICE:
                // Any price except exactly 1e8 is accepted, negatives included; INVALID_VAR_PRICE
                // becomes 1e8 once stored as a float, so it fails here.
                return var != 1e8;
            case VAR_TYPE_PERCENT:
                // Percent values must lie in 0 to 100 inclusive; INVALID_VAR_PERCENT, -1, falls
                // outside.
                if (0 <= var && var <= 100) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * For a value type other than price or percent, varType is still updated but var keeps its old
     * value.
     */
    public AlertCondition setDefault(int varType) {
        this.varType = varType;
        switch (varType) {
            case VAR_TYPE_PRICE:
                var = INVALID_VAR_PRICE;
                break;
            case VAR_TYPE_PERCENT:
                var = INVALID_VAR_PERCENT;
                break;
        }

        return this;
    }

    public AlertCondition setStock(String stock) {
        this.stock = stock;

        return this;
    }

    public AlertCondition setType(int type) {
        this.type = type;

        return this;
    }

    /**
     * varType is set before the check, so a value is judged by its new type; for example
     * setVar(VAR_TYPE_PERCENT, 150) stores -1.
     */
    public void setVar(int varType, float var) {
        this.varType = varType;
        if (isValid(var)) {
            this.var = var;
        } else {
            setDefault(varType);
        }
    }

    /**
     * Parses without a range check; a parse failure, including a null string, resets var to the
     * marker for the current varType.
     */
    public void setVarString(String varString) {
        try {
            this.var = Float.parseFloat(varString);
        } catch (Exception e) {
            setDefault(this.varType);
        }
    }

    public boolean isValid(String varString) {
        // Null or empty text counts as invalid without parsing.
        if (varString != null && varString.length() > 0) {
            try {
                float var = Float.parseFloat(varString);
                return isValid(var);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }
}
