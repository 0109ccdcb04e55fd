package unnamed;

/**
 * Work that a LoadingCanvas may be given to run; every screen passes none.
 */
public interface LoadTask {
}
