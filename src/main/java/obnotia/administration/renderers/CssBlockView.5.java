package obnotia.administration.renderers;
import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

/**
 * BlockView that lays out its children around floating views.
 */
public class CssBlockView extends BlockView implements MarginView {

	boolean floated = false;
	boolean floatRight = false;
	boolean clearBefore = false;
	boolean fixedSize = false;
	int startMargin = 0;
	int rightMargin = 0;
	int topInset = 0;
	int bottomInset = 0;
	int verticalMargins = 0;
	boolean borderPainted;
	boolean layoutChanged = false;
	boolean transformed;
	boolean flagV = false;
	int[] xOffsets = new int[0];
	int[] yOffsets = new int[0];
	int[] widths = new int[0];
	int[] heights = new int[0];
	int floatLimit = 0;
	Rectangle availableArea = new Rectangle();
	Rectangle childArea = new Rectangle();


	/**
	 * Measures the span needed by the children in the given index range,
	 * including the insets and collapsed margins.
	 *
	 * @param start first child index, -1 means 0.
	 * @param end index after the last child.
	 * @return the size >= 0.
	 */
	int measureSpan(int start, int end, int[] offsets, int[] spans) {
		if (start >= offsets.length) {
			return 0;
		}
		if (end > offsets.length) {
			return 0;
		}
		if (start == -1) {
			start = 0;
		}

		int size = 0;

		for (int n = start; n < end; n++) {
			View child = getView(n);
			if (n >= offsets.length || n >= spans.length) {
				break;
			}
			if (!child.isVisible()) {
				continue;
			}
			if ((child instanceof MarginView) && ((MarginView) child).isFloated()) {
				continue;
			}
			if (!CssLayoutUtil.isFloatBlock(child, this.getStyleSheet())
					&& !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
				if ((child instanceof MarginView) && ((MarginView) child).isFloated()
						&& !getElement().getName().equals(decodeString(""))) {
					continue;
				}
				size += offsets[n];
				if (child instanceof MarginView) {
					if (n == 0) {
						size += ((MarginView) child).getMarginStart();
					}
					// adjacent vertical margins collapse to the larger one
					if (n > 0 && getView(n - 1) instanceof MarginView) {
						int previousEnd = ((MarginView) getView(n - 1)).getMarginEnd();
						int marginStart = ((MarginView) child).getMarginStart();
						if (previousEnd > marginStart) {
							size += previousEnd;
						} else {
							size += marginStart;
						}
					}
					if (n == end - 1) {
						size += ((MarginView) child).getMarginEnd();
					}
				}
				if (offsets[n] + spans[n] > size) {
					size = offsets[n] + spans[n];
				}
			} else if (offsets[n] + spans[n] > size) {
				if ((child instanceof MarginView) && ((MarginView) child).isFloated()
						&& !getElement().getName().equals(decodeString(""))) {
					continue;
				}
				size = offsets[n] + spans[n];
				if (child instanceof MarginView) {
					size = size + ((MarginView) child).getMarginStart() + ((MarginView) child).getMarginEnd();
				}
			}
		}

		int height = size + computeBottomInset() + computeTopInset();
		if (getElement().getName().equals(decodeString(""))) {
			height = height + getMarginEnd() + getMarginStart();
		}

		float resolvedHeight = getResolvedHeight() + computeBottomInset() + computeTopInset();
		if (resolvedHeight != -1.0F && resolvedHeight > height) {
			return (int) resolvedHeight;
		}
		return height;
	}

	int measureMinSpan(int start, int end, int[] offsets, int[] spans) {
		if (start >= offsets.length) {
			return 0;
		}
		if (end > offsets.length) {
			return 0;
		}
		if (start == -1) {
			start = 0;
		}

		int size = 0;

		for (int n = start; n < end; n++) {
			View child = getView(n);
			if (n > offsets.length || n > spans.length) {
				break;
			}
			if (offsets[n] + spans[n] <= size) {
				continue;
			}
			if ((child instanceof MarginView) && ((MarginView) child).isFloated()
					&& !getElement().getName().equals(decodeString(""))) {
				continue;
			}
			size = offsets[n] + spans[n];
			if (child instanceof ElementView) {}
			if (child instanceof CssParagraphView) {}
		}

		int height = size + computeBottomInset() + computeTopInset();

		float resolvedHeight = getResolvedHeight() + computeBottomInset() + computeTopInset();
		if (resolvedHeight != -1.0F && resolvedHeight > height) {
			return (int) resolvedHeight;
		}
		return height;
	}

	int maxSpanIn(int index, int count, int[] offsets) {
		if (index == -1) {
			index = 0;
		}

		int size = 0;

		for (int n = index; n < count; n++) {
			if (offsets[n] > size) {
				size = offsets[n];
			}
		}
		return size;
	}

	int maxCombinedSpanIn(int index, int count, int[] offsets, int[] spans, int size) {
		if (index == -1) {
			index = 0;
		}

		for (int n = index; n < count; n++) {
			if (offsets[n] + spans[n] > size) {
				size = offsets[n] + spans[n];
			}
		}
		return size;
	}

