// Stand-in for the maker's text block views: a box of the lines of the "section" element that can hide some lines.
package torn.editor.textblock;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SizeRequirements;
import javax.swing.text.BoxView;
import javax.swing.text.Element;

/** Hidden lines (by their elements) take no space and are not painted. */
public class FilterableBoxView extends BoxView {
	private final Set<Element> hidden = Collections.newSetFromMap(new WeakHashMap<>());

	public FilterableBoxView(Element elem, int axis) {
		super(elem, axis);
	}

	public boolean isHidden(Element line) {
		return hidden.contains(line);
	}

	public void setHidden(Element line, boolean hide) {
		if (hide ? hidden.add(line) : hidden.remove(line)) {
			preferenceChanged(null, true, true);
			if (getContainer() != null) {
				getContainer().repaint();
			}
		}
	}

	/** A hidden line is not painted (a box paints even its children of no height). */
	@Override
	protected void paintChild(java.awt.Graphics g, java.awt.Rectangle alloc, int index) {
		if (!hidden.contains(getView(index).getElement())) {
			super.paintChild(g, alloc, index);
		}
	}

	@Override
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
		int offset = 0;
		for (int i = 0; i < spans.length; i++) {
			if (hidden.contains(getView(i).getElement())) {
				spans[i] = 0;
			}
			offsets[i] = offset;
			offset += spans[i];
		}
	}

	@Override
	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		r = super.calculateMajorAxisRequirements(axis, r);
		for (int i = 0; i < getViewCount(); i++) {
			if (hidden.contains(getView(i).getElement())) {
				r.minimum -= (int) getView(i).getMinimumSpan(axis);
				r.preferred -= (int) getView(i).getPreferredSpan(axis);
				r.maximum -= (int) getView(i).getMaximumSpan(axis);
			}
		}
		return r;
	}
}
