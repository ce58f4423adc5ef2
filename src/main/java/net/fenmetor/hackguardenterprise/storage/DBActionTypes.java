/*
 * Names four kinds of database operation: insert, update, query, delete.
 */
package net.fenmetor.hackguardenterprise.storage;

public enum DBActionTypes {

    INSERT,
    UPDATE,
    QUERY,
    DELETE
}
