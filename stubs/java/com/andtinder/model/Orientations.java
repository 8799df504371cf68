// Stand-in for the AndTinder swipe-card library, which is not served here: how cards are laid.
package com.andtinder.model;

public class Orientations {

    public enum Orientation {
        Ordered, Disordered
    }
}
