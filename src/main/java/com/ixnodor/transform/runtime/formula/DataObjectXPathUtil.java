/*
 * Builds an XPath-like string for a field id by walking data object metadata one level at a time.
 * An external object first contributes its shared name and picks its data, header or trailer part.
 * A normalized object contributes its own XML name. Each element or attribute level then adds a
 * node, and each section level descends into its nested metadata. XPathNodes joins the nodes,
 * marking attributes with "@" and adding "[n]" for positive indexes. The flag bits decide whether
 * to use the THROW_ERROR lookup, whether to write namespace-form names and whether to add the data
 * element.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldId;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObjectXPathUtil {
  /**
   * With flags 0, an unknown name ends the walk quietly, names are written in prefix form, and no
   * data node is added.
   */
  public static String fieldIdToXPath(DataObject uo, String fieldId) {
    return fieldIdToXPath(uo, fieldId, 0);
  }

  /**
   * The bits can be combined, for example THROW_ERROR | USE_NAMESPACE = 0xC.
   */
  private static final int THROW_ERROR = 0x4;
  private static final int USE_NAMESPACE = 0x8;
  private static final int DO_INCLUDE_DATA = 0x2;

  public static String fieldIdToXPath(DataObject uo, String fieldIdName, int flags) {
    FieldId fieldId = new FieldId(fieldIdName);
    List xPathComponents = new ArrayList();

    if (uo instanceof ExternalObject) {
      ExternalObject externalObject = (ExternalObject) uo;
      uo = getExternalObjectComponent(externalObject, fieldId);

      QName qNameShared = externalObject.getQNameShared();
      XPathNodes.XPathNodeInfo xpathFieldInfo = new XPathNodes.XPathNodeInfo(qNameShared, 0, false);
      xPathComponents.add(xpathFieldInfo);
      // The data part's name is added only when the object's shared name equals its metadata XML
      // name and DO_INCLUDE_DATA is set.
      if (!isXMLMessage(externalObject)) {
        if ((flags & DO_INCLUDE_DATA) != 0) {
          QName dataQName = uo.getXMLQName();
          xPathComponents.add(new XPathNodes.XPathNodeInfo(dataQName, 0, false));
        }
      }
    }
    else if (uo instanceof NormalizedObject) {
      NormalizedObject externalObject = (NormalizedObject) uo;
      QName qNameShared = externalObject.getXMLQName();
      XPathNodes.XPathNodeInfo xpathFieldInfo = new XPathNodes.XPathNodeInfo(qNameShared, 0, false);
      xPathComponents.add(xpathFieldInfo);

    }
    // uo may now be the chosen external part, so the walk starts from that part's metadata.
    DataObjectMetaInfo currentDataObjectMetaInfo = uo.getMetaInfo();
    int levels = fieldId.getFieldLevels();
    for (int i = 0; i < levels; i++) {
      String fieldNameAt = fieldId.getFieldNameAt(i);
  
      int index; 
      
      if ((flags & THROW_ERROR )!= 0) {
        index = currentDataObjectMetaInfo.getFieldIndex(fieldNameAt);
      }
      else {
        // Without THROW_ERROR, an unknown name gives -1, which the check below uses to stop.
        index = currentDataObjectMetaInfo.getFieldIndexIfExists(fieldNameAt);
      }
      // Stopping here returns the nodes collected so far as a partial path.
      if (index == -1)
        break;
      FieldMetaInfo fieldMetaInfo = currentDataObjectMetaInfo.getFieldMetaInfo(index);
      QName qNameShared = fieldMetaInfo.getQNameShared();
      XMLFieldType xmlTypeShared = fieldMetaInfo.getXMLTypeShared();
      int sectionIndex = fieldId.getFieldIndexAt(i);

      boolean section = fieldMetaInfo instanceof SectionMetaInfo;
      if ((xmlTypeShared == XMLFieldType.ELEMENT) || (xmlTypeShared == XMLFieldType.ATTRIBUTE)) {
        // XPath positions start at 1, so section index 0 becomes "[1]". Non-section fields get 0,
        // which getFullPath leaves out. Fields of other XML types add no node but still descend if
        // they are sections.
        int xpathIndex = section ? sectionIndex + 1 : 0;
        XPathNodes.XPathNodeInfo xpathFieldInfo = new XPathNodes.XPathNodeInfo(qNameShared, xpathIndex,
            xmlTypeShared == XMLFieldType.ATTRIBUTE);
        xPathComponents.add(xpathFieldInfo);
      }

      if (fieldMetaInfo instanceof SectionMetaInfo) {
        SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldMetaInfo;

        currentDataObjectMetaInfo = sectionMetaInfo.getDataObjectMetaInfo();
      }
      else {
        // Only a section may have components after it. An extra component after a plain field
        // either throws or returns an empty string.
        if (i < levels - 1) {
          if ((flags & THROW_ERROR) != 0)
            throw new TransformRuntimeException("Unexpected path component " + fieldId.getFieldNameAt(i + 1) + " in "
                + fieldIdName);
          else
            return "";
        }

      }
    } //for

    return new XPathNodes(xPathComponents).getFullPath('/', flags);
  }



  /**
   * A shared name that differs from the metadata XML name counts as an XML message, and then the
   * data node is skipped.
   */
  private static boolean isXMLMessage(ExternalObject externalObject) {
    return !externalObject.getQNameShared().equals(externalObject.getMetaInfo().getXMLQName());
  }

  /**
   * Checks the first name in the data, header and trailer in that order, and falls back to the
   * data when none of them defines it.
   */
  private static DataObject getExternalObjectComponent(ExternalObject externalObject, FieldId fieldId) {
    DataObject data = externalObject.getData();
    DataObject uo = data;
    String firstNameOfComponent = fieldId.getFieldNameAt(0);
    if (uo.getMetaInfo().getFieldMetaInfoOrNull(firstNameOfComponent) != null) {
      return uo;
    }
    else {
      uo = externalObject.getHeader();
      if (uo.getMetaInfo().getFieldMetaInfoOrNull(firstNameOfComponent) != null) {
        return uo;
      }
      else {
        uo = externalObject.getTrailer();
        if (uo.getMetaInfo().getFieldMetaInfoOrNull(firstNameOfComponent) != null) {
          return uo;
        }
        else {
          uo = data;
          return uo;
        }
      }
    }
  }

  public static class XPathNodes {

    public XPathNodes(List nodes) {
      this.nodes = nodes;
    }

    public String getFullPath(char split, int flags) {

      boolean useNameSpace = (flags & USE_NAMESPACE) != 0;
      StringBuffer toRet = new StringBuffer();
      for (Iterator itr = nodes.iterator(); itr.hasNext();) {
        XPathNodeInfo fieldNodeInfo = (XPathNodeInfo) itr.next();
        QName name = fieldNodeInfo.getName();
        // The separator goes only between nodes, never before the first.
        if (toRet.length() > 0) {
          toRet.append(split);		
        }
        if (fieldNodeInfo.attribute) {
          toRet.append("@");
        }
        String fullName;
        if (useNameSpace)
          fullName = name.toString();
        else
          fullName = StringUtils.isEmpty(name.getPrefix()) ? name.getLocalPart() : name.getPrefix() + ":"
              + name.getLocalPart();
        toRet.append(fullName);
        if (fieldNodeInfo.isIndexSpecified()) {
          toRet.append('[');
          toRet.append(fieldNodeInfo.getIndexValue());
          toRet.append(']');
        }
      }
      return toRet.toString();
    }

    private List nodes;

    public static class XPathNodeInfo {
      private QName name;
      private int indexValue;

      public XPathNodeInfo(QName name, int indexValue) {
        this(name, indexValue, false);
      }

      public XPathNodeInfo(QName name, int indexValue, boolean attribute) {
        this.name = name;
        this.indexValue = indexValue;
        this.attribute = attribute;
      }

      public boolean isIndexSpecified() {
        // An index of 0 or less means no "[n]" predicate.
        return indexValue > 0;
      }

      public int getIndexValue() {
        return indexValue;
      }

      public void setIndexValue(int index) {
        this.indexValue = index;
      }

      public QName getName() {
        return name;
      }

      boolean attribute;

      /**
       * Only the name and the index are compared, so the attribute flag does not affect equality.
       */
      public boolean equals(Object other) {
        if (other instanceof XPathNodeInfo) {
          XPathNodeInfo otherInfo = (XPathNodeInfo) other;
          if (name.equals(otherInfo.name) && (indexValue == otherInfo.indexValue))
            return true;
          else
            return false;
        }
        return false;
      }

    }
  }

}
