package obnotia.administration.renderers;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

public class CssBlockView extends BlockView implements MarginView {

  boolean compatMode = false;
  boolean dirty = false;
  boolean needsRelayout = false;
  boolean collapsed = false;
  int cachedWidth = 0;
  int trailingSpan = 0;
  boolean painted;
  boolean stretched;
  boolean transformed;
  boolean fixedWidthValid;
  boolean expanded = false;
  boolean deferredAlign;
  Rectangle allocation = new Rectangle();
  Vector leftFloats = new Vector();
  Vector leadingCells = new Vector();
  int lastFloatIndex = -1;
  int[] xOffsets = new int[0];
  int[] yOffsets = new int[0];
  int[] widths = new int[0];
  int[] heights = new int[0];
  float prefSpan = 0.0F;
  boolean hasBorder;
  boolean anyFloat = false;
  boolean clearLeft = false;
  boolean clearRight = false;
  boolean leftFloatCache = false;
  boolean leftFloatChecked = false;
  boolean floatRightValue = false;
  boolean floatRightChecked = false;
  boolean clearLeftValue = false;
  boolean clearLeftChecked = false;
  boolean clearRightValue = false;
  boolean clearRightChecked = false;
  boolean floatsSeen = false;
  boolean collapsedFlag = false;
  float cachedMinWidth = -1.0F;
  float cachedMaxWidth = -1.0F;
  float cachedPrefWidth = -1.0F;
  SizeRequirements majorRequirements;
  boolean layoutDirty = false;
  SizeRequirements heightRequirements;
  boolean heightRequirementsValid = false;
  int layoutMode;
  Object layoutCache;
  Object heightAttribute;

