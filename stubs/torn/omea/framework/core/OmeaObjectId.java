// Stand-in for the maker's Omea framework: the identifier of an object of the Palio instance.
package torn.omea.framework.core;

public interface OmeaObjectId {
}
