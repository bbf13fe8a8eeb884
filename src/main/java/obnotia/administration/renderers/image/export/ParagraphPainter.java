package obnotia.administration.renderers.image.export;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ParagraphPainter implements Decoder {
   Hashtable table;
   FontLibrary context;
   StringBuffer output;
   Stack nodeStack;
   boolean pendingBreak;
   boolean inBold;
   boolean debug;
   boolean hasCaption;
   private static final char[] BASE64_ALPHABET;
   ZipFile archive;
   URL baseUrl;
   ZipInputStream zipStream;
   // numeral symbols per decimal place: [place][0] is the unit, [place][1] the five
   static final char[][] ROMAN_DIGITS;

   public Color parseColor(String value) {
      boolean aborted = FontLibrary.aborted;
      String checked = value;
      int check;
      if (!aborted) {
         if (checked != null) {
            check = value.equalsIgnoreCase(decryptString("")) ? 1 : 0;
            if (!aborted) {
               if (check != 0) {
                  return Color.black;
               }
               checked = value;
               check = checked.length();
            }
         } else {
            checked = value;
            check = checked.length();
         }
      } else {
         check = checked.length();
      }

      String source = value;
      String digits;
      if (!aborted) {
         if (source.startsWith("")) {
            digits = value.substring(1, Math.min(value.length(), 7));
            if (aborted) {
               source = value;
               digits = source;
            }
         } else {
            source = value;
            digits = source;
         }
      } else {
         digits = source;
      }

      Color color;

      try {
         color = Color.decode(decryptString("") + digits);
      } catch (NumberFormatException error) {
         color = null;
      }

      return color;
   }

   public String decodeText(String entryName) {
      boolean aborted = FontLibrary.aborted;
      String name;

      try {
         zipStream = new ZipInputStream(this.baseUrl.openConnection().getInputStream());
         ZipEntry nextEntry;
         while ((nextEntry = zipStream.getNextEntry()) != null) {
            if (nextEntry != null) {
               ZipEntry entry = nextEntry;
               if (!aborted) {
                  name = entry.getName();
                  if (aborted) {
                     return name;
                  }

                  if (!name.equals(decryptString("") + entryName)) {
                     continue;
                  }

                  entry = nextEntry;
               }

               if (entry != null) {
                  try {
                     InputStream stream = this.zipStream;
                     ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                     byte[] buffer = new byte[1000];
                     int reading = 1;

                     while (true) {
                        copy: {
                           if (reading != 0) {
                              int available = stream.available();
                              if (aborted) {
                                 break;
                              }

                              int pending = available;
                              if (!aborted) {
                                 if (pending == 0) {
                                    break copy;
                                 }
                                 pending = 0;
                              }

                              int count = pending;
                              if (!aborted) {
                                 if (available >= buffer.length) {
                                    count = stream.read(buffer, 0, buffer.length);
                                    if (aborted) {
                                       count = available;
                                       stream.read(buffer, 0, count);
                                    }
                                 } else {
                                    count = stream.read(buffer, 0, available);
                                 }
                              }

                              if (count > 0) {
                                 bytestream.write(buffer, 0, count);
                              }
                              if (!aborted) {
                                 continue;
                              }
                           }
                        }

                        bytestream.flush();
                        break;
                     }

                     String prefix = decryptString("");
                     this.output.append(decryptString("") + prefix + encodeBase64(bytestream.toByteArray()) + "");
                  } catch (Throwable error) {
                     error.printStackTrace();
                  }
               }

               break;
            }
         }
      } catch (Throwable error) {
         error.printStackTrace();
      }

      name = "";
      return name;
   }

   public String appendZipEntry(String entryName) {
      boolean aborted = FontLibrary.aborted;
      ZipEntry entry = archive.getEntry(decryptString("") + entryName);
      if (entry != null) {
         try {
            InputStream input = archive.getInputStream(entry);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            byte[] buf = new byte[1000];
            int go = 1;

            while (true) {
               if (go != 0) {
                  int available = input.available();
                  int count = 0;
                  if (aborted) {
                     break;
                  }

                  int remaining = available;
                  chunk: {
                     if (!aborted) {
                        if (remaining >= buf.length) {
                           count = input.read(buf, 0, buf.length);
                           if (!aborted) {
                              break chunk;
                           }
                        }

                        count = available;
                        input.read(buf, 0, count);
                        remaining = 0;
                     }

                     go = remaining;
                  }

                  bytestream.write(buf, 0, count);
                  if (!aborted) {
                     continue;
                  }
               }

               bytestream.flush();
               input.close();
               break;
            }

            // chosen by the ending of the entry name
            String typeForExtension = decryptString("");
            boolean matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
            select: {
               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
               }

               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
               }

               String lowerName;
               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  lowerName = entryName.toString().toLowerCase();
                  if (aborted) {
                     typeForExtension = lowerName;
                     break select;
                  }

                  matches = lowerName.endsWith(decryptString(""));
               }

               if (matches) {
                  lowerName = decryptString("");
                  typeForExtension = lowerName;
               }
            }

            this.output.append(decryptString("") + typeForExtension + encodeBase64(bytestream.toByteArray()) + "");
            return "";
         } catch (Throwable error) {
         }
      }

      return "";
   }

   public static String stripMarkup(String text) {
      String result = joinParts(text, "", decryptString(""));
      result = joinParts(result, "", decryptString(""));
      result = joinParts(result, "", decryptString(""));
      result = joinParts(result, decryptString(""), decryptString(""));
      return result;
   }

   public static String joinParts(String text, String search, String replacement) {
      boolean aborted = FontLibrary.aborted;
      String result = search;
      if (!aborted) {
         unchanged: {
            if (!result.equals(replacement)) {
               int start = search.equals("") ? 1 : 0;
               if (!aborted) {
                  if (start != 0) {
                     break unchanged;
                  }
                  start = 0;
               }

               int from = start;
               String current = text;
               String value;
               while (from != -1) {
                  value = current;
                  if (aborted) {
                     return value;
                  }

                  // exact match first, then the lower- and upper-case forms of the search text
                  int found = value.indexOf(search, from);
                  int position = found;
                  int missing = -1;
                  if (!aborted) {
                     if (position == missing) {
                        found = current.indexOf(search.toLowerCase(), from);
                     }
                     position = found;
                     missing = -1;
                  }

                  next: {
                     replace: {
                        notFound: {
                           if (!aborted) {
                              if (position == missing) {
                                 found = current.indexOf(search.toUpperCase(), from);
                              }
                              position = found;
                              if (aborted) {
                                 break notFound;
                              }
                              missing = -1;
                           }

                           if (position != missing) {
                              break replace;
                           }
                           position = -1;
                        }

                        from = position;
                        if (!aborted) {
                           break next;
                        }
                     }

                     String head = current.substring(0, found);
                     String tail = current.substring(found + search.length());
                     String joined = head + replacement + tail;
                     from = head.length() + replacement.length();
                     current = joined;
                  }

                  if (aborted) {
                     break;
                  }
               }

               value = current;
               return value;
            }
         }

         result = text;
      }

      return result;
   }

   public static String encodeBase64(byte[] data) {
      boolean aborted = FontLibrary.aborted;
      int length = data.length;
      char[] encoded = new char[(length + 2) / 3 * 4];
      int out = 0;
      int in = 0;
      int second;
      int bound;

      while (true) {
         if (in < length) {
            byte first = data[in++];
            second = in;
            if (!aborted) {
               bound = length;
               if (aborted) {
                  break;
               }
               second = second < bound ? (int) data[in++] : 0;
            }

            int secondByte = second;
            int third = in;
            if (!aborted) {
               third = third < length ? (int) data[in++] : 0;
            }

            int thirdByte = third;
            encoded[out++] = BASE64_ALPHABET[first >> 2 & 63];
            encoded[out++] = BASE64_ALPHABET[(first << 4 | (secondByte & 255) >> 4) & 63];
            encoded[out++] = BASE64_ALPHABET[(secondByte << 2 | (thirdByte & 255) >> 6) & 63];
            encoded[out++] = BASE64_ALPHABET[thirdByte & 63];
            if (!aborted) {
               continue;
            }
         }

         second = length;
         bound = 3;
         break;
      }

      // pad an incomplete last group with '='
      switch (second % bound) {
         case 1:
            encoded[--out] = '=';
         case 2:
            encoded[--out] = '=';
            break;
         default:
            break;
      }

      return new String(encoded);
   }

   public void loadArchive(ZipFile file) {
      this.archive = file;
   }

   public void loadUrl(URL url) {
      this.baseUrl = url;
   }

   public String readSizeAttribute(Node node) {
      boolean aborted = FontLibrary.aborted;
      String result = "";
      Node attribute = node.getAttributes().getNamedItem(decryptString(""));
      if (!aborted) {
         if (attribute == null) {
            return result;
         }

         try {
            attribute = node.getAttributes().getNamedItem(decryptString(""));
         } catch (Throwable error) {
            return result;
         }
      }

      try {
         int value;
         if (!aborted) {
            if (attribute != null) {
               value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                     .equals(decryptString("")) ? 1 : 0;
               if (!aborted) {
                  if (value != 0) {
                     int points = node.getAttributes().getNamedItem(decryptString("")).getNodeValue().endsWith("")
                           ? 1 : 0;
                     if (!aborted) {
                        if (points != 0) {
                           result = result + " " + node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                           if (!aborted) {
                              return result;
                           }
                        }

                        points = (int) Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                              .getNodeValue());
                     }

                     result = result + " " + (points / 50.0F) + "";
                     if (!aborted) {
                        return result;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
                  value = (int) Float.parseFloat(attribute.getNodeValue());
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               value = (int) Float.parseFloat(attribute.getNodeValue());
            }
         } else {
            value = (int) Float.parseFloat(attribute.getNodeValue());
         }

         float size = value;
         int level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
         signCheck: {
            if (!aborted) {
               if (level == 0) {
                  Node other = node.getAttributes().getNamedItem(decryptString(""));
                  if (!aborted) {
                     if (other == null) {
                        level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
                        break signCheck;
                     }

                     other = node.getAttributes().getNamedItem(decryptString(""));
                  }

                  level = other.getNodeValue().equals(decryptString("")) ? 1 : 0;
                  if (!aborted) {
                     if (level != 0) {
                        result = result + decryptString("");
                        if (!aborted) {
                           return result;
                        }
                     }

                     level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
                  }
               } else {
                  level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
               }
            }
         }

         if (!aborted) {
            if (level == 0) {
               result = result + " " + size + decryptString("");
               if (!aborted) {
                  return result;
               }
            }

            level = Math.round(size / 20.0F);
         }

         result = result + " " + (float) level + decryptString("");
      } catch (Throwable error) {
         // an unreadable value leaves what was built so far
      }

      return result;
   }

   public String attributeOf(Node node) {
      boolean aborted = FontLibrary.aborted;
      String result = "";
      Node attribute = node.getAttributes().getNamedItem(decryptString(""));
      styles: {
         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }
      }

      if (!aborted) {
         sizeCheck: {
            if (attribute != null) {
               try {
                  float parsed = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                        .getNodeValue());
                  float dividend = parsed;
                  float divisor = 0.0F;
                  if (!aborted) {
                     if (dividend == divisor) {
                        result = result + " " + parsed + decryptString("");
                        if (!aborted) {
                           break sizeCheck;
                        }
                     }

                     dividend = parsed;
                     divisor = 8.0F;
                  }

                  // scale down and keep the value within 0..10
                  float scaled = dividend / divisor;
                  int comparison = scaled < 0.0F ? -1 : scaled == 0.0F ? 0 : 1;
                  clamp: {
                     float bounded;
                     if (!aborted) {
                        if (comparison < 0) {
                           scaled = 0.0F;
                        }

                        bounded = scaled;
                        if (aborted) {
                           scaled = bounded;
                           break clamp;
                        }

                        comparison = bounded > 10.0F ? 1 : bounded == 10.0F ? 0 : -1;
                     }

                     if (comparison > 0) {
                        bounded = 10.0F;
                        scaled = bounded;
                     }
                  }

                  result = result + " " + scaled + decryptString("");
               } catch (Throwable error) {
               }
            }
         }

         attribute = node.getAttributes().getNamedItem(decryptString(""));
      }

      if (!aborted) {
         if (attribute == null) {
            return result;
         }

         attribute = node.getAttributes().getNamedItem(decryptString(""));
      }

      String nodeValue = attribute.getNodeValue();
      if (!aborted) {
         if (nodeValue.equals(decryptString(""))) {
            result = result + decryptString("");
            if (!aborted) {
               return result;
            }
         }

         nodeValue = result + decryptString("")
               + node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
      }

      result = nodeValue;
      return result;
   }

   public boolean isBlankText(Node node) {
      boolean aborted = FontLibrary.aborted;
      boolean result = node.getNodeName().equals(decryptString(""));
      if (!aborted) {
         if (result) {
            result = ((Text) node).getData().equals("");
            if (aborted) {
               return result;
            }

            if (result) {
               return false;
            }
         }

         result = true;
      }

      return result;
   }

   public static String toRoman(int number) {
      return appendRoman(0, number);
   }

   public static String appendRoman(int place, int number) {
      int first = number;
      int second = 10;
      if (!FontLibrary.aborted) {
         if (first >= second) {
            return appendRoman(place + 1, number / 10) + formatPair(place, number % 10);
         }

         first = place;
         second = number;
      }

      return formatPair(first, second);
   }

   public static String formatPair(int place, int digit) {
      boolean aborted = FontLibrary.aborted;
      String numeral = "";
      int left = digit;
      int right = 9;
      if (!aborted) {
         if (left == right) {
            String partial = numeral + ROMAN_DIGITS[place][0];
            return partial + ROMAN_DIGITS[place + 1][0];
         }

         left = digit;
         right = 4;
      }

      fives: {
         if (!aborted) {
            if (left == right) {
               String partial = numeral + ROMAN_DIGITS[place][0];
               return partial + ROMAN_DIGITS[place][1];
            }

            left = digit;
            if (aborted) {
               break fives;
            }

            right = 5;
         }

         if (left >= right) {
            numeral = numeral + ROMAN_DIGITS[place][1];
            digit -= 5;
         }

         left = 0;
      }

      int count = left;
      String partial;
      while (count < digit) {
         partial = numeral + ROMAN_DIGITS[place][0];
         if (aborted) {
            return partial;
         }

         numeral = partial;
         count++;
         if (aborted) {
            break;
         }
      }

      partial = numeral;
      return partial;
   }

   // XOR-decodes the class's encoded string literals with a five-value key cycle
   private static String decryptString(String value) {
      char[] chars = value.toCharArray();
      int length = chars.length;
      int index = 0;
      int checkEnd = 1;

      while (true) {
         if (checkEnd != 0) {
            if (index >= length) {
               return new String(chars);
            }

            checkEnd = 0;
            continue;
         }

         char[] target = chars;
         int position = index;
         while (true) {
            char current = target[position];
            int key;
            switch (index % 5) {
               case 0:
                  key = 25;
                  break;
               case 1:
                  key = 76;
                  break;
               case 2:
                  key = 112;
                  break;
               case 3:
                  key = 69;
                  break;
               default:
                  key = 116;
                  break;
            }

            target[position] = (char) (current ^ key);
            index++;
            if (length != 0) {
               checkEnd = 1;
               break;
            }

            target = chars;
            position = length;
         }
      }
   }
}
