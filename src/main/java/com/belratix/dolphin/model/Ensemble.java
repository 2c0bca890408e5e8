/*
 * Looks up a collection by id in the shared GameContext.ensembles list and answers two questions
 * about it: whether an item id is one of its parts, and which reward tier is the highest.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

/** A collection: a set of collectible items with reward tiers (GameContext.ensembles). */
public class Ensemble extends ModelObject {
    public int id;
    public String name;
    /** Item ids of the collection's parts. */
    public ArrayList<Object> items;
    public ArrayList<EnsembleMastery> masteries;

    /**
     * Linear scan; null when the list is not loaded or no id matches.
     */
    public static Ensemble loadById(int id) {
        ArrayList<Ensemble> ensembles = GameContext.instance().ensembles;
        if (ensembles != null) {
            for (Ensemble ensemble : ensembles) {
                if (ensemble.id == id) {
                    return ensemble;
                }
            }
        }
        return null;
    }

    public boolean containsItem(int itemId) {
        if (items != null) {
            for (Object part : items) {
                // Parts are held as plain objects, so each is compared by its text parsed as an
                // int; non-numeric text throws NumberFormatException.
                if (Integer.parseInt(part.toString()) == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The top reward tier. */
    public EnsembleMastery getMasteryAtMaxLevel() {
        EnsembleMastery top = null;
        if (masteries != null) {
            for (EnsembleMastery mastery : masteries) {
                // Strict greater-than keeps the first of equal levels; the result is null for null
                // or empty masteries.
                if (top == null || mastery.masteryLevel > top.masteryLevel) {
                    top = mastery;
                }
            }
        }
        return top;
    }
}
