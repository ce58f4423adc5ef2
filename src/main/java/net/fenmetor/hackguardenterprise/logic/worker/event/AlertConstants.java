/*
 * Numeric alert codes that WorkerEvent stores under DESCRIPTION; ERROR_TEST is the code its demo
 * alert uses.
 */
package net.fenmetor.hackguardenterprise.logic.worker.event;

public class AlertConstants {
    public static final Integer ERROR_FILE_ADDED = 1;
    public static final Integer ERROR_FILE_REMOVED = 2;
    public static final Integer ERROR_FILE_NO_LONGER_EXISTS = 3;
    public static final Integer ERROR_FILE_HASH_DIFFERS = 4;
    public static final Integer ERROR_NO_FILES_FOUND = 5;
    public static final Integer ERROR_NUMBER_OF_FILES_DIFFERS = 6;

    public static final Integer ERROR_TEST = 0;
}
