/*
 * Supplies the chat server URL, resetting the mutable public field on every read.
 */
package net.drabeno.chat.socket;

public class Constants {

    public static String CHAT_SERVER_URL = "https://chat-server.example/";

    public static String getChatServerUrl(){
        CHAT_SERVER_URL = "https://chat-server.example/";

        return CHAT_SERVER_URL;
    }
}
