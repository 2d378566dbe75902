package util.text;

/**
 * A class containing various static utility (helper) methods for text
 * strings.
 */

public class TextUtil {
  
  /**
   * Returns true if the character string is considered to be a 'true'
   * value.  Useful for processing string parameters that represent a 
   * true or false value.  First character of the string should be '1',
   * 't', or 'T', anything else assumes false.
   * @param  value  the text string to be checked
   * @return  the true or false value.
   */
  static public boolean boolCheck(String value) { 
    boolean truth = false;
    // A null or empty value is false; only the first character is examined, so "true", "Tx" and
    // "10" all count as true.
    if (null!=value && 0<value.length()) {
      char c = value.charAt(0);
      truth = ( 't'==c || 'T'==c || '1'==c );
    }
    return truth;
  }
  
  /**
   * Returns a copy of the give string with all spaces, commas, periods and
   * apostrophes removed.
   * @param  s  the input text string.
   * @return  a text string without those characters.
   */
  static public String deSpace(String s) {
    char c;
    StringBuffer result = new StringBuffer();
    for (int i=0 ; i<s.length() ; ++i) {
      c = s.charAt(i);
      // Only these four characters are dropped; tabs, hyphens and other punctuation are kept.
      if  ( (' '!=c) && (','!=c) && ('.'!=c) && ('\''!=c) ) result.append(c);
    }
    return result.toString();
  }

  /**
   * Escapes the character string using the HTML/CGI/URL rules.  This is so
   * that the symbols put in a URL do not have to be from special character
   * ranges etc.  Uses the format %XX to represent a hex value.  Keeps other
   * symbols as-is if they are in the safe group.
   * @param  str  the character string to be escaped.
   * @return  a string that is escaped to CGI format and safe for URLs.
   */
  static public String escape(String str) {
    StringBuffer result = new StringBuffer();
    char c;
    for (int i=0; i<str.length(); ++i) {
      c = str.charAt(i);
      // ASCII letters and digits plus "*@_-./" pass through, and so do characters above 255,
      // which two hex digits can't hold; every other character, including space and '+', becomes
      // %XX, so unescape restores a '+' rather than turning it into a space.
      if (CharTypes .isalnum(c) || '*'==c || '@'==c || '_'==c || c>0xFF ) result.append(c);
      else switch (c) {
        case '-':
        case '.':
        case '/':
          result.append(c);  // always safe to append
          break;
        default:
          result.append(hex(c));
      }
    }
    return result.toString();
  }
  
  /**
   * An alternative for the standard Integer.parseInt(), that allows you to throw
   * in any string that is likely to contain a number.  If you do have a simple
   * integer string, it will work.  Otherwise the first run of digits found in
   * the string is parsed.
   * @param  s  any string that describes or contains an integer number.
   * @return  an integer value of the first digits in the string, or -1 if none.
   */
  static public int extractInt(String s) {
    int result = -1;
    if (null!=s) {
      int m = 0;
      int n = s.length();
      // skip to the digits:
      while ( (m<n) && !CharTypes.isdigit(s.charAt(m))) ++m;
      if (m<n) { // if we have some digits to work with...
        // search for the end of the digit run:
        int d = m; // digits end pointer
        while ( (d<n) && CharTypes.isdigit(s.charAt(d))) ++d;
        // When the run reaches the end of the string, both forms take the same text.
        String i = (d<n) ? s.substring(m,d) : s.substring(m);
        try {
          // A digit run too long for an int makes parseInt throw, and -1 is returned.
          result = Integer.parseInt(i);
        } catch (NumberFormatException e) {/** guessed wrong **/}
      }
    }
    return result;
  }
  
  /**
   * Formats the given non-negative integer value into a two-digit, zero-filled, 
   * decimal digit string.
   * @param  i  the non-negative integer value to be formatted.
   * @return  a string of two decimal digits.
   */
  static public String fmt(int i) { return fmt(i,2); } 
  
