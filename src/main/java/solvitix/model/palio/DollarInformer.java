package solvitix.model.palio;

/**
 * An element that may be written with or without the leading dollar.
 */
public interface DollarInformer {
}
