package obnotia.administration.renderers;

import java.awt.Container;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class CssBlockView extends BlockView implements MarginView {
    boolean compatMode = false;
    boolean layoutValid = false;
    StyleSheet styleSheet;
    int cachedWidth = 0;
    int trailingSpan = 0;
    int cachedDepth = 0;
    int bottomInset = 0;
    int extraSpace = 0;
    boolean borderPainted;
    boolean transformed;
    boolean hasBorder;
    boolean boxValid = false;
    boolean anyFloat = false;
    boolean changed = false;
    int depth = 0;
    float cachedSpanAlign = -1f;
    float cachedFloatWidth = -1f;
    boolean fixedWidthValid;
    boolean heightValid = false;

    public float computeHeight() {
        if (CssLayoutUtil.getCssValue(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null) {
            float pixels = CssLayoutUtil.parseLength(CssLayoutUtil.getCssValue(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
            if (pixels != -1f)
                return pixels;
        }

        AttributeSet postprocessedHeightSet = getElement().getAttributes();
        String height = (String) postprocessedHeightSet.getAttribute(unscramble(""));
        AttributeSet viewAttributes = getAttributes();
        if (height == null) {
            height = (String) viewAttributes.getAttribute(unscramble(""));
        }
        if (height == null) {
            height = (String) postprocessedHeightSet.getAttribute(CssProperty.PROP_TEN);
        }
        if (height == null) {
            height = (String) viewAttributes.getAttribute(CssProperty.PROP_TEN);
        }
        if (!((height != null && postprocessedHeightSet.isDefined(unscramble("")))
                || viewAttributes.isDefined(CssProperty.PROP_TEN)
                || postprocessedHeightSet.isDefined(CssProperty.PROP_TEN)))
            return -1f;
        // relative to this view's own font
        if (height != null && height.indexOf(unscramble("")) != -1 && height.indexOf(unscramble("")) == -1) {

            float emCount = CssLayoutUtil.parseEmCount(height);
            if (emCount != -1) {
                int myResolvedEmHeight = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                changed = true;
                return myResolvedEmHeight;
            }
            return -1f;
        }
        // relative to the root view's font
        if (height != null && height.indexOf(unscramble("")) != -1) {
            float emCount = CssLayoutUtil.parseEmCount(height);
            if (emCount != -1) {
                Container elemContainer = getContainer();
                if (elemContainer != null) {
                    elemContainer = getContainer();
                    View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                    int myResolvedEmHeight = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmHeight;
                }
            }
            return -1f;
        }
        if (height == null || height.indexOf("") == -1)
            return -1f;
        if (getElement().getName().equals(unscramble("")))
            return -1f;
        if (getElement().getName().equals(unscramble("")))
            return -1f;
        String withoutPercentage;
        try {
            withoutPercentage = height.substring(0, height.indexOf(""));
        } catch (Throwable t) {
            return -1f;
        }
        try {
            float percents = Float.parseFloat(withoutPercentage);
            if (percents == -1f)
                return -1f;

            if (!(getParent() instanceof BoxView))
                return -1f;

            getParent().getAttributes();

            if (getParent() instanceof CssBlockView) {
                float parentHeight = ((CssBlockView) getParent()).getResolvedHeight();
                if (parentHeight == -1f)
                    return -1f;
            }
            return (int) (((BoxView) getParent()).getHeight() * percents / 100f);
        } catch (Throwable t) {
            return -1f;
        }
    }

    public int getWidth() {
        return super.getWidth();
    }


    public float getResolvedWidth() {
        if (!fixedWidthValid) {
            cachedSpanAlign = computeWidth();
            fixedWidthValid = true;
        }
        return cachedSpanAlign;
    }

    public float getResolvedHeight() {
        if (!heightValid) {
            cachedFloatWidth = computeHeight();
            heightValid = true;
        }
        return cachedFloatWidth;
    }



    public float computeWidth() {
        float pixels = CssLayoutUtil.resolveCssWidth(getStyleSheet(), this);
        if (pixels != -1f)
            return pixels;

        AttributeSet as = getElement().getAttributes();
        String width = (String) as.getAttribute(unscramble(""));
        AttributeSet viewAttributes = getAttributes();
        if (width == null) {
            width = (String) viewAttributes.getAttribute(unscramble(""));
        }
        if (width == null) {
            width = (String) as.getAttribute(CssProperty.PROP_NINE);
        }
        if (width == null) {
            width = (String) viewAttributes.getAttribute(CssProperty.PROP_NINE);
        }
        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || viewAttributes.isDefined(unscramble(""))
                || viewAttributes.isDefined(CssProperty.PROP_NINE)
                || as.isDefined(CssProperty.PROP_NINE)
                ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);

                if (emCount != -1) {
                    float myResolvedEmWidth = (getStyleSheet().getFont(getAttributes()).getSize2D() * emCount);
                    changed = true;
                    return (int) myResolvedEmWidth;
                }
                return -1f;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        float myResolvedEmWidth = (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize2D() * emCount);
                        changed = true;
                        return (int) myResolvedEmWidth;
                    }
                }
                return -1f;
            }
            if (width == null || width.indexOf("") == -1)
                return -1f;

            String withoutPercentage;


            if (this != null)
                return -1f;

            try {
                withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return -1f;

                if (getParent() instanceof CssBlockView) {
                    float parentWidth = ((CssBlockView) getParent()).getResolvedWidth();
                    if (parentWidth == -1f)
                        parentWidth = ((CssBlockView) getParent()).getWidth();

                    String parentName = getParent().getElement().getName();
                    if (parentName.equals(unscramble("")))
                        parentWidth = ((CssBlockView) getParent()).getPreferredSpan(View.X_AXIS);

                    float resolved = parentWidth * percents / 100f;
                    if (resolved > 0 && CssLayoutUtil.usesBoxModel(this))
                        resolved = resolved - computeLeftInset() - computeRightInset() - computeTopSpacing() - computeFixedWidth();

                    if (CssLayoutUtil.usesBoxModel(getParent()))
                        resolved = resolved - ((CssBlockView) getParent()).computeLeftInset() - ((CssBlockView) getParent()).computeRightInset();

                    if (resolved < 0)
                        return -1f;
                    return resolved;
                } else {
                    if (!(getParent() instanceof BoxView))
                        return -1f;
                    return (int) ((((BoxView) getParent()).getWidth()) * percents / 100f);
                }
            } catch (Throwable t) {
                return -1f;
            }
        }
        return -1f;
    }

    public float computeSpan(View elem, float maxSpanParam) {
        AttributeSet as = elem.getElement().getAttributes();
        String width = null;
        if (as.isDefined(unscramble(""))
                && as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
            width = (String) as.getAttribute(unscramble(""));
        }

        AttributeSet latestWidthSet = elem.getAttributes();

        if (width == null) {
            width = (String) latestWidthSet.getAttribute(unscramble(""));
        }

        float span = -1f;
        if (width != null) {
            span = CssLayoutUtil.parseLength(width.toString());
        }

        if (span != -1f) {
            return span;
        }

        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || latestWidthSet.isDefined(unscramble("")) ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);

                if (emCount != -1) {
                    int myResolvedEmWidth = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmWidth;
                }
                return span;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        int myResolvedEmWidth = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                        changed = true;
                        return myResolvedEmWidth;
                    }
                }
                return span;
            }
            if (width == null || width.indexOf("") == -1)
                return span;

            try {
                String withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return span;


                if (getParent() instanceof CssBlockView) {
                    float parentWidth = maxSpanParam;
                    if (parentWidth == -1f)
                        return span;

                    if (parentWidth <= 0)
                        return span;
                    int resolved = (int) ((parentWidth) * percents / 100f)
                            - computeLeftInset()
                            - computeRightInset()
                            - computeTopSpacing()
                            - computeFixedWidth()
                            - ((CssBlockView) getParent()).computeLeftInset()
                            - ((CssBlockView) getParent()).computeRightInset();
                    if (resolved < 0)
                        return -1f;
                    return resolved;
                } else {
                    return span;
                }
            } catch (Throwable t) {
            }
        }
        return span;
    }

    public float computeInnerWidth() {
        AttributeSet as = getElement().getAttributes();
        String width = null;
        if (as.isDefined(unscramble(""))
                && as.containsAttribute(unscramble(""), as.getAttribute(unscramble("")))) {
            width = (String) as.getAttribute(unscramble(""));
        }

        AttributeSet latestWidthSet = getAttributes();

        if (width == null) {
            width = (String) latestWidthSet.getAttribute(unscramble(""));
        }

        float span = -1f;

        if (width != null) {
            span = CssLayoutUtil.parseLength(width.toString());
        }

        if (span != -1f) {
            return span;
        }

        boolean isDefined = width != null ? true : false;
        isDefined &= as.isDefined(unscramble(""))
                || latestWidthSet.isDefined(unscramble("")) ? true : false;

        if (isDefined) {
            // relative to this view's own font
            if (width != null && width.indexOf(unscramble("")) != -1 && width.indexOf(unscramble("")) == -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);

                if (emCount != -1) {
                    int myResolvedEmWidth = (int) (getStyleSheet().getFont(getAttributes()).getSize() * emCount);
                    changed = true;
                    return myResolvedEmWidth;
                }
                return span;
            }
            // relative to the root view's font
            if (width != null && width.indexOf(unscramble("")) != -1) {
                float emCount = CssLayoutUtil.parseEmCount(width);
                if (emCount != -1) {
                    Container elemContainer = getContainer();
                    if (elemContainer != null) {
                        elemContainer = getContainer();
                        View editorViewElem = ((JEditorPane) elemContainer).getUI().getRootView((JEditorPane) getContainer());
                        int myResolvedEmWidth = (int) (getStyleSheet().getFont(editorViewElem.getAttributes()).getSize() * emCount);
                        changed = true;
                        return myResolvedEmWidth;
                    }
                }
                return span;
            }
            if (width == null || width.indexOf("") == -1)
                return span;

            if (this != null)
                return -1f;

            try {
                String withoutPercentage = width.substring(0, width.indexOf(""));
                float percents = Float.parseFloat(withoutPercentage);
                if (percents == -1f) return span;

                if (getParent() instanceof CssBlockView) {
                    float w = ((CssBlockView) getParent()).getResolvedWidth();
                    if (w == -1f) {
                        w = ((CssBlockView) getParent()).getWidth();
                    }

                    if (w == -1f)
                        return span;

                    if (w <= 0)
                        return span;
                    int resolved = (int) ((w) * percents / 100f)
                            - computeLeftInset()
                            - computeRightInset()
                            - computeTopSpacing()
                            - computeFixedWidth()
                            - ((CssBlockView) getParent()).computeLeftInset()
                            - ((CssBlockView) getParent()).computeRightInset();
                    if (resolved < 0)
                        return -1f;
                    return resolved;
                }
            } catch (Throwable t) {
            }
        }
        return span;
    }


}
