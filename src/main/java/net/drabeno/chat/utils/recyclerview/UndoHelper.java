package net.drabeno.chat.utils.recyclerview;

/**
 * Only referenced as a field type (ChatRoomsListFragment); nothing calls a member of it.
 */
public class UndoHelper {
}
