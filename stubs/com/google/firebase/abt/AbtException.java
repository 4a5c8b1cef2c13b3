// Stands in for Firebase A/B Testing's com.google.firebase.abt.AbtException (firebase-abt, not
// served): the checked exception app.experiments.ExperimentUpdater throws.
package com.google.firebase.abt;

public class AbtException extends Exception {
    public AbtException(String message) {
        super(message);
    }
}
