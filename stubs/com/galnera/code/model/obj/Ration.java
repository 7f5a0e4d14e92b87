/* Stand-in for the ad-mediation library that the adapters plug into: one ad network's entry in the mediation config. */
package com.galnera.code.model.obj;

/**
 * One ad network entry: its display name, the publisher key and whether it runs in test mode.
 */
public class Ration {
    public String name;
    public String key;
    public boolean testmodel;
}
