// Stand-in for the flip-view library's OverFlipMode (se.emilsjolander.flipview), which no registry serves:
// how a flip view behaves when flipped past its first or last page.
package se.emilsjolander.flipview;

public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
