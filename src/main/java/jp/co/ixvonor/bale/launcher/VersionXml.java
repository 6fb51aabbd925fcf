/*
 * Keeps a small XML file in a base directory that records a version code and a completed flag as
 * attributes of its root element. create loads the file; if it is absent or unreadable, create
 * writes a fresh one with versionCode 1 and completed false, and returns null if that also fails.
 * Setters change only the in-memory DOM, so save must be called to persist them. Getters delete
 * the file and throw when their attribute is missing.
 */
package jp.co.ixvonor.bale.launcher;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.ixvonor.bale.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class VersionXml {
  private final File file_;
  private final Document document_;
  private final Element root_;

  private VersionXml(File file, Document document, Element root) {
    file_ = file;
    document_ = document;
    root_ = root;
  }
  
  public static VersionXml create(String base) {
    File file = new File(base + "/" + fileName_);
    if (file.exists()) {
      try {
        Document document
          = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = document.getDocumentElement();
        return new VersionXml(file, document, root);
      } catch (Exception e) {
        // A file that fails to parse is deleted, and control falls through to the recreate path
        // below.
        file.delete();
        Log.print(e);
        Log.print("faild to read " + fileName_ + ", try to recreate");
      }
    }
    try {
      Document document
        = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement("resources");
      document.appendChild(root);
      root.setAttribute("versionCode", "1");
      root.setAttribute("completed", "false");
      Transformer t = TransformerFactory.newInstance().newTransformer();
      file.createNewFile();
      t.transform(new DOMSource(document), new StreamResult(file));
      return new VersionXml(file, document, root);
    } catch (Exception e) {
      if (file.exists()) {
        file.delete();
      }
      Log.print(e);
      Log.print("faild to create " + fileName_);
      // Callers must handle null, since both reading and recreating the file failed.
      return null;
    }
  }
  
  public void completed(boolean value) {
    root_.setAttribute("completed", String.valueOf(value));
  }
  
  public boolean completed() {
    String doneStr = root_.getAttribute("completed");
    // getAttribute returns an empty string for a missing attribute, so empty means an unexpected
    // format; deleting the file lets the next create rebuild the defaults.
    if (doneStr.isEmpty()) {
      file_.delete();
      throw new RuntimeException("unknown format");
    }
    // Boolean.valueOf gives true only for "true", ignoring case; any other text gives false.
    return Boolean.valueOf(doneStr);
  }
  
  public void save() {
    try {
      TransformerFactory.newInstance().newTransformer().transform(
        new DOMSource(document_),
        new StreamResult(file_)
      );
    } catch (Exception e) {
      // On a failed write, the possibly partial file is deleted so the next create starts over.
      file_.delete();
      Log.print(e);
      throw new RuntimeException("faild to save " + fileName_);
    }
  }
  
  public int versionCode() {
    String doneStr = root_.getAttribute("versionCode");
    if (doneStr.isEmpty()) {
      file_.delete();
      throw new RuntimeException("unknown format");
    }
    // Non-numeric text throws NumberFormatException here without deleting the file.
    return Integer.valueOf(doneStr);
  }
  
  public void versionCode(int value) {
    root_.setAttribute("versionCode", String.valueOf(value));
  }
  
  private static final String fileName_ = "version.xml";
}
