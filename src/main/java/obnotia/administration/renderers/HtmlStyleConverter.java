/*
 * Turns Swing text attribute sets, keyed by CSS attributes and HTML tags, into attribute sets
 * shaped for HTML output: inline style strings, tag markers such as B, I, U, STRIKE, SUP and SUB,
 * FONT tag attributes and SPAN wrappers. convertAttributes is the entry point. It clears the
 * target, then picks one of three instance conversions by HtmlEditor's static mode flags. Each
 * conversion walks the attribute names once, building a style string while copying or mapping the
 * other keys. It then places that style directly on the result, in a SPAN set or, in font mode, in
 * the FONT set, depending on whether the source has a CONTENT tag and a nested SPAN; nested SPAN
 * sets are converted by recursive calls. convertSpanAttributes is a static variant that moves font
 * family, size and color into FONT attributes through applyFontProperty, while the instance
 * conversions resolve font sizes through the document's style sheet.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class converts style attributes to html tags and vice-versa.
 */
public class HtmlStyleConverter {

  /**
   * Supplies the style sheet that turns font-size values into concrete point sizes; every
   * font-size branch calls document.getStyleSheet(), so this must be set before a conversion meets
   * a font size.
   */
  HTMLDocument document;
  private boolean enabled = false;
  /**
   * Target used when convertAttributes gets a null ret. In text mode the returned object is this
   * same instance, so a caller keeping it sees it cleared by the next null-target call; the other
   * two modes return a copy instead.
   */
  MutableAttributeSet defaultAttributes = new SimpleAttributeSet();
  MutableAttributeSet tempAttributes = new SimpleAttributeSet();

  /**
   * Returns the converted form of attrs. In text mode the conversion fills ret itself; in font and
   * style mode it works on a copy of the just-cleared ret, so the caller's ret stays empty and
   * only the returned set holds the result.
   */
  public AttributeSet convertAttributes(AttributeSet attrs, MutableAttributeSet ret) {
    if (ret == null) {
      ret = defaultAttributes;
    }

    // Clears every attribute already in ret so nothing from an earlier conversion mixes into this
    // one.
    ret.removeAttributes(ret);

    // Mode order matters: text conversion wins when its flag is set, font conversion is tried
    // next, and style conversion is the fallback when neither flag is set.
    if (HtmlEditor.useTextConversion()) {
      convertTextAttributes(attrs, ret);
    } else if (HtmlEditor.useFontConversion()) {
      ret = convertFontAttributes(attrs, (MutableAttributeSet) ret.copyAttributes());
    } else {
      ret = convertStyleAttributes(attrs, (MutableAttributeSet) ret.copyAttributes());
    }

    return ret;
  }

  /**
   * Reports whether the value of key at the top level of attrs is repeated, with an equal value,
   * inside the nested set stored under SPAN, CustomTag.defaultTag or A. For example, color red at
   * the top and red inside the SPAN set gives true; blue inside the SPAN set gives false unless
   * one of the other two nested sets holds red. All three checks run and their results are OR-ed.
   */
  public static boolean hasInheritedAttribute(AttributeSet attrs, Object key) {
    boolean ok = false;
    // Whatever is stored under each of these three keys must be an AttributeSet, since it is cast
    // before the lookup.
    if (attrs.isDefined(HTML.Tag.SPAN)
        && ((AttributeSet) attrs.getAttribute(HTML.Tag.SPAN)).containsAttribute(key, attrs.getAttribute(key))) {
      ok = true;
    }
    if (attrs.isDefined(CustomTag.defaultTag)
        && ((AttributeSet) attrs.getAttribute(CustomTag.defaultTag)).containsAttribute(key, attrs.getAttribute(key))) {
      ok = true;
    }
    if (attrs.isDefined(HTML.Tag.A)
        && ((AttributeSet) attrs.getAttribute(HTML.Tag.A)).containsAttribute(key, attrs.getAttribute(key))) {
      ok = true;
    }
    return ok;
  }

