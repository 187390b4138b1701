/*
 * Empty marker interface: it declares no methods to implement.
 */
package zhanlangii;

public interface Source {
}
