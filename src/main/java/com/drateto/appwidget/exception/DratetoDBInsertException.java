package com.drateto.appwidget.exception;

/**
 * Thrown inside a table helper's transaction when a row insert fails, so the whole batch rolls back.
 */
public class DratetoDBInsertException extends Exception {

    public DratetoDBInsertException(String message) {
        super(message);
    }
}
