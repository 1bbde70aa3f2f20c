package com.drateto.trade.speedorder;

/**
 * Message : "The price value {subject} not found!!"
 */
public class PriceNotFoundException extends Exception{
    private static final long serialVersionUID = -8153180636104046994L;

    public PriceNotFoundException(String subject) {
        // For subject "12.5" the message reads "The price value 12.5 not found!!".
        super("The price value " + subject + " not found!!");
    }
}
