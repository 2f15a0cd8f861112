/*
 * An empty abstract class with no fields, constructors or methods.
 */
package in.ixtavio.app;

public abstract class EmptyBase {}
