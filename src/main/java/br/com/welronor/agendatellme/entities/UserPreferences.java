/*
 * Holds whether the tutorial was finished; the value is a boxed Boolean that may be null, so
 * callers that unbox it must handle null.
 */
package br.com.welronor.agendatellme.entities;

public class UserPreferences {
    private Boolean tutorialDone;

    public UserPreferences(Boolean tutorialDone) {
        this.tutorialDone = tutorialDone;
    }

    public Boolean isTutorialDone() {
        return tutorialDone;
    }

}
