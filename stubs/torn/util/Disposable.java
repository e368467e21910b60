// Stand-in for the maker's utilities: something that releases its registrations when disposed.
package torn.util;

public interface Disposable {
	void dispose();
}
