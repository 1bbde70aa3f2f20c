/*
 * Produces the order object for a CA type: once a builder is installed through the static setter,
 * every request goes to it; otherwise a switch maps each enum value to its own order class.
 */
package com.drateto.securities.certificate;

public class CAOrderBuilder {
    private static ICaOrderBuilder customCaOrderBuilder;

    public static ICAOrder create(ICACallBack.CAType type) {
        if (customCaOrderBuilder != null) {
            return customCaOrderBuilder.create(type);

        }
        ICAOrder order = null;
        switch (type) {
            case FSCA:
                order = new FSCAOrder();
                break;
            case TWCA:
                order = new TWCAOrder();
                break;
            case CHTCA:
                order = new CHCAOrder();
                break;
        }
        // Stays null when the type matches no case, and a null type makes the switch throw before
        // reaching here.
        return order;
    }

    public static void setCustomCAorderBuilder(ICaOrderBuilder builder) {
        customCaOrderBuilder = builder;
    }
}
