package model;

/**
 * What a RequestFactory builds; nothing in the build reads it.
 */
public interface Response {
}