  /**
   * Converts attrs into tag markers plus one accumulated inline style. CSS-like keys become tags,
   * an ALIGN attribute or text in fontStyle; HTML-side keys are copied, with nested FONT and B/I/U
   * sets filtered first. A null attrs returns ret untouched.
   */
  public MutableAttributeSet convertStyleAttributes(AttributeSet attrs, MutableAttributeSet ret) {
    if (attrs == null) {
      return ret;
    }
    Enumeration en = attrs.getAttributeNames();
    String fontStyle = "";

    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      // CssProperty keys are skipped before any other test, so they never reach the style string
      // or ret.
      if (key instanceof CssProperty) continue;

      // Accepts real CSS attributes, custom CSS attributes and any key AttributeFilter allows;
      // everything else goes to the HTML-key branch further down.
      if ((key instanceof CSS.Attribute) || (key instanceof CustomCssAttribute) || AttributeFilter.isAllowed(key)) {

        if (key == CSS.Attribute.FONT_SIZE) {
          // A null font-size value is skipped rather than written as text.
          if (attrs.getAttribute(key) == null) continue;
          String fontSize = attrs.getAttribute(key).toString();

          // plainValue uses the non-short-circuit &, so both suffix tests always run; together
          // with the tests below it decides whether the size is recomputed from the style sheet or
          // copied verbatim.
          boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
          // When every suffix and keyword test passes, the written size is the point size of the
          // font the style sheet resolves for the whole attrs, not the raw string; otherwise the
          // raw string goes into fontStyle as it is.
          if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith(decodeString(""))
              && !fontSize.endsWith("")
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString(""))) {
            // size taken from the style sheet font
            if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
              // The two branches differ only in the literals around the size, chosen by the prefix
              // of HtmlEditor.editorMode.
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            } else {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            }
          } else {
            fontStyle += decodeString("") + fontSize + "";
          }
        }
        else if (key == CSS.Attribute.FONT_WEIGHT) { // if tag <b>
          Object fontWeight = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);
          // A non-null weight other than the literal tested here either becomes a B marker, when
          // it matches one of the three names on the next line, or is written to fontStyle.
          if ((fontWeight != null) && (!(fontWeight.toString().equals(decodeString(""))))) {
            if ((fontWeight.toString().equalsIgnoreCase(decodeString(""))) || (fontWeight.toString().equalsIgnoreCase(decodeString(""))) || (fontWeight.toString().equalsIgnoreCase(decodeString("")))) {
              // mergeAttribute stores EMPTY only when B is absent or already EMPTY, so repeated
              // bold keys leave a single marker and an existing B set with contents is kept.
              mergeAttribute(ret, HTML.Tag.B, SimpleAttributeSet.EMPTY);
            }
            else
              fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
          // A weight equal to the literal skipped above is written to fontStyle here, so every
          // non-null weight ends up either as B or as style text.
          if (!(fontWeight == null) && (fontWeight.toString().equals(decodeString(""))) && (attrs.isDefined(CSS.Attribute.FONT_WEIGHT))) {
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
        else if (key == CSS.Attribute.FONT_STYLE) { // if tag <i>
          if (attrs.getAttribute(key).toString().indexOf(decodeString("")) >= 0) {
            mergeAttribute(ret, HTML.Tag.I, SimpleAttributeSet.EMPTY);
          }
        }
        else if (key == CSS.Attribute.TEXT_DECORATION) {
          // One text-decoration value can give several results, for example both U and STRIKE when
          // it contains both tested texts, plus the whole value in fontStyle when the third test
          // matches.
          String textDeco = attrs.getAttribute(key).toString();

          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <u>
            mergeAttribute(ret, HTML.Tag.U, SimpleAttributeSet.EMPTY);
          }
          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <strike>
            mergeAttribute(ret, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
          }
          if (textDeco.indexOf(decodeString("")) >= 0)
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
        }
        else if (key == CSS.Attribute.VERTICAL_ALIGN) {
          // Vertical alignment only produces SUP or SUB markers; a value matching neither test is
          // dropped.
          String vertAlign = attrs.getAttribute(key).toString();

          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sup>
            mergeAttribute(ret, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sub>
            mergeAttribute(ret, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
        }
        else if ((key == CSS.Attribute.TEXT_ALIGN) && attrs.isDefined(HTML.Attribute.ALIGN)) { // text-align in CSS and ALIGN in tag
          // text-align becomes the HTML ALIGN attribute only when attrs already carries ALIGN;
          // because mergeAttribute keeps a String already stored under ALIGN, the first value
          // wins. Without ALIGN, text-align falls through to the generic style branch.
          mergeAttribute(ret, HTML.Attribute.ALIGN, attrs.getAttribute(key).toString());
        }
        else if (attrs.getAttribute(key) != null) { // other style
          // Remaining non-null values are written as key then value, each entry led by a space
          // that the final trim removes from the first; values with empty text are skipped.
          if (attrs.getAttribute(key).toString() != null) {
            String otherStyle = (attrs.getAttribute(key).toString());
            if (!otherStyle.equals(""))
              fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
      }
      else {

        // A nested FONT set is split: its CSS entries join the outer fontStyle, while its other
        // keys, minus color, size, face and the depth flag, go into a new FONT set.
        if ((key == HTML.Tag.FONT) && (attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)) {
          AttributeSet fontAttrs = (AttributeSet) attrs.getAttribute(key);
          SimpleAttributeSet fontAttributes = new SimpleAttributeSet();
          Enumeration enumeration = fontAttrs.getAttributeNames();
          while (enumeration.hasMoreElements()) {
            Object fontKey = enumeration.nextElement();
            if (key instanceof CssProperty) continue;

            if ((fontKey instanceof CSS.Attribute) || (key instanceof CustomCssAttribute)) {

              // Sizes inside FONT are resolved against the nested set fontAttrs rather than the
              // outer attrs, so the style sheet sees only the FONT tag's own attributes.
              if (fontKey == CSS.Attribute.FONT_SIZE) {
                if (fontAttrs.getAttribute(fontKey) == null) continue;
                String fontSize = fontAttrs.getAttribute(fontKey).toString();

                boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
                if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith("")
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString(""))) {
                  if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  } else {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  }
                } else {
                  fontStyle += decodeString("") + fontSize + "";
                }
              }
              else {
                fontStyle += " " + fontKey + "" + fontAttrs.getAttribute(fontKey) + "";
              }
            }
            else if ((fontKey != HTML.Attribute.COLOR) && (fontKey != HTML.Attribute.SIZE) && (fontKey != HTML.Attribute.FACE) && (fontKey != RenderFlags.depthAttribute)) {
              fontAttributes.addAttribute(fontKey, fontAttrs.getAttribute(fontKey));
            }
          }
          // The new FONT set is added only when something survived the filter, and it replaces any
          // FONT value already in ret.
          if (!fontAttributes.isEmpty()) {
            ret.addAttribute(HTML.Tag.FONT, fontAttributes);
          }
        }
        else if ((key == HTML.Tag.B) || (key == HTML.Tag.I) || (key == HTML.Tag.U)) {
          if ((attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)
              && (((AttributeSet) attrs.getAttribute(key)).getAttributeCount() > 0)) {
            ret.addAttribute(key, attrs.getAttribute(key));
          }
        }
        else if (!(key instanceof CustomCssAttribute)
            && !((key instanceof String) && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))) {
          // Every other key is copied unchanged unless it is a custom CSS attribute or a String
          // key equal, ignoring case, to one of the two tested names.
          ret.addAttribute(key, attrs.getAttribute(key));
        }
      }
    }
    // Add Styles to the attribute Set
    if (fontStyle.length() <= 0) {
      // An empty fontStyle means there is no style to place; ret already holds every tag and
      // attribute gathered above.
      return ret;
    }
    // Without a CONTENT tag the style goes straight onto ret as STYLE; with one it is wrapped in a
    // SPAN set below.
    if (!CssLayoutUtil.isTagDefined(attrs, HTML.Tag.CONTENT)) {
      if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
        // The source's nested SPAN is converted recursively into a fresh set and stored as SPAN,
        // while this level's style stays on ret itself, so the two styles are not merged on this
        // path.
        MutableAttributeSet tempAttributes = convertStyleAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());

        ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
        ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
        return ret;
      }
      // After trimming, a style made only of spaces is not written.
      if (fontStyle.trim().equals(""))
        return ret;
      ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
      return ret;
    }

    // A new set carries this level's style into the SPAN entry that wraps the content.
    SimpleAttributeSet tempAttributes = new SimpleAttributeSet();
    tempAttributes.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());

    if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
      // Each recursive call goes one level deeper into nested SPAN values and returns that level's
      // tags and style in a fresh set.
      MutableAttributeSet spanAttributes = convertStyleAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
      // if this inherited style has accumulated a style
      // then add it to this inherited style
      if (spanAttributes.getAttribute(HTML.Attribute.STYLE) == null) {
        tempAttributes.addAttributes(spanAttributes);
      }
      else {
        // This level's style is placed before the converted span's style, and the combined string
        // replaces the STYLE that addAttributes copies in on the next line, so the order of these
        // two steps matters.
        String tempAttributesStyle = fontStyle + "" + (String) spanAttributes.getAttribute(HTML.Attribute.STYLE);
        tempAttributes.addAttributes(spanAttributes);
        tempAttributes.addAttribute(HTML.Attribute.STYLE, tempAttributesStyle.trim());
      }
      ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
      return ret;
    }
    // With no nested SPAN, the SPAN entry holds only this level's style.
    ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
    return ret;
  }

  /**
   * Same walk as convertStyleAttributes, but font family, color and, where the style sheet has a
   * matching size slot, font size move into the FONT tag's FACE, COLOR and SIZE attributes instead
   * of inline style. With a CONTENT tag and no nested SPAN, the remaining style is also folded
   * into the FONT set.
   */
  public MutableAttributeSet convertFontAttributes(AttributeSet attrs, MutableAttributeSet ret) {
    if (attrs == null) {
      return ret;
    }
    Enumeration en = attrs.getAttributeNames();
    String fontStyle = "";

    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      if (key instanceof CssProperty) continue;

      if ((key instanceof CSS.Attribute) || (key instanceof CustomCssAttribute) || AttributeFilter.isAllowed(key)) {

        if (key == CSS.Attribute.FONT_SIZE) {
          if (attrs.getAttribute(key) == null) continue;
          String fontSize = attrs.getAttribute(key).toString();

          boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
          if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith(decodeString(""))
              && !fontSize.endsWith("")
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString(""))) {
            if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            } else {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            }
          }
          else {
            // The document's style sheet must be a CachingStyleSheet, since it is cast here.
            CachingStyleSheet styleSheet = (CachingStyleSheet) document.getStyleSheet();
            Font font = document.getStyleSheet().getFont(attrs);
            // The style sheet's point size is divided by 1.33 and truncated to int before the
            // lookup; for example, 16 becomes 12.03 and then 12. A result of -1 means no matching
            // slot, and the raw size is kept as inline style instead.
            int sizeIndex = CachingStyleSheet.fontSizeIndex((int) (font.getSize() / 1.33f));
            if (sizeIndex == -1) {
              fontStyle += decodeString("") + fontSize + "";
            }
            else {
              // store the size as a size attribute of the font tag
              MutableAttributeSet fontAttribute = (MutableAttributeSet) ret.getAttribute(HTML.Tag.FONT);
              if (fontAttribute == null) fontAttribute = new SimpleAttributeSet();
              // The same truncated size goes to fontSizeSlot, and its result, as text, becomes the
              // FONT SIZE attribute; an existing FONT set in ret is extended, not replaced.
              fontAttribute.addAttribute(HTML.Attribute.SIZE, CachingStyleSheet.fontSizeSlot((int) (document.getStyleSheet().getFont(attrs).getSize() / 1.33f)) + "");
              ret.addAttribute(HTML.Tag.FONT, fontAttribute);
            }
          }
        }
        else if (key == CSS.Attribute.FONT_WEIGHT) { // if tag <b>
          Object fontWeight = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);
          // Weight handling matches convertStyleAttributes: each non-null weight becomes either a
          // B marker or style text.
          if ((fontWeight != null) && (!(fontWeight.toString().equals(decodeString(""))))) {
            if ((fontWeight.toString().equalsIgnoreCase(decodeString(""))) || (fontWeight.toString().equalsIgnoreCase(decodeString(""))) || (fontWeight.toString().equalsIgnoreCase(decodeString("")))) {
              mergeAttribute(ret, HTML.Tag.B, SimpleAttributeSet.EMPTY);
            }
            else
              fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
          if (!(fontWeight == null) && (fontWeight.toString().equals(decodeString(""))) && (attrs.isDefined(CSS.Attribute.FONT_WEIGHT))) {
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
        else if (key == CSS.Attribute.FONT_STYLE) { // if tag <i>
          if (attrs.getAttribute(key).toString().indexOf(decodeString("")) >= 0) {
            mergeAttribute(ret, HTML.Tag.I, SimpleAttributeSet.EMPTY);
          }
        }
        else if (key == CSS.Attribute.TEXT_DECORATION) {
          String textDeco = attrs.getAttribute(key).toString();

          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <u>
            mergeAttribute(ret, HTML.Tag.U, SimpleAttributeSet.EMPTY);
          }
          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <strike>
            mergeAttribute(ret, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
          }
          if (textDeco.indexOf(decodeString("")) >= 0)
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
        }
        else if (key == CSS.Attribute.VERTICAL_ALIGN) {
          String vertAlign = attrs.getAttribute(key).toString();

          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sup>
            mergeAttribute(ret, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sub>
            mergeAttribute(ret, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
        }
        else if ((key == CSS.Attribute.TEXT_ALIGN) && attrs.isDefined(HTML.Attribute.ALIGN)) { // text-align in CSS and ALIGN in tag
          mergeAttribute(ret, HTML.Attribute.ALIGN, attrs.getAttribute(key).toString());
        }
        else if (key == CSS.Attribute.FONT_FAMILY) {
          // Font family becomes FACE on ret's FONT set, which is created the first time; color
          // below follows the same pattern, so family, color and size gather in one FONT set.
          MutableAttributeSet fontAttribute = (MutableAttributeSet) ret.getAttribute(HTML.Tag.FONT);
          if (fontAttribute == null) fontAttribute = new SimpleAttributeSet();
          fontAttribute.addAttribute(HTML.Attribute.FACE, attrs.getAttribute(key).toString() + "");
          ret.addAttribute(HTML.Tag.FONT, fontAttribute);
        }
        else if (key == CSS.Attribute.COLOR) {
          MutableAttributeSet fontAttribute = (MutableAttributeSet) ret.getAttribute(HTML.Tag.FONT);
          if (fontAttribute == null) fontAttribute = new SimpleAttributeSet();
          fontAttribute.addAttribute(HTML.Attribute.COLOR, attrs.getAttribute(key).toString() + "");
          ret.addAttribute(HTML.Tag.FONT, fontAttribute);
        }
        else if (attrs.getAttribute(key) != null) { // other style
          if (attrs.getAttribute(key).toString() != null) {
            String otherStyle = (attrs.getAttribute(key).toString());
            if (!otherStyle.equals(""))
              fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
      }
      else {

        if ((key == HTML.Tag.FONT) && (attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)) {
          AttributeSet fontAttrs = (AttributeSet) attrs.getAttribute(key);
          SimpleAttributeSet fontAttributes = new SimpleAttributeSet();
          Enumeration enumeration = fontAttrs.getAttributeNames();
          while (enumeration.hasMoreElements()) {
            Object fontKey = enumeration.nextElement();
            if (key instanceof CssProperty) continue;

            if ((fontKey instanceof CSS.Attribute) || (key instanceof CustomCssAttribute)) {

              if (fontKey == CSS.Attribute.FONT_SIZE) {
                if (fontAttrs.getAttribute(fontKey) == null) continue;
                String fontSize = fontAttrs.getAttribute(fontKey).toString();

                boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
                if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith("")
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString(""))) {
                  if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  } else {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  }
                } else {
                  fontStyle += decodeString("") + fontSize + "";
                }
              }
              else {
                fontStyle += " " + fontKey + "" + fontAttrs.getAttribute(fontKey) + "";
              }
            }
            else if ((fontKey != HTML.Attribute.COLOR) && (fontKey != HTML.Attribute.SIZE) && (fontKey != HTML.Attribute.FACE) && (fontKey != RenderFlags.depthAttribute)) {
              fontAttributes.addAttribute(fontKey, fontAttrs.getAttribute(fontKey));
            }
          }
          // If the nested FONT key is enumerated after family, color or size keys, this replaces
          // the FONT set they filled, so enumeration order affects the result.
          if (!fontAttributes.isEmpty()) {
            ret.addAttribute(HTML.Tag.FONT, fontAttributes);
          }
        }
        else if ((key == HTML.Tag.B) || (key == HTML.Tag.I) || (key == HTML.Tag.U)) {
          if ((attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)
              && (((AttributeSet) attrs.getAttribute(key)).getAttributeCount() > 0)) {
            ret.addAttribute(key, attrs.getAttribute(key));
          }
        }
        else if (!(key instanceof CustomCssAttribute)
            && !((key instanceof String) && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))) {
          ret.addAttribute(key, attrs.getAttribute(key));
        }
      }
    }
    // Add Styles to the attribute Set
    if (fontStyle.length() <= 0) {
      return ret;
    }
    if (!CssLayoutUtil.isTagDefined(attrs, HTML.Tag.CONTENT)) {
      if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
        // On this non-CONTENT path the nested SPAN is converted with convertStyleAttributes even
        // in font mode, so its fonts stay as inline style.
        MutableAttributeSet tempAttributes = convertStyleAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());

        ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
        ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
        return ret;
      }
      // After trimming, a style made only of spaces is not written.
      if (fontStyle.trim().equals(""))
        return ret;
      ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
      return ret;
    }

    SimpleAttributeSet tempAttributes = new SimpleAttributeSet();
    tempAttributes.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());

    Object attribute = attrs.getAttribute(HTML.Tag.SPAN);
    if (attribute != null) {
      // On the CONTENT path the nested SPAN is converted with convertFontAttributes, so the span's
      // fonts also become FONT attributes before being merged as in the style version.
      MutableAttributeSet spanAttributes = convertFontAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
      // if this inherited style has accumulated a style
      // then add it to this inherited style
      if (spanAttributes.getAttribute(HTML.Attribute.STYLE) == null) {
        tempAttributes.addAttributes(spanAttributes);
      }
      else {
        String tempAttributesStyle = fontStyle + "" + (String) spanAttributes.getAttribute(HTML.Attribute.STYLE);
        tempAttributes.addAttributes(spanAttributes);
        tempAttributes.addAttribute(HTML.Attribute.STYLE, tempAttributesStyle.trim());
      }
      ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
      return ret;
    }
    // With CONTENT and no nested SPAN, the style is merged into the FONT set, created if needed,
    // so the output has one FONT entry carrying STYLE next to any FACE, COLOR or SIZE.
    attribute = ret.getAttribute(HTML.Tag.FONT);
    MutableAttributeSet fontAttribute = (MutableAttributeSet) attribute;
    if (fontAttribute == null) fontAttribute = new SimpleAttributeSet();
    fontAttribute.addAttributes(tempAttributes);
    ret.addAttribute(HTML.Tag.FONT, fontAttribute);
    return ret;
  }

  /**
   * Static conversion that does not use document: font family, size and color go to
   * applyFontProperty, other CSS keys become tag markers, ALIGN or separated key and value pairs,
   * and non-CSS keys are copied. Unlike the instance methods it does not skip CssProperty keys or
   * consult AttributeFilter.
   */
  public static MutableAttributeSet convertSpanAttributes(AttributeSet attrs,
          MutableAttributeSet ret) {
    if (attrs == null) {
      return ret;
    }
    Enumeration en = attrs.getAttributeNames();
    String fontStyle = "";

    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      if ((key instanceof CSS.Attribute) || (key instanceof CustomCssAttribute)) {

        if ((key == CSS.Attribute.FONT_FAMILY)
                || (key == CSS.Attribute.FONT_SIZE) || (key == CSS.Attribute.COLOR)) {

          // Font properties of an element whose name is an unknown tag are skipped entirely.
          if ((attrs == null) || (attrs.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag))
            continue;

          // A property is rewritten into FONT attributes unless its value is inherited from a
          // nested SPAN, default-tag or A set and attrs also has a FONT set; in that case the
          // existing FONT set is copied over as it is.
          if (!hasInheritedAttribute(attrs, key) || (attrs.getAttribute(HTML.Tag.FONT) == null)) {
            applyFontProperty((CSS.Attribute) key, attrs, ret);
          }
          else {
            Object fontAttrs = attrs.getAttribute(HTML.Tag.FONT);
            if (fontAttrs != null)
              ret.addAttribute(HTML.Tag.FONT, attrs.getAttribute(HTML.Tag.FONT));
            else {
              MutableAttributeSet newAttrs = (MutableAttributeSet) ((AttributeSet) attrs.getAttribute(HTML.Tag.SPAN)).copyAttributes();
              newAttrs.addAttribute(key, attrs.getAttribute(key));
              //in case we have both SPAN and FONT applied to the tag
              Object value = ret.getAttribute(HTML.Tag.SPAN);

              if (value == null) {
                ret.addAttribute(HTML.Tag.SPAN, newAttrs);
              }
              else {
                MutableAttributeSet spanAttributes =
                    (MutableAttributeSet) ret.getAttribute(HTML.Tag.SPAN);
                newAttrs.addAttributes(spanAttributes);
                ret.addAttribute(HTML.Tag.SPAN, newAttrs);
              }
            }
          }
        }
        else if (key == CSS.Attribute.FONT_WEIGHT) { // if tag <b>
          Object fontWeight = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);

          // Every non-null weight other than the tested literal becomes a B marker; unlike the
          // instance methods, no weight is written to the style.
          if (!(fontWeight == null) &&
              !fontWeight.toString().equals(decodeString(""))) {
            mergeAttribute(ret, HTML.Tag.B, SimpleAttributeSet.EMPTY);
          }
        }
        else if (key == CSS.Attribute.FONT_STYLE) { // if tag <i>
          // Italic, decoration and vertical-align tests follow the instance methods, except that
          // no decoration text is written to the style here.
          if (attrs.getAttribute(key).toString().indexOf(decodeString("")) >= 0)
            mergeAttribute(ret, HTML.Tag.I, SimpleAttributeSet.EMPTY);
        }
        else if (key == CSS.Attribute.TEXT_DECORATION) {
          String textDeco = attrs.getAttribute(key).toString();

          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <u>
            mergeAttribute(ret, HTML.Tag.U, SimpleAttributeSet.EMPTY);
          }
          if (textDeco.indexOf(decodeString("")) >= 0) { // if tag <strike>
            mergeAttribute(ret, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
          }
        }
        else if (key == CSS.Attribute.VERTICAL_ALIGN) {
          String vertAlign = attrs.getAttribute(key).toString();

          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sup>
            mergeAttribute(ret, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
          if (vertAlign.indexOf(decodeString("")) >= 0) // if tag <sub>
            mergeAttribute(ret, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
        }
        else if ((key == CSS.Attribute.TEXT_ALIGN) && attrs.isDefined(HTML.Attribute.ALIGN)) { // text-align in CSS and ALIGN in tag
          mergeAttribute(ret, HTML.Attribute.ALIGN, attrs.getAttribute(key).toString());
        }
        else {
          // Null values are skipped before any separator is added, so they leave no dangling
          // separator.
          if ((attrs.getAttribute(key) == null) || (attrs.getAttribute(key).toString() == null))
            continue;

          // The separator literal is added only before the second and later entries, so the string
          // never starts with one.
          if (fontStyle.length() > 0) fontStyle += decodeString("");
          if (attrs.getAttribute(key) == null) continue;
          fontStyle += key + decodeString("") + attrs.getAttribute(key);
        }
      }
      else {
        // A non-CSS key whose text matches the tested name is also written as style text, with the
        // same separator rule.
        if (key.toString().equalsIgnoreCase(decodeString(""))) {
          if (fontStyle.length() > 0) fontStyle += decodeString("");
          if (attrs.getAttribute(key) != null)
            fontStyle += key + decodeString("") + attrs.getAttribute(key);
        }
        else if ((key instanceof HTML.Tag) && (attrs.getAttribute(key) instanceof AttributeSet)
            && (key == HTML.Tag.FONT)) {
          // do not convert font tag inside script, comment or unknown tags
          Object element = attrs.getAttribute(StyleConstants.NameAttribute);
          // A nested FONT set is copied only when the element name is not SCRIPT, COMMENT or an
          // unknown tag; it then replaces any FONT set that applyFontProperty built earlier in the
          // walk.
          if ((element != HTML.Tag.SCRIPT)
              && (attrs.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.COMMENT)
              && (attrs != null)
              && !(attrs.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag)) {
            new SimpleAttributeSet();
            ret.addAttribute(HTML.Tag.FONT, attrs.getAttribute(key));
          }
        }
        else if (attrs.getAttribute(key) != null) {
          // Remaining non-null values are copied as they are; null values are dropped.
          if (attrs.getAttribute(key).toString() != null) {
            // add other attribute
            ret.addAttribute(key, attrs.getAttribute(key));
          }
        }
      }
    }

    if (fontStyle.length() > 0) {
      // When attrs has the SCRIPT tag, the collected style is discarded and ret comes back without
      // STYLE.
      if (CssLayoutUtil.isTagDefined(attrs, HTML.Tag.SCRIPT)) return ret;
      // STYLE is set on ret in every remaining case; the same string also goes into an existing
      // mutable SPAN set, or into a new SPAN when ret has a CONTENT tag and no SPAN.
      ret.addAttribute(HTML.Attribute.STYLE, fontStyle);

      if (ret.getAttribute(HTML.Tag.SPAN) != null) {
        // Only a mutable SPAN set is updated; when it is, the method returns here and the CONTENT
        // check below is not reached.
        if (ret.getAttribute(HTML.Tag.SPAN) instanceof MutableAttributeSet) {
          ((MutableAttributeSet) ret.getAttribute(HTML.Tag.SPAN)).addAttribute(HTML.Attribute.STYLE,
                  fontStyle);
          return ret;
        }
      }

      if (ret.getAttribute(HTML.Tag.SPAN) == null && CssLayoutUtil.isTagDefined(ret, HTML.Tag.CONTENT)) {
        SimpleAttributeSet tempAttributes = new SimpleAttributeSet();

        tempAttributes.addAttribute(HTML.Attribute.STYLE, fontStyle);
        ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
      }
    }

    return ret;
  }

  /**
   * Writes one font property from attrs into ret's FONT set, creating and registering that set
   * first so later changes to the same object show up in ret. Family and color map to FACE and
   * COLOR, size becomes a SIZE attribute or STYLE text, and background color is stored under its
   * CSS key. attrs must hold a value for key, since its text is read unconditionally.
   */
  private static void applyFontProperty(CSS.Attribute key, AttributeSet attrs, MutableAttributeSet ret) {
    MutableAttributeSet fontAttribute = (MutableAttributeSet) ret.getAttribute(HTML.Tag.FONT);
    if (fontAttribute == null) {
      fontAttribute = new SimpleAttributeSet();
      ret.addAttribute(HTML.Tag.FONT, fontAttribute);
    }
    String tempValue = attrs.getAttribute(key).toString();
    if (key == CSS.Attribute.FONT_FAMILY) {
      fontAttribute.addAttribute(HTML.Attribute.FACE, tempValue);
    }

    else if (key == CSS.Attribute.FONT_SIZE) {

      // The same suffix-and-keyword screen as elsewhere decides whether the value is parsed as a
      // number.
      boolean plainValue = !tempValue.endsWith(decodeString("")) & !tempValue.endsWith(decodeString(""));
      if (plainValue && !tempValue.endsWith(decodeString("")) && !tempValue.endsWith("")
          && !tempValue.trim().equals(decodeString("")) && !tempValue.trim().equals(decodeString(""))
          && !tempValue.trim().equals(decodeString("")) && !tempValue.trim().equals(decodeString(""))
          && !tempValue.trim().equals(decodeString("")) && !tempValue.trim().equals(decodeString(""))
          && !tempValue.trim().equals(decodeString(""))) {
        try {
          // A value that passes the screen but is not a valid float throws here; the catch below
          // swallows it and leaves the FONT set without any size.
          float size = Float.parseFloat(tempValue);
          // Numbers below 8 become the SIZE attribute, either through fontSizeSlotCount or
          // verbatim depending on the editor mode prefix; for example "3" parses to 3.0 and lands
          // in SIZE, while "12" goes into the FONT set's STYLE text.
          if (size < 8.0F) {
            if (HtmlEditor.editorMode.startsWith(decodeString("")))
              fontAttribute.addAttribute(HTML.Attribute.SIZE, CachingStyleSheet.fontSizeSlotCount(Float.parseFloat(tempValue)) + "");
            else
              fontAttribute.addAttribute(HTML.Attribute.SIZE, tempValue);
          }
          else {
            MutableAttributeSet tempAttributes = fontAttribute;
            // An existing style is extended with the size wrapped in literals, choosing one of two
            // joins by how the trimmed style ends; without one, the wrapped size alone becomes the
            // style.
            if ((tempAttributes.getAttribute(HTML.Attribute.STYLE) != null) && tempAttributes.isDefined(HTML.Attribute.STYLE)) {

              String tempFontValue = tempAttributes.getAttribute(HTML.Attribute.STYLE).toString();
              tempAttributes.addAttribute(HTML.Attribute.STYLE,
                  tempFontValue.trim().endsWith("") ?
                      (tempFontValue + decodeString("") + tempValue + decodeString("")) :
                      (tempFontValue + decodeString("") + tempValue + decodeString("")));
            }
            else
              tempAttributes.addAttribute(HTML.Attribute.STYLE, decodeString("") + tempValue + decodeString(""));
          }
        } catch (Throwable e) {
        }
      }
      else {
        MutableAttributeSet tempAttributes = fontAttribute;
        String tempFontValue = "";

        if ((tempAttributes.getAttribute(HTML.Attribute.STYLE) != null) && tempAttributes.isDefined(HTML.Attribute.STYLE)) {
          tempFontValue = tempAttributes.getAttribute(HTML.Attribute.STYLE).toString();

          // The existing style is first searched for the prefix literal followed by this value;
          // when found, nothing is appended, so the same size is not added twice.
          int idx = tempFontValue.indexOf(decodeString("") + tempValue);
          if (idx == -1) {
            tempAttributes.addAttribute(HTML.Attribute.STYLE,
                (tempFontValue.trim().endsWith("") ?
                    (tempFontValue + decodeString("") + tempValue) :
                    (tempFontValue + decodeString("") + tempValue)));
          }
        }
        else
          tempAttributes.addAttribute(HTML.Attribute.STYLE, decodeString("") + tempValue);
      }

    }
    else if (key == CSS.Attribute.COLOR) {
      fontAttribute.addAttribute(HTML.Attribute.COLOR, tempValue);
    }
    else if (key == CSS.Attribute.BACKGROUND_COLOR) {
      fontAttribute.addAttribute(CSS.Attribute.BACKGROUND_COLOR, tempValue);
    }

    // The depth flag is copied from attrs' own FONT set, when present, so the rewritten FONT set
    // keeps it whichever key was handled.
    if (attrs.getAttribute(HTML.Tag.FONT) == null) {return;}
    if (((AttributeSet) attrs.getAttribute(HTML.Tag.FONT)).getAttribute(RenderFlags.depthAttribute) != null) {
      fontAttribute.addAttribute(RenderFlags.depthAttribute,
          ((AttributeSet) attrs.getAttribute(HTML.Tag.FONT)
                 ).getAttribute(RenderFlags.depthAttribute));
    }
  }

  /**
   * Like convertStyleAttributes, but no CSS key is mapped to a tag: every CSS-like key except font
   * size is written to the inline style as key then value. Nested FONT and B/I/U handling and
   * style placement are the same, and a nested SPAN is converted through convertStyleAttributes,
   * not this method.
   */
  public MutableAttributeSet convertTextAttributes(AttributeSet attrs, MutableAttributeSet ret) {
    if (attrs == null) {
      return ret;
    }
    Enumeration en = attrs.getAttributeNames();
    String fontStyle = "";

    while (en.hasMoreElements()) {
      Object key = en.nextElement();
      if (key instanceof CssProperty) continue;

      if ((key instanceof CSS.Attribute) || (key instanceof CustomCssAttribute) || AttributeFilter.isAllowed(key)) {

        if (key == CSS.Attribute.FONT_SIZE) {
          if (attrs.getAttribute(key) == null) continue;
          String fontSize = attrs.getAttribute(key).toString();

          boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
          if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith(decodeString(""))
              && !fontSize.endsWith("")
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString(""))) {
            if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            } else {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            }
          } else {
            fontStyle += decodeString("") + fontSize + "";
          }
        }
        else if (attrs.getAttribute(key) == null) {
          continue;
        }
        else {
          String attribute = attrs.getAttribute(key).toString();
          if ((attribute == null) || attribute.equals(""))
            continue;
          else {
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
      }
      else {

        // The nested FONT split is the same as in convertStyleAttributes: CSS entries join the
        // outer style and the remaining filtered keys form a new FONT set.
        if ((key == HTML.Tag.FONT) && (attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)) {
          AttributeSet fontAttrs = (AttributeSet) attrs.getAttribute(key);
          SimpleAttributeSet fontAttributes = new SimpleAttributeSet();
          Enumeration enumeration = fontAttrs.getAttributeNames();
          while (enumeration.hasMoreElements()) {
            Object fontKey = enumeration.nextElement();
            if (key instanceof CssProperty) continue;

            if ((fontKey instanceof CSS.Attribute) || (key instanceof CustomCssAttribute)) {

              if (fontKey == CSS.Attribute.FONT_SIZE) {
                if (fontAttrs.getAttribute(fontKey) == null) continue;
                String fontSize = fontAttrs.getAttribute(fontKey).toString();

                boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
                if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith("")
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString(""))) {
                  if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  } else {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  }
                } else {
                  fontStyle += decodeString("") + fontSize + "";
                }
              }
              else {
                fontStyle += " " + fontKey + "" + fontAttrs.getAttribute(fontKey) + "";
              }
            }
            else if ((fontKey != HTML.Attribute.COLOR) && (fontKey != HTML.Attribute.SIZE) && (fontKey != HTML.Attribute.FACE) && (fontKey != RenderFlags.depthAttribute)) {
              fontAttributes.addAttribute(fontKey, fontAttrs.getAttribute(fontKey));
            }
          }
          if (!fontAttributes.isEmpty()) {
            ret.addAttribute(HTML.Tag.FONT, fontAttributes);
          }
        }
        else if ((key == HTML.Tag.B) || (key == HTML.Tag.I) || (key == HTML.Tag.U)) {
          if ((attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)
              && (((AttributeSet) attrs.getAttribute(key)).getAttributeCount() > 0)) {
            ret.addAttribute(key, attrs.getAttribute(key));
          }
        }
        else if (!(key instanceof CustomCssAttribute)
            && !((key instanceof String) && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString(""))))) {
          ret.addAttribute(key, attrs.getAttribute(key));
        }
      }
    }
    // Add Styles to the attribute Set
    if (fontStyle.length() <= 0) {
      return ret;
    }
    // Placement of the final style follows convertStyleAttributes step for step.
    if (!CssLayoutUtil.isTagDefined(attrs, HTML.Tag.CONTENT)) {
      if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
        MutableAttributeSet tempAttributes = convertStyleAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());

        ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
        ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
        return ret;
      }
      if (fontStyle.trim().equals(""))
        return ret;
      ret.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());
      return ret;
    }

    SimpleAttributeSet tempAttributes = new SimpleAttributeSet();
    tempAttributes.addAttribute(HTML.Attribute.STYLE, fontStyle.trim());

    if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
      MutableAttributeSet spanAttributes = convertStyleAttributes((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
      // if this inherited style has accumulated a style
      // then add it to this inherited style
      if (spanAttributes.getAttribute(HTML.Attribute.STYLE) == null) {
        tempAttributes.addAttributes(spanAttributes);
      }
      else {
        String tempAttributesStyle = fontStyle + "" + (String) spanAttributes.getAttribute(HTML.Attribute.STYLE);
        tempAttributes.addAttributes(spanAttributes);
        tempAttributes.addAttribute(HTML.Attribute.STYLE, tempAttributesStyle.trim());
      }
      ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
      return ret;
    }
    ret.addAttribute(HTML.Tag.SPAN, tempAttributes);
    return ret;
  }

  /**
   * Gathers every CSS.Attribute of attrs, and of a nested FONT set, into one style string and
   * copies the other keys into ret. Custom CSS attributes, CssProperty keys and AttributeFilter
   * are not consulted, and the nested FONT set is not copied, so its non-CSS keys are dropped. A
   * non-empty style goes into a new SPAN entry of ret.
   */
  private void collectInlineStyles(AttributeSet attrs, MutableAttributeSet ret) {
    if (attrs == null) return;
    Enumeration en = attrs.getAttributeNames();
    String fontStyle = "";

    while (en.hasMoreElements()) {
      Object key = en.nextElement();

      if (key instanceof CSS.Attribute) {

        if (key == CSS.Attribute.FONT_SIZE) {
          if (attrs.getAttribute(key) == null) continue;
          String fontSize = attrs.getAttribute(key).toString();

          boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
          if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith(decodeString(""))
              && !fontSize.endsWith("")
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
              && !fontSize.trim().equals(decodeString(""))) {
            if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            } else {
              fontStyle += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
            }
          } else {
            fontStyle += decodeString("") + fontSize + "";
          }
        }
        else if (attrs.getAttribute(key) == null) {
          continue;
        }
        else {
          String attribute = attrs.getAttribute(key).toString();
          if ((attribute == null) || attribute.equals(""))
            continue;
          else {
            fontStyle += " " + key + "" + attrs.getAttribute(key) + "";
          }
        }
      }
      else {

        // Only CSS entries of the nested FONT set are read; the set itself never reaches ret.
        if ((key == HTML.Tag.FONT) && (attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)) {
          AttributeSet fontAttrs = (AttributeSet) attrs.getAttribute(key);
          Enumeration enumeration = fontAttrs.getAttributeNames();
          while (enumeration.hasMoreElements()) {
            Object fontKey = enumeration.nextElement();

            if (fontKey instanceof CSS.Attribute) {

              if (fontKey == CSS.Attribute.FONT_SIZE) {
                if (fontAttrs.getAttribute(fontKey) == null) continue;
                String fontSize = fontAttrs.getAttribute(fontKey).toString();

                boolean plainValue = !fontSize.endsWith(decodeString("")) & !fontSize.endsWith(decodeString(""));
                if (plainValue && !fontSize.endsWith(decodeString("")) && !fontSize.endsWith("")
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString("")) && !fontSize.trim().equals(decodeString(""))
                    && !fontSize.trim().equals(decodeString(""))) {
                  if (HtmlEditor.editorMode.startsWith(decodeString(""))) {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  } else {
                    fontStyle += decodeString("") + document.getStyleSheet().getFont(fontAttrs).getSize() + decodeString("") + "";
                  }
                } else {
                  fontStyle += decodeString("") + fontSize + "";
                }
              }
              else {
                fontStyle += " " + fontKey + "" + fontAttrs.getAttribute(fontKey) + "";
              }
            }
          }
        }
        else if ((key == HTML.Tag.B) || (key == HTML.Tag.I) || (key == HTML.Tag.U)) {
          if ((attrs.getAttribute(key) != null) && (attrs.getAttribute(key) instanceof AttributeSet)
              && (((AttributeSet) attrs.getAttribute(key)).getAttributeCount() > 0)) {
            ret.addAttribute(key, attrs.getAttribute(key));
          }
        }
        else {
          // Every other key is copied unchanged, with no filtering of custom attributes or names.
          ret.addAttribute(key, attrs.getAttribute(key));
        }
      }
    }
    // Add Styles to the attribute Set
    if (fontStyle.length() > 0) {

      // The collected style is placed first and a copy of the source's SPAN set is added over it,
      // so a STYLE inside that SPAN replaces the collected one; that SPAN value must be a
      // MutableAttributeSet, as it is cast.
      SimpleAttributeSet newAttrs = new SimpleAttributeSet();
      newAttrs.addAttribute(HTML.Attribute.STYLE, fontStyle);

      if (attrs.getAttribute(HTML.Tag.SPAN) != null) {
        newAttrs.addAttributes(((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN)).copyAttributes());
        ret.addAttribute(HTML.Tag.SPAN, newAttrs);
      }
      else
        ret.addAttribute(HTML.Tag.SPAN, newAttrs);
    }
  }

  /**
   * Stores value under key only when ret has nothing there or holds the EMPTY marker. When the
   * existing value is a mutable set and value is a set, value's entries are added into the
   * existing set in place; otherwise the existing value is kept. For example, merging ALIGN
   * "center" into a ret whose ALIGN is "left" leaves "left".
   */
  private static void mergeAttribute(MutableAttributeSet ret, Object key, Object value) {
    Object old = ret.getAttribute(key);
    if (old == null || old == SimpleAttributeSet.EMPTY) {
      ret.addAttribute(key, value);
      return;
    }
    // A non-set existing value, such as a String, is never overwritten.
    if (!(old instanceof MutableAttributeSet)) return;
    if ((value instanceof AttributeSet)) {
      ((MutableAttributeSet) old).addAttributes((AttributeSet) value);
    }
  }

  /**
   * Decodes an XOR-encoded string literal.
   * @param s string to decode
   * @return decoded string
   */
  private static String decodeString(String s) {
    // Each character is XOR-ed with one of five fixed constants chosen by its position modulo 5,
    // so positions 0, 5 and 10 share one constant. The output has the input's length, and applying
    // the method twice restores the input.
    char[] t = s.toCharArray();
    int length = t.length;
    int i = 0;
    while (i < length) {
      int ft;
      // For example, index 7 gives 7 % 5 = 2 and uses the constant of the third case.
      switch (i % 5) {
        case 0:
          ft = 79;
          break;
        case 1:
          ft = 28;
          break;
        case 2:
          ft = 87;
          break;
        case 3:
          ft = 75;
          break;
        default:
          ft = 4;
          break;
      }
      t[i] = (char) (t[i] ^ ft);
      i++;
    }
    // toCharArray returns a fresh array, so the XOR edits never touch the caller's string.
    return new String(t);
  }
}