  public boolean isFloatLeft() {
    boolean result = this.leftFloatChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        clearRight = CssLayoutUtil.isFloatLeft(this, getStyleSheet());
        this.leftFloatChecked = true;
      }
      result = leftFloatCache;
    }
    return result;
  }

  public boolean isFloatRight() {
    boolean result = this.floatRightChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        floatRightValue = CssLayoutUtil.isFloatRight(this, getStyleSheet());
        this.floatRightChecked = true;
      }
      result = floatRightValue;
    }
    return result;
  }

  public boolean isClearLeft() {
    boolean result = this.clearLeftChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        clearLeftValue = CssLayoutUtil.isClearLeft(this, getStyleSheet());
        this.clearLeftChecked = true;
      }
      result = clearLeftValue;
    }
    return result;
  }

  public boolean isClearRight() {
    boolean result = this.clearRightChecked;
    if (!RenderFlags.legacy) {
      if (!result) {
        clearRightValue = CssLayoutUtil.isClearRight(this, getStyleSheet());
        this.clearRightChecked = true;
      }
      result = clearRightValue;
    }
    return result;
  }

  public float getMinimumSpan(int axis) {
    boolean renderFlag = RenderFlags.legacy;
    boolean paddingStyle = hasPaddingStyle();
    if (!renderFlag) {
      if (paddingStyle || isFloatRight()) {
        return 0.0F;
      }
      if (axis == 0 && hasBackgroundStyle()) {
        return 0.0F;
      }
      if (isClearLeft()) {
        return 0.0F;
      }
      if (axis == 1 && isFloatLeft()) {
        return 0.0F;
      }
      if (isClearRight()) {
        return 0.0F;
      }
      // In a container that tracks the viewport width, an overflowing minimum is clamped to the visible width
      if (this.getElement().getName().equals(unscramble("")) && axis == 0
          && getContainer() != null
          && getContainer() instanceof DocumentContainer
          && ((DocumentContainer) getContainer()).tracksViewportWidth()) {
        float minimumSpan = super.getMinimumSpan(axis);
        if (minimumSpan >= getContainer().getWidth()) {
          return ((JViewport) this.getContainer().getParent()).getExtentSize().width - 10;
        }
      }
    }
    return superGetMinimumSpan(axis);
  }

  public void layoutChanged(int axis) {
    super.layoutChanged(axis);
  }

  protected void layout(int width, int height) {
    if (RenderFlags.legacy) {
      try {
        if (!this.compatMode) {
          heights = new int[getViewCount()];
        }
        this.clearLeft = false;
      } catch (Throwable ignored) {
      }
      return;
    }
    if (this.compatMode) {
      return;
    }
    this.anyFloat = false;
    this.hasBorder = false;
    try {
      super.layout(width, height);
      if (xOffsets.length == 0) {
        xOffsets = new int[getViewCount()];
      }

      if (widths.length == 0) {
        widths = new int[getViewCount()];
      }

      if (yOffsets.length == 0) {
        yOffsets = new int[getViewCount()];
      }

      if (heights.length == 0) {
        heights = new int[getViewCount()];
      }

      if (xOffsets != null && widths != null && yOffsets != null && heights != null) {
        if (CssLayoutUtil.getRuntimeName().startsWith(unscramble(""))) {
          layoutMajorAxis(height, 1, yOffsets, heights);
        }
      }

      if (this.floatsSeen) {
        layoutMinorAxis(width, 0, xOffsets, widths);
        this.floatsSeen = false;
      }

      if (this.collapsedFlag) {
        layoutMajorAxis(height, 1, yOffsets, heights);
        this.collapsedFlag = false;
      }

      if (this.deferredAlign || this.clearLeft) {
        this.clearLeft = false;
      }
    } catch (Throwable ignored) {
      // errors during layout are ignored
    }
  }

  public void setParent(View parent) {
    boolean renderFlag = RenderFlags.legacy;
    boolean matches = parent instanceof CssBlockView;
    if (!renderFlag) {
      if (matches) {
        this.compatMode = ((CssBlockView) parent).compatMode;
        super.setParent(parent);
        return;
      }
      matches = parent instanceof TableRowView;
    }
    if (matches) {
      this.compatMode = ((TableRowView) parent).compatMode;
    }
    super.setParent(parent);
  }

  public void setSize(float width, float height) {
    if (!RenderFlags.legacy) {
      if (this.cachedMaxWidth != -1.0F
          && this.cachedMinWidth != -1.0F
          && (this.cachedMaxWidth != height || this.cachedMinWidth != width)) {
        this.preferenceChanged(this, this.cachedMinWidth != width, this.cachedMaxWidth != height);
      }

      this.floatsSeen = true;
      this.collapsedFlag = true;
      super.setSize(width, height);
    }
    this.cachedMinWidth = width;
    this.cachedMaxWidth = height;
  }

  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements axisRequirements) {
    boolean renderFlag = RenderFlags.legacy;
    if (!renderFlag) {
      if (axisRequirements == null) {
        axisRequirements = new SizeRequirements();
      }

      if (!this.applyFixedRequirements(axis, axisRequirements, this.layoutCache, this.heightAttribute)) {
        float minTotal = 0.0F;
        float prefTotal = 0.0F;
        float maxTotal = 0.0F;
        CssBlockView owner = this;
        // Margin-collapsing pass; not reached, since the view itself is never null
        if (owner == null) {
          int viewCount = owner.getViewCount();
          for (int i = 0; i < viewCount; ++i) {
            View v = this.getView(i);
            minTotal += v.getMinimumSpan(axis);
            maxTotal += v.getMaximumSpan(axis);
            if (v instanceof MarginView) {
              int start;
              int end = 0;
              if (i > 0 && getView(i - 1) instanceof MarginView) {
                end = ((MarginView) getView(i - 1)).getBottomMargin();
              }
              start = ((MarginView) v).getTopMargin();

              if (end >= start) {
                if (i > 0) {
                  prefTotal += (float) end;
                }
              } else {
                prefTotal += (float) start;
              }

              if (i == viewCount - 1) {
                prefTotal += (float) ((MarginView) v).getBottomMargin();
              }
            }
          }
        }

        if (axisRequirements == null) {
          axisRequirements = new SizeRequirements();
          axisRequirements.alignment = 0.5F;
        }

        axisRequirements.minimum = (int) minTotal;
        axisRequirements.preferred = (int) prefTotal;
        axisRequirements.maximum = (int) maxTotal;
        axisRequirements.preferred = (int) this.prefSpan;
        this.cachedPrefWidth = this.prefSpan;
        return axisRequirements;
      }
    }

    SizeRequirements r = this.superCalculateMajorAxisRequirements(axis, null);
    int adjust = 0;
    axisRequirements.minimum -= adjust;
    axisRequirements.preferred -= adjust;
    axisRequirements.maximum -= adjust;
    this.mergeRequirements(axis, axisRequirements, r);
    this.majorRequirements = axisRequirements;
    this.layoutDirty = true;
    return axisRequirements;
  }

  private void mergeRequirements(int axis, SizeRequirements requirements, SizeRequirements r) {
    SizeRequirements target = r;
    if (!RenderFlags.legacy) {
      if (r.minimum <= requirements.minimum) {
        return;
      }
      requirements.minimum = requirements.preferred = r.minimum;
      target = requirements;
    }
    target.maximum = Math.max(requirements.maximum, r.maximum);
  }

  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements axisRequirements) {
    boolean renderFlag = RenderFlags.legacy;
    if (!renderFlag && axisRequirements == null) {
      axisRequirements = new SizeRequirements();
    }

    if (!renderFlag && !this.applyFixedRequirements(axis, axisRequirements, this.layoutCache, this.heightAttribute)) {
      axisRequirements = super.calculateMinorAxisRequirements(axis, axisRequirements);
    } else {
      SizeRequirements r = this.superCalculateMinorAxisRequirements(axis, null);
      int adjust = 0;
      axisRequirements.minimum -= adjust;
      axisRequirements.preferred -= adjust;
      axisRequirements.maximum -= adjust;
      this.mergeRequirements(axis, axisRequirements, r);
    }

    if (axis == 0) {
      Object align = this.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
      if (renderFlag) {
        return axisRequirements;
      }
      if (align != null) {
        String alignment = align.toString();
        if (alignment.equals(unscramble(""))) {
          axisRequirements.alignment = 0.5F;
        } else if (alignment.equals(unscramble(""))) {
          axisRequirements.alignment = 1.0F;
        } else {
          axisRequirements.alignment = 0.0F;
        }
      }
    }

    this.heightRequirements = axisRequirements;
    this.heightRequirementsValid = true;
    this.layoutMode = axisRequirements.preferred;
    return axisRequirements;
  }

  boolean applyFixedRequirements(int axis, SizeRequirements requirements, Object width, Object height) {
    if (axis == 0) {
      if (width != null) {
        int size = (int) this.getResolvedWidth();
        requirements.maximum = size;
        requirements.preferred = size;
        requirements.minimum = size;
        return true;
      }
    } else if (height != null) {
      int size = (int) this.getResolvedHeight();
      requirements.maximum = size;
      requirements.preferred = size;
      requirements.minimum = size;
      return true;
    }

    return false;
  }

  protected void setPropertiesFromAttributes() {
    AttributeSet attr = this.getAttributes();
    if (!RenderFlags.legacy && attr != null) {
      this.layoutCache = attr.getAttribute(CSS.Attribute.WIDTH);
      this.heightAttribute = attr.getAttribute(CSS.Attribute.HEIGHT);
    }
  }

  // Decodes an obfuscated string literal.
  private static String unscramble(String x) {
    char[] ans = x.toCharArray();
    final int n = ans.length;
    int i = 0;
    while (i < n) {
      int key;
      switch (i % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 8;
          break;
        case 2:
          key = 68;
          break;
        case 3:
          key = 47;
          break;
        default:
          key = 91;
          break;
      }
      ans[i] = (char) (ans[i] ^ key);
      i++;
    }

    return new String(ans);
  }

  private void superLoadChildren(ViewFactory factory) {
    super.loadChildren(factory);
  }

  private void superChildAllocation(int index, Rectangle alloc) {
    super.childAllocation(index, alloc);
  }

  private void superInsertUpdate(DocumentEvent event, Shape alloc, ViewFactory factory) {
    super.insertUpdate(event, alloc, factory);
  }

  private float superGetMaximumSpan(int axis) {
    return super.getMaximumSpan(axis);
  }

  private float superGetPreferredSpan(int axis) {
    return super.getPreferredSpan(axis);
  }

  private float superGetMinimumSpan(int axis) {
    return super.getMinimumSpan(axis);
  }

  private SizeRequirements superCalculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
    return super.calculateMajorAxisRequirements(axis, requirements);
  }

  private SizeRequirements superCalculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
    return super.calculateMinorAxisRequirements(axis, requirements);
  }

}
