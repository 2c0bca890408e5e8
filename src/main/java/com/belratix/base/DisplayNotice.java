package com.belratix.base;

/** A notice the server sends for the player to see (base of the mandatory, sale and quest notices). */
public class DisplayNotice extends ModelObject {
}
