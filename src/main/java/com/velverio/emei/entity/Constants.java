package com.velverio.emei.entity;

/**
 * 常量
 */
public class Constants {

    // The following constant has the URL for the chat server we connect to.
    public static final String CHAT_SERVER_URL = "http://chat.socket.io";

}
