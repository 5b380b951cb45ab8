package render;

/**
 * The render cache that a RequestHolder carries; nothing in the build reads it.
 */
public class RenderCache {
}
