package util.text;

/**
 * A replacement for the standard Java Character class, with only the
 * static methods available as their C/C++ equivalents.
 */

public class CharTypes {
  
  /** Returns true if the specified character is alphanumeric. */
  static public boolean isalnum(char c) { return (isalpha(c) || isdigit(c)); }
  
  /** Returns true if the specified character is alphabetic. */
  static public boolean isalpha(char c) { return (isupper(c) || islower(c)); }

  /** Returns true if the specified character is an ASCII character. */
  static public boolean isascii(char c) { return (c <= (char)127); }
  
  /** Returns true if the specified character is a digit. */
  static public boolean isdigit(char c) { return '0'<=c && c<='9'; }

  /** Returns true if the specified character is lowercase. */
  static public boolean islower(char c) { return 'a'<=c && c<='z'; }

  /** Returns true if the specified character is a whitespace character. */
  static public boolean isspace(char c) { 
    // The range tab through carriage return covers tab, line feed, vertical tab, form feed and
    // carriage return; with the space these are the six C whitespace characters.
    return  '\t'<=c && c<='\r' || ' '==c;
  }
  /** Returns true if the specified character is uppercase. */
  static public boolean isupper(char c) { return 'A'<=c && c<='Z'; }

  /** Returns true if the specified character is a hexadecimal digit. */
  static public boolean isxdigit(char c) {
    // Both letter cases are accepted, matching what unhex can decode after uppercasing.
    return isdigit(c) || 'A'<=c && c<='F' || 'a'<=c && c<='f' ; 
  }

  /** Changes the case of a character. */
  static public char tolower(char c) { return (char)(isupper(c) ? c+32 : c); }
  
  /** Changes the case of a character. */
  static public char toupper(char c) { return (char)(islower(c) ? c-32 : c); }

}  // class CharTypes
