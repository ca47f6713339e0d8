package net.drabeno.chat.models;

/**
 * The location part of a location update reply. No member is read by the present code.
 */
public class LocationHTTP {
}
