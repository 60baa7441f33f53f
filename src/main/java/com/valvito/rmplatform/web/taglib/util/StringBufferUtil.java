/*
 * Wraps a StringBuffer supplied by the caller so values can be appended with or without a line
 * break. Every method works on that same buffer, so the caller's reference and getStringBuffer
 * both see each change.
 */
package com.valvito.rmplatform.web.taglib.util;

public class StringBufferUtil
{
  private StringBuffer sb;

  public StringBufferUtil(StringBuffer sb)
  {
    this.sb = sb;
  }

  public StringBuffer getStringBuffer()
  {
    return sb;
  }

  public void appendln(String str)
  {
    sb.append(str);
    // The break is always "\r\n", whatever the platform.
    sb.append("\r\n");
  }

  public void appendln(boolean str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(char[] str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(Object str)
  {
    // StringBuffer.append(Object) writes the text "null" for a null argument.
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(int str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(double str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(float str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void appendln(long str)
  {
    sb.append(str);
    sb.append("\r\n");
  }

  public void append(String str)
  {
    sb.append(str);
  }

  public void append(boolean str)
  {
    sb.append(str);
  }

  public void append(char[] str)
  {
    sb.append(str);
  }

  public void append(Object str)
  {
    sb.append(str);
  }

  public void append(int str)
  {
    sb.append(str);
  }

  public void append(double str)
  {
    sb.append(str);
  }

  public void append(float str)
  {
    sb.append(str);
  }

  public void append(long str)
  {
    sb.append(str);
  }

  public String toString()
  {
    return this.sb.toString();
  }

  public void deleteCharAt(int dex)
  {
    // deleteCharAt returns the same buffer, so this keeps the same object. It throws
    // StringIndexOutOfBoundsException unless dex is from 0 to length minus 1.
    this.sb = sb.deleteCharAt(dex);
  }
}
