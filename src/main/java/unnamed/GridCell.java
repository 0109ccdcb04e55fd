package unnamed;

/**
 * One cell of the home grid, in screen pixels.
 */
public final class GridCell {
    public int x;
    public int y;
    public int width;
    public int height;
}
