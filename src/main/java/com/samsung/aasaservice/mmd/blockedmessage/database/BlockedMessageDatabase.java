/*
 * Declares the blocked-message database: one DAO getter plus a shared static volatile instance
 * slot.
 */
package com.samsung.aasaservice.mmd.blockedmessage.database;

import schema.BlockedMessageDaoImpl;

import database.RoomDatabase;

public abstract class BlockedMessageDatabase extends RoomDatabase {

    public abstract BlockedMessageDaoImpl getBlockedMessageDao();
    public static volatile BlockedMessageDatabase instance;
}
