package net.drabeno.chat.models;

import java.io.Serializable;

/**
 * One detail line of a profile. Serializable because Profile is. No member is read by the present
 * code.
 */
public class ProfileDetail implements Serializable {
}
