/*
 * Declares an empty type with no fields or methods.
 */
package net.drabeno.chat.models;

public class MutedGlobally {
}
