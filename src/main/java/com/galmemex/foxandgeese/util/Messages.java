/*
 * Holds the command names as string constants whose values equal their field names. The server
 * listeners compare these texts with cmd.
 */
package com.galmemex.foxandgeese.util;

/**
 * The names of the messages between the game, its servers and the screens.
 */
public class Messages {

    public static final String transition = "transition";
    public static final String giveup_me = "giveup_me";
    public static final String left_room = "left_room";
    public static final String game_over = "game_over";
    public static final String connection_error = "connection_error";
    public static final String tie_request = "tie_request";
    public static final String tie_yes = "tie_yes";
    public static final String tie_no = "tie_no";
    public static final String game_give_up_opponent = "game_give_up_opponent";
    public static final String lost_internet_connection = "lost_internet_connection";
    public static final String restore_game = "restore_game";
    public static final String time_out = "time_out";
    public static final String restore_user_from_code_error = "restore_user_from_code_error";
    public static final String send_restore_code = "send_restore_code";
    public static final String login = "login";
    public static final String find_game = "find_game";
    public static final String start_game = "start_game";
    public static final String client_event = "client_event";
    public static final String restore_user_from_code = "restore_user_from_code";
    /**
     * NotificationBadge reacts to this command, reading the sender from the data's "from" field.
     */
    public static final String chat = "chat";
    public static final String emoji = "emoji";
}
