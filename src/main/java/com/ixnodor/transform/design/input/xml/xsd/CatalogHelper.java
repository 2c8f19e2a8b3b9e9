/*
 * Builds XML entity resolvers backed by Apache XML Commons catalogs found in the xml/catalog
 * directory of the designer configuration. getCatalogManager lists the .cat and .xml files there
 * on every call and hands them to a new CatalogManager, which the create methods wrap in a
 * CatalogResolver. The cached variant, shared through getCachedEntityResolver, falls back to
 * fetching an unresolved system ID from its URL. It then saves the bytes under the catalog
 * directory and adds a system entry to loaded-catalog.xml, so resolvers built afterwards find the
 * local copy.
 */
package com.ixnodor.transform.design.input.xml.xsd;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CatalogHelper   
{
    /**
     * Overwritten by every getCatalogManager call, so it holds the most recently built manager.
     */
    static CatalogManager manager;
    public CatalogHelper()
    {
    }
    public static CatalogManager getCatalogManager()
    {
        manager = new CatalogManager();
        // A missing CatalogManager properties file does not cause a failure.
        manager.setIgnoreMissingProperties(true);
        manager.setCatalogFiles(getCatalogFiles());
        return manager;
    }
    public static CatalogResolver createResolver()
    {
        // Builds the same kind of resolver as createEntityResolver, typed as CatalogResolver
        // rather than EntityResolver.
        CatalogResolver catalogResolver = new CatalogResolver(getCatalogManager());
        return catalogResolver; 
    }
    public static EntityResolver createEntityResolver()
    {
        CatalogResolver catalogResolver = new CatalogResolver(getCatalogManager());
        return catalogResolver; 
    }
    static EntityResolver cachedEntityResolver;
    
    /**
     * Builds the resolver lazily and shares it afterwards; synchronized so that concurrent first
     * calls create only one instance.
     */
    public static synchronized EntityResolver getCachedEntityResolver(){
        if(cachedEntityResolver == null){
            cachedEntityResolver = createCachedEntityResolver();
        }
        return cachedEntityResolver;
    }
    
    public static EntityResolver createCachedEntityResolver()
    {
        final URLEntityResolver urlEntityResolver = new URLEntityResolver();
        CatalogResolver catalogResolver = new CatalogResolver(getCatalogManager())
        {
             public InputSource resolveEntity(String publicId, String systemId)
             {
               // The catalog is consulted first; null means no catalog entry matched.
               InputSource inputSource =  super.resolveEntity(publicId, systemId);
               if(inputSource == null){
                   try {
                       // not in the catalog: fetch it and store it in the local catalog
                       InputSource urlInputSource = urlEntityResolver.resolveEntity(publicId, systemId);
                       urlInputSource = cacheEntry(urlInputSource);
                       return urlInputSource;
                   } catch (SAXException e) {
                       // On failure the null from the catalog is returned, and under SAX rules a
                       // null result makes the parser open the system ID itself.
                       e.printStackTrace();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
                return inputSource;
             }

            private InputSource cacheEntry(InputSource inputSource)
            {                 
                // A failed URL fetch arrives here as null and is passed straight through.
                if(inputSource == null){
                    return null;
                }
                try {
                    File catalogDir = new File(HomeUtils.getConfig("designer"), "xml/catalog");
                    InputStream byteStream  = inputSource.getByteStream() ;
                    String publicId = inputSource.getPublicId();
                    String systemId = inputSource.getSystemId();
                    // The system ID must parse as an absolute URL; its path part becomes a path
                    // relative to the catalog directory, so a URL path of /schemas/a.xsd is saved
                    // as schemas/a.xsd.
                    URL url = new URL(systemId);
                    String fileName = url.getFile(); 
                    if(fileName.startsWith("/")){
                        fileName = fileName.substring(1);
                    }
                    File file = new File(catalogDir,fileName);
                    // A path whose canonical form falls outside the catalog directory (for
                    // example, one using ..) is not written, and the fetched source is returned
                    // unchanged.
                    if(!isWithinDirectory(catalogDir, file)){
                        return inputSource;
                    }
                    file.getParentFile().mkdirs();
                    // Reading the byte stream consumes it, so the stream is replaced below by a
                    // new InputSource over the same bytes.
                    byte[] bytes = IOUtil.readStream(byteStream);
                    IOUtil.write(file,bytes);
                    InputSource newInputSource = new InputSource(systemId);
                    newInputSource.setByteStream(
                            new ByteArrayInputStream(bytes));
                    newInputSource.setPublicId(publicId);
                    // loaded-catalog.xml must already exist and contain a closing </catalog> tag,
                    // because the new entry is inserted just before that tag.
                    String loadedCatalogPath =  new File(catalogDir,"loaded-catalog.xml").getAbsolutePath();
                    String loadedCat = IOUtil.readFileAsString(loadedCatalogPath);
                  
                    // uri holds the relative file name, which a catalog resolves against its own
                    // location, so the entry points at the saved copy.
                    String catEntry = 
                            new StringBuffer("    <system systemId=\"")
                            .append(systemId).append("\"")
                            .append(" publicId=\"")
                            .append(publicId).append("\"")                            
                            .append(" uri=\"")
                            .append(fileName).append("\"/>\n") //Note: fileName is the relative path
                            .toString();          
                    int index = loadedCat.indexOf("</catalog>");
                    loadedCat = loadedCat.substring(0,index) + 
                            catEntry + loadedCat.substring(index);  
                    IOUtil.write(loadedCatalogPath,loadedCat);
                    return newInputSource;
                } catch (MalformedURLException e) {
                    // On failure the error goes to standard error and the fetched source is
                    // returned without being cached.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return inputSource;
            }

            private boolean isWithinDirectory(File dir, File file) throws IOException
            {
                // The separator is appended so that a sibling directory such as catalog2 does not
                // pass a prefix test against catalog.
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            }
        };      
        return catalogResolver; 
    }
    /**
     * Reads the whole resource into memory, so the returned InputSource does not depend on the
     * open connection.
     */
    static class URLEntityResolver  implements EntityResolver{
        protected static Log log = LogFactory.getLog(URLEntityResolver.class);
        
        public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException
        {
            // A null or empty system ID yields null.
            if(StringUtils.isNotEmpty(systemId)){ 
                try {
                    URL url= new URL(systemId);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = urlConnection.getInputStream();
                    byte[] bytes = IOUtil.readStream(is);
                    InputSource inputSource = new InputSource(systemId);
                    inputSource.setPublicId(publicId);
                    inputSource.setByteStream( new ByteArrayInputStream(bytes));
                    return inputSource; 
                } catch (IOException e) {
                    // An I/O failure is logged and reported as null rather than thrown.
                    log.error(e.getMessage(),e);
                    return null;
                }
            }else{
                return null;
            }
        }
        
    }
    /**
     * Returns the absolute paths of the catalog files, separated by semicolons, for
     * CatalogManager.setCatalogFiles.
     */
    private static String getCatalogFiles()
    {
        File catalogDir = new File(HomeUtils.getConfig("designer"), "xml/catalog");
        String[] files = catalogDir.list(new FilenameFilter(){
            public boolean accept(File dir, String name) {
                if(name.endsWith(".cat")){
                    return true;
                }
                if(name.endsWith(".xml")){
                    return true;
                }                
                return false;
            }
        });
        String cats = "";
        // If the directory does not exist, list returns null and no catalog files are configured.
        if(files == null) return cats;
        for (int i = 0; i < files.length; i++) {
            String file = files[i];
            String catFile =  new File(catalogDir,file).getAbsolutePath();
            
            if(cats != null){
                cats  = cats + ";";
                cats = cats+catFile;
            }else{
                cats = catFile;
            }
        }
        return cats;
    }
}