  /**
   * Formats the given non-negative integer value into a two-digit, zero-filled, 
   * decimal digit string, and adds a trailing character.  The output is in
   * the form 'ddx', where each 'd' is a decimal digit, and 'x' is the trailing
   * character.
   * @param  i  the non-negative integer value to be formatted.
   * @param  t  the trailing character to append after the digits.
   * @return  a string of two decimal digits, with trailing character.
   */
  static public String fmt(int i, char t) { return (fmt(i,2)+t); }
  
  /**
   * Formats the given non-negative integer value into an n-digit, zero-filled, 
   * decimal digit string.
   * @param  i  the non-negative integer value to be formatted.
   * @param  n  the number of digits to use.
   * @return  an n-digit, zero-filled, decimal digit string.
   */
  static public String fmt(int i, int n) {
    StringBuffer s = new StringBuffer();
    // Digits are produced lowest first and reversed afterwards; only the low n digits are kept, so
    // fmt(123,2) is "23" and fmt(7,3) is "007". An n of zero or less gives an empty string.
    while (0<n--) {
      int m=i%10;
      s.append((char)(m+'0'));
      i/=10;
    }
    s.reverse();
    return s.toString();
  }

  /**
   * Formats the given non-negative integer value into an n-digit, zero-filled, 
   * decimal digit string, and adds a trailing character.
   * @param  i  the non-negative integer value to be formatted.
   * @param  n  the number of digits to use.
   * @param  t  the trailing character to append after the digits.
   * @return  an n-digit, zero-filled decimal digit string, with trailing character.
   */
  static public String fmt(int i, int n, char t) { return (fmt(i,n)+t); }

  /**
   * Returns a 3-character hexadecimal escape code for the given character.  The format
   * for the string is "%xx", where "xx" is the hex code of the character.
   * @see unhex
   * @param  c  the character to be converted to a hex escape code.
   * @return  a string in the "%xx" format.
   */
  static public String hex(char c) {
    int  a,b; // the high and low hex digits of the input character.
    a =  (int)c;
    b =    a & 0x00000000000F;   // low side
    // Adding 7 skips the seven characters between '9' and 'A', so 13 becomes 'D' and output
    // letters are uppercase. Example: 'A' (0x41) gives "%41".
    b =   b+'0'+(b>9?7:0);
    // high side
    a = (a>>4)+'0'+(a>>4>9?7:0);
    return ("%"+(char)a+(char)b);
  }

  /**
   * Converts any escape codes ("%xx" format) in a string back to the
   * original character, and '+' signs to spaces, and returns the result.
   * @return  a string of characters with special characters expanded out.
   */
  static public String unescape(String s) {
    StringBuffer Sb = new StringBuffer();
    char c;
    for (int i=0; i<s.length(); ++i) {
      c = s.charAt(i);
      // A '%' consumes itself and the two hex digits after it, hence i+=2 plus the loop increment.
      if      ('+'==c)  c = ' ';
      else if ('%'==c && i+2<s.length())  { Sb.append(unhex(s.substring(i,i+3))); i+=2; continue; }
      Sb.append(c);
    }
    return Sb.toString();
  }

  /**
   * Returns a character found at the first position of the input string, with
   * special handling in the case where the character is a percent '%' sign.  In
   * this case, the following 2 characters represent a hex code value in the
   * format "xx" where two hex digits for the character.
   * @see hex
   * @param  s  a string containing a single character (or two-digit hex code).
   * @return  a character.
   */
  static public char unhex(String s) {
    int  a,b; // the 16-bit value to be converted, and the resulting character.
    // Input not starting with '%' is returned as its first character unchanged.
    if ('%'!=s.charAt(0)) return s.charAt(0);
    // Uppercasing lets lowercase hex digits decode; subtracting 7 maps 'A'-'0' (17) to 10.
    // Example: "%2f" gives 15 + (2<<4) = 47, which is '/'.
    a =  (int)CharTypes.toupper(s.charAt(2))-'0';
    b =  (a>9) ? a-7 : a;  // low side offset
    a =  (int)CharTypes.toupper(s.charAt(1))-'0';
    a =  (a>9) ? a-7 : a;  // high side offset
    b += a<<4;       // shift high side to MS and combine with low side.
    return (char)b;
  }
     
}  // class TextUtil
