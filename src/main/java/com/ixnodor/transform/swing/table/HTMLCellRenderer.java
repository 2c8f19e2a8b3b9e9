/*
 * Defines how table cells render as HTML, and how images used in that HTML are gathered for
 * copying. A renderer builds a cell's HTML and adds a Resource to the caller's collection for each
 * icon it references. The HTML points at the Resource's relative path. Later, copyResource writes
 * each source image to that path under an output directory. HTMLRendererHelper holds the default
 * rendering: an optional img tag and the escaped value, with whitespace kept visible.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

public interface HTMLCellRenderer {

    public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources);

    /**
     * Pairs an image's source URL with the relative path where it is copied. Equality and hashCode
     * use only the source URL, so a set of resources keeps one entry per image, whatever the
     * destination.
     */
    public static class Resource {

        URL sourceURL;
        String relativePath;

        public Resource(URL sourceURL, String relativePath) {
            this.sourceURL = sourceURL;
            this.relativePath = relativePath;
        }

        public String getRelativeDestination() {
            return relativePath;
        }

        /**
         * Keeps only the last path segment, split on '/' or else on a backslash, and puts
         * relativeDir in front of it when relativeDir is not null. For example, getFile
         * "/app/images/folder.gif" with "images" gives "images/folder.gif".
         */
        public static Resource createResourceIn(URL sourceURL, String relativeDir) {
            String file = sourceURL.getFile();
            int lastIndex = file.lastIndexOf('/');

            if (lastIndex == -1) {
                lastIndex = file.lastIndexOf('\\');
            }
            if (lastIndex != -1) {
                file = file.substring(lastIndex + 1);
            }
            if (relativeDir != null) {
                file = relativeDir + "/" + file;
            }
            return new Resource(sourceURL, file);
        }

        /**
         * A ToolTipIcon is unwrapped first. Only an ImageIcon whose description parses as a URL
         * gives a result; any other case gives null, and a malformed description also prints a
         * stack trace.
         */
        public static URL getIconURL(Icon icon) {

            if (icon instanceof ToolTipIcon) {
                icon = ((ToolTipIcon) icon).getDelegate();
            }
            if (icon instanceof ImageIcon) {
                try {
                    ImageIcon iIcon = (ImageIcon) icon;
                    String desc = iIcon.getDescription();
                    if (desc == null) {
                        return null;
                    }
                    URL url = new URL(desc);
                    return url;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Works like getIconURL, but wraps the URL in a Resource placed under relativeDir.
         */
        public static Resource createIconResource(Icon icon, String relativeDir) {
            if (icon instanceof ToolTipIcon) {
                icon = ((ToolTipIcon) icon).getDelegate();
            }
            if (icon instanceof ImageIcon) {
                try {
                    ImageIcon iIcon = (ImageIcon) icon;
                    String desc = iIcon.getDescription();
                    if (desc == null) {
                        return null;
                    }
                    URL url = new URL(desc);

                    Resource resource = createResourceIn(url, relativeDir);
                    return resource;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        public void copyResource(String dir) throws IOException {
            // The destination is relativePath resolved under dir and made canonical, and its
            // parent directories are created before the copy.
            File file = new File(dir, relativePath).getCanonicalFile();
            FileUtil.mkdirs(file.getParentFile());
            InputStream is = sourceURL.openStream();
            OutputStream os = new FileOutputStream(file);
            IOUtil.copyStreams(is, os, true);
        }

        public int hashCode() {
            return sourceURL.hashCode();
        }

        public boolean equals(Object other) {
            if (other instanceof Resource) {
                Resource res = (Resource) other;
                return sourceURL.equals(res.sourceURL);
            }
            return false;
        }
    }

    class HTMLRendererHelper {
        /**
         * Builds the HTML for a cell: an optional pre block, an img tag when the icon gives a
         * resource, then the value. A null or empty value becomes &nbsp; so the cell is not left
         * empty. resources must be non-null whenever the icon resolves.
         */
        public static String renderAsHTML(Object value, Icon icon, boolean codeForm, Collection resources, boolean valueIsHTML) {
            StringBuffer toRet = new StringBuffer();
            if (codeForm) {
                toRet.append("<pre>");
            }
            if (icon != null ) {
                // Icon images are always placed under "images", so the img src is a relative path
                // such as "images/folder.gif".
                Resource resource = Resource.createIconResource(icon, "images");
                String imagesRef = null;
                if (resource != null) {
                    // The resource is added only when the icon resolves to a URL, and icons that
                    // do not resolve give no img tag.
                    resources.add(resource);
                    imagesRef = resource.getRelativeDestination();
                }
                if (imagesRef != null) {
                    toRet.append("<img src='").append(imagesRef).append("' alt=''>");
                }
            }
            if (value != null && value.toString().length() > 0) {
                if (valueIsHTML) {
                    toRet.append(value);
                } else {
                    toRet.append(decorateDefault(value));
                }
            } else {
                toRet.append("&nbsp;");
            }
            if (codeForm) {
                toRet.append("</pre>");
            }
            return toRet.toString();
        }

        /**
         * An Icon value is shown as an image only, and any other value is shown as escaped text.
         */
        public static String defaultRenderValue(Object value, Collection resources){
            if (value instanceof Icon) {
                return renderAsHTML(null, (Icon) value, false, resources, false);
            } else {
                return renderAsHTML(value, null, false, resources, false);
            }
        }

        /**
         * Escapes XML entities, then turns each line break into <br>, counting CRLF once, and each
         * tab into four &nbsp;. A leading space, or a space after a space or tab, becomes &nbsp;
         * so that runs of spaces survive HTML's collapsing of whitespace. For example, "a  b"
         * gives "a &nbsp;b".
         */
        private static String decorateDefault(Object columnValue) {
            if (columnValue == null) {
                return null;
            }
            columnValue = htmllize(columnValue);
            String tempValue = columnValue.toString();
            StringBuffer buffer = new StringBuffer();
            // Starting as true makes a leading space become &nbsp;.
            boolean lastWhiteSpace = true;
            for (int i = 0; i < tempValue.length(); i++) {

                char c = tempValue.charAt(i);
                if (c == '\r' || c == '\n') {
                    buffer.append("<br>");
                    if ((c == '\r') && (i < (tempValue.length() - 1)) && tempValue.charAt(i + 1) == '\n') {
                        i++;
                    }
                    continue;
                } else {
                    if (c == ' ') {
                        if (lastWhiteSpace) {
                            buffer.append("&nbsp;");
                            continue;
                        } else {
                            lastWhiteSpace = true;
                        }
                    } else {
                        if (c == '\t') {
                            buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                            lastWhiteSpace = true;
                            continue;
                        } else {
                            lastWhiteSpace = false;
                        }
                    }
                }
                // Reached only for a character that is not whitespace, and for a single space that
                // follows one.
                buffer.append(c);

            }
            return buffer.toString();
        }

        /**
         * Escapes XML entities in the value's string form, and returns null for null.
         */
        protected static Object htmllize(Object columnValue) {
            if (columnValue == null) {
                return null;
            }
            return XMLUtils.replaceXMLEntities(columnValue.toString(), false);
        }


    }
}
