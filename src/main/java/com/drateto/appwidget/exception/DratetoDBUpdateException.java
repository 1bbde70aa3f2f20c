package com.drateto.appwidget.exception;

/**
 * Thrown inside a table helper's transaction when a row update fails, so the whole batch rolls back.
 */
public class DratetoDBUpdateException extends Exception {

    public DratetoDBUpdateException(String message) {
        super(message);
    }
}
