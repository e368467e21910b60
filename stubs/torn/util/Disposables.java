// Stand-in for the maker's utilities: a list of Disposables disposed together.
package torn.util;

import java.util.ArrayList;
import java.util.List;

public class Disposables {
	private final List<Disposable> list = new ArrayList<>();

	public void add(Disposable disposable) {
		list.add(disposable);
	}

	/** Disposes all added ones, the last added first, and forgets them. */
	public void disposeAll() {
		for (int i = list.size() - 1; i >= 0; i--) {
			list.remove(i).dispose();
		}
	}
}
