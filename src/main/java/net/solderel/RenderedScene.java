/*
 * Name, width and height of one rendered scene in a response.
 */
package net.solderel;

public final class RenderedScene {
    public String name;
    public int width;
    public int height;
}
