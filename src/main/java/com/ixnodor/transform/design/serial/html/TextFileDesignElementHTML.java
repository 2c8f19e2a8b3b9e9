/*
 * Renders one file design element as an HTML fragment inside an indented div. writeContent looks
 * the file's extension up in the shared static FileTypeManager. When that yields a token marker
 * that can be instantiated, the text goes through the syntax-highlighting exporter; otherwise it
 * is written as escaped plain text in a pre block. Files over 50 KB are never read, and binary
 * content is not shown. In both of those cases a single message line goes through whichever path
 * applies.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.FileDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.swing.text.HTMLExport;
import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.swing.text.token.LineIterator;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.volante.util.html.PageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextFileDesignElementHTML extends DesignElementHTML
{
  /**
   * Shared by all instances and filled once, when the class initializes; within this class it is
   * only read afterwards.
   */
  static FileTypeManager fileTypeManager = new FileTypeManager();
  
  protected String getNodeName()
  {
    return "File";
  }

  /**
   * Every failure inside the try, including a checked IOException or a ClassCastException from the
   * cast, is rethrown as a SerialException carrying the original message and cause.
   */
  public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt) throws SerialException
  {
    try
    {
      writeContent((FileDesignElement) elm, pw, cxt);
    }
    catch (Exception e)
    {
      throw new SerialException(e.getMessage(), e);
    }
  }
  
  private void writeContent(FileDesignElement elm, PageContext pw, SerializationContext cxt) throws Exception
  {
    TokenMarker tokenMarker = null;
    String fileName = elm.getFileName();
    // 50 * 1024 = 51200 bytes, and a file of exactly that size is still rendered. The size check
    // comes first so the binary check, which reads the whole file into memory, is skipped for
    // large files.
    boolean fileTooBig = new File(fileName).length() > 50 * 1024;
    boolean binaryFile = !fileTooBig && isBinaryFile(fileName);
    FileType codeType = getFileType(elm);

    pw.println("<div border='0' style='margin-left:5'>");

    if (codeType != null)
      tokenMarker = codeType.createTokenMarker();
    
    // Too big takes precedence over binary; null means the file's real content is rendered.
    String errorMsg = fileTooBig ? "File too big" : binaryFile?"Binary File":null;

    // A marker exists only when the extension matched an entry whose class could be loaded and
    // instantiated; otherwise the plain branch below runs.
    if (tokenMarker != null)
    {
      List lines = null;
      // An error message goes through the highlighter as a one-line document, so it keeps the same
      // layout as real content.
      if (errorMsg != null)
      {
        lines = new ArrayList();
        lines.add(errorMsg);
      }
      else
      {
        lines = IOUtil.readLines(fileName);      
      }
      tokenMarker.insertLines(0, lines.size());
      HTMLExport exp = new HTMLExport(new ListLineIterator(lines), tokenMarker);
      exp.setUsePreformatted(true);
      // The end index is inclusive, hence size - 1; for the one-line error case the range is 0 to
      // 0.
      String htmlStr = exp.writeHTMLAsString(0, lines.size() - 1, true);
      pw.println(htmlStr);
    }
    else
    {
      pw.println("<font size=\"3\">");
      pw.println("<pre>");
      String fileContent = null;
      if (errorMsg != null)
      {
        fileContent = errorMsg;
      }
      else
      {
        fileContent = IOUtil.readStreamAsString(new FileInputStream(fileName));
      }
      // Entity replacement is applied to both the error message and the file text before either is
      // embedded in the pre block.
      fileContent = XMLUtils.replaceXMLEntities(fileContent);
      pw.println(fileContent);
      pw.println("</pre>");
      pw.println("</font>");
    }
    pw.println("</div>");
  }
  
  /**
   * Adapts an in-memory list of lines to the LineIterator the exporter reads from; indexes are the
   * list's own, and each element is cast to String.
   */
  class ListLineIterator implements LineIterator
  {
    List lines;
    
    public ListLineIterator(List lines)
    {
      this.lines = lines;
    }
    
    public String getLineText(int lineIndex)
    {
      return (String) lines.get(lineIndex);
    }
  }

  /**
   * A byte counts as binary when it is outside 0x20 to 0x7f and is not CR (0xd), LF (0xa) or tab
   * (0x9), and the first such byte ends the scan. A negative byte widens to a char above 0xff, so
   * any byte of 0x80 or higher counts as binary, which includes UTF-8 multibyte text. An empty
   * array is not binary.
   */
  private boolean isBinaryFile(byte[] dataArray)
  {
    for(int i =0; i < dataArray.length;i++){
      byte b = dataArray[i];
      char c = (char)b;
      //non- printable and white space characters
      if(  (c<0x20 || c>0x7f) && (c !=0xd) && (c!=0xa) && (c!=0x9)){
        return true;
      }
    }
    return false;
  }
  
  private boolean isBinaryFile(String fileName) throws IOException
  {
    return isBinaryFile(IOUtil.readFile(fileName));
  }
  
  /**
   * Returns null for a null element or for an extension with no registered entry.
   */
  private FileType getFileType(IDesignElement elm)
  {
    if (elm != null)
    {
      FileDesignElement textFileDesignElement = (FileDesignElement) elm;
      boolean isDirectory = (textFileDesignElement instanceof DirectoryDesignElement);
      String fileName = textFileDesignElement.getFileName();
      String extension = IOUtil.getExtension(fileName);
      FileType fileType = fileTypeManager.getFileType(extension);
      return fileType;
    }
    return null;
  }
  
  /**
   * Holds FileType entries in registration order; getFileType returns the first whose list
   * contains the requested extension, so an extension registered twice resolves to the earlier
   * entry.
   */
  static class FileTypeManager
  {
    List fileTypes = new ArrayList();
    
    public FileTypeManager()
    {
      addFileType("java", "com.ixnodor.transform.swing.text.marker.JavaTokenMarker");
      addFileType("xml", "com.ixnodor.transform.swing.text.marker.XMLTokenMarker2");
      addFileType(new String[]{"html", "htm"}, "com.ixnodor.transform.swing.text.marker.HTMLTokenMarker");
      addFileType(new String[]{"cpp", "h", "hpp"}, "com.ixnodor.transform.swing.text.marker.CPPTokenMarker");
      addFileType(new String[]{"c"}, "com.ixnodor.transform.swing.text.marker.CTokenMarker");
      addFileType(new String[]{"sql"}, "com.ixnodor.transform.swing.text.marker.SQLTokenMarker");
      addFileType(new String[]{"js"}, "com.ixnodor.transform.swing.text.marker.JavaScriptTokenMarker");
      addFileType(new String[]{"cs"}, "com.ixnodor.transform.swing.text.marker.CSTokenMarker");
      addFileType(new String[]{"properties"}, "com.ixnodor.transform.swing.text.marker.PropsTokenMarker");
      addFileType(new String[]{"bat"}, "com.ixnodor.transform.swing.text.marker.BatchFileTokenMarker");
      addFileType(new String[]{"mak"}, "com.ixnodor.transform.swing.text.marker.MakefileTokenMarker");
      addFileType(new String[]{"pig"}, "com.ixnodor.transform.swing.text.marker.PIGTokenMarker");
      // This entry has no marker class, so createTokenMarker fails inside Class.forName and
      // returns null. A lookup of "" therefore finds a type but never yields a marker, which sends
      // such files down the plain preformatted branch.
      addFileType(new String[]{""}, null);
    }
    
    void addFileType(String extension, String tokenMarker)
    {
      FileType fileType = new FileType(extension, tokenMarker);
      fileTypes.add(fileType);
    }
    
    void addFileType(String[] extensions, String tokenMarker)
    {
      FileType fileType = new FileType(extensions, tokenMarker);
      fileTypes.add(fileType);
    }
    
    FileType getFileType(String extension)
    {
      // Accepts the extension with or without a leading dot, so ".sql" and "sql" both match the
      // SQL entry. Matching uses equals, so it is case-sensitive and "JAVA" finds nothing; a null
      // extension matches no entry and yields null.
      if (extension != null && extension.startsWith("."))
      {
        extension = extension.substring(1);
      }
      for (int i = 0; i < fileTypes.size(); ++i)
      {
        FileType fileType = (FileType) fileTypes.get(i);
        if (fileType.isExtension(extension))
        {
          return fileType;
        }
      }
      return null;
    }
  }
  
  public static class FileType
  {
    String[] extensions;
    String tokenMarkerClass;
    
    public FileType(String extension, String tokenMarkerClass)
    {
      this.extensions = new String[]{extension};
      this.tokenMarkerClass = tokenMarkerClass;
    }
    
    public FileType(String[] extensions, String tokenMarkerClass)
    {
      this.extensions = extensions;
      this.tokenMarkerClass = tokenMarkerClass;
    }
    
    public boolean isExtension(String ext)
    {
      for (int i = 0; i < extensions.length; ++i)
      {
        String extension = extensions[i];
        if (extension.equals(ext))
        {
          return true;
        }
      }
      return false;
    }
    
    public String[] getExtensions()
    {
      return extensions;
    }

    /**
     * Loads the class by name and creates it through its no-argument constructor on every call, so
     * each rendering gets a fresh marker. Any failure yields null, including a null class name or
     * a class that is not a TokenMarker.
     */
    TokenMarker createTokenMarker()
    {
      try
      {
        Class cls = Class.forName(tokenMarkerClass);
        Object obj = cls.newInstance();
        return (TokenMarker) obj;
      }
      catch (Exception ignore)
      {
        return null;
      }
    }
  }

}
