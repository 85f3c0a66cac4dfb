package com.samsung.aasaservice.mmd.blockedmessage.database;

import schema.BlockedMessageDaoImpl;

import e.o_2;

/**
 * Database holding the BlockedMessage table; its DAO comes from getBlockedMessageDao.
 */
public abstract class BlockedMessageDatabase extends o_2 {

    public abstract BlockedMessageDaoImpl getBlockedMessageDao();
    /**
     * Volatile so a published instance is seen by all threads.
     */
    public static volatile BlockedMessageDatabase instance;
}
