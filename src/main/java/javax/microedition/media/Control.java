package javax.microedition.media;

/**
 * Something a Player can be asked for by getControl.
 */
public interface Control {
}
