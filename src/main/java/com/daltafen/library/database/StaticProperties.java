/*
 * Holds one program-wide instance of each shared service in static fields, created when the class
 * first loads.
 */
package com.daltafen.library.database;

import com.daltafen.library.utilities.MessagePools;
import java.util.HashMap;

public class StaticProperties {
    public static JspAuthen jspAuthen = new JspAuthen();
    public static MessagePools messagePools = new MessagePools();
    public static ConnectionManager myConnection = new ConnectionManager();
    public static HashMap proTable = new com.daltafen.library.session.TableProperties();
    /**
     * The one process registry, so every caller sees the same progress texts and cancel requests.
     */
    public static ServerManager serverManager = new ServerManager();
    public static MyHashMap systemField = new MyHashMap();
}