	/**
	 * Moves the child at index n to the right of the earlier children it overlaps.
	 *
	 * @return the child's y offset when it does not fit beside them, else 0.
	 */
	int shiftForFloats(int index, int n) {
		Rectangle rectangle1 = new Rectangle(xOffsets[n], yOffsets[n], widths[n], heights[n]);

		for (int i = index; i < n; i++) {
			View child = getView(i);
			int childX = xOffsets[i];
			int childY = yOffsets[i];
			int childWidth = widths[i];
			int childH = heights[i];

			if (CssLayoutUtil.isRowView(child)) {
				childWidth = (int) child.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
				childH = (int) child.getView(0).getView(0).getPreferredSpan(View.Y_AXIS);
			} else if (CssLayoutUtil.isCellView(child)) {
				childWidth = (int) child.getView(0).getView(1).getPreferredSpan(View.X_AXIS);
				childH = (int) child.getView(0).getView(1).getPreferredSpan(View.Y_AXIS);
			}

			Rectangle rectangle2 = new Rectangle(childX, childY, childWidth, childH);

			if (rectangle2.intersects(rectangle1)) {
				float widthLeft = widths[n] - childWidth;
				if (widthLeft < child.getMinimumSpan(View.X_AXIS)) {
					return yOffsets[n];
				}
				if (xOffsets[n] + childWidth + widths[n] - childWidth > floatLimit) {
					return yOffsets[n];
				}
				xOffsets[n] += childWidth;
				widths[n] = widths[n] - childWidth;
			}
		}
		return 0;
	}

	float computeContentSpan() {
		float height = getResolvedHeight();
		if (height != -1.0F) {
			return height;
		}

		float max = 0.0F;

		for (int n = 0; n < getViewCount(); n++) {
			View child = getView(n);
			if (!CssLayoutUtil.isFloatBlock(child, getStyleSheet())
					&& !CssLayoutUtil.isInlineBlock(child, getStyleSheet())) {
				max = getSpan(View.Y_AXIS, n) + getOffset(View.Y_AXIS, n);
			}
		}
		return max;
	}

	int adjustYForOverlap(int index, int n, int[] offsets, int[] spans, int y) {
		if (index == -1) {
			index = 0;
		}

		availableArea.x = xOffsets[n];
		availableArea.y = y;
		availableArea.width = widths[n];
		availableArea.height = heights[n];

		for (int i = index; i < n; i++) {
			if (getView(i) instanceof MarginView && ((MarginView) getView(i)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[i];
			childArea.y = yOffsets[i];
			childArea.width = widths[i];
			childArea.height = heights[i];
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			if (rectangle.width > 10) {
				if (childArea.y + childArea.height >= y) {
					y = childArea.y + childArea.height;
				}
			}
		}
		return y;
	}

	int findBottomY(int n, int[] offsets, int[] spans) {
		if (n == 0) {
			return spans[0];
		}

		int bottomY = 0;

		availableArea.x = xOffsets[n];
		availableArea.y = bottomY;
		availableArea.width = widths[n];
		availableArea.height = heights[n];

		for (int i = n - 1; i >= 0; i--) {
			if (i == n) {
				break;
			}
			if (getView(i) instanceof MarginView && ((MarginView) getView(i)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[i];
			childArea.y = yOffsets[i];
			childArea.width = widths[i];
			childArea.height = heights[i]
					+ ((MarginView) getView(i)).getMarginEnd() + ((MarginView) getView(n)).getMarginStart();
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			if (!rectangle.isEmpty()) {
				if (childArea.y + childArea.height < bottomY) {
					continue;
				}
				bottomY = childArea.y + childArea.height;
				availableArea.y = bottomY;
				break;
			}
			bottomY = childArea.y;
		}
		return bottomY;
	}

	int adjustYForVector(Vector<Integer> vec, int index, int[] offsets, int[] spans, int y) {
		availableArea.x = xOffsets[index];
		availableArea.y = y;
		availableArea.width = widths[index];
		availableArea.height = heights[index];

		for (int i = 0; i < vec.size(); i++) {
			int n = vec.elementAt(i);
			if (n == index) {
				continue;
			}
			if (getView(n) instanceof MarginView && ((MarginView) getView(n)).isFloated()) {
				continue;
			}
			childArea.x = xOffsets[n];
			childArea.y = yOffsets[n];
			childArea.width = widths[n];
			childArea.height = heights[n]
					+ ((MarginView) getView(n)).getMarginEnd() + ((MarginView) getView(index)).getMarginStart();
			if (childArea.height == 0 || childArea.width == 0
					|| availableArea.width == 0 || availableArea.height == 0) {
				continue;
			}
			Rectangle rectangle = childArea.intersection(availableArea);
			if (!rectangle.isEmpty()) {
				if (childArea.y + childArea.height >= y) {
					y = childArea.y + childArea.height;
					availableArea.y = y;
				}
			}
		}
		return y;
	}

}
