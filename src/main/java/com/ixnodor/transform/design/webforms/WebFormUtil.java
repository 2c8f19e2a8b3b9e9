/*
 * Copies the script files of a web form's custom components into a preview directory. For each
 * component, properties prepared from the enclosing Cartridge are substituted into every script
 * file's base directory and file name. An empty file name copies the whole base folder into a
 * subfolder of the same name. Otherwise the single file is copied, keeping its relative path under
 * the preview directory.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class WebFormUtil {
    
    /**
     * Turns the designer into its UI element and copies the same way.
     */
    public static void copyComponentScriptFiles(WebFormDesigner webFormDesigner, String previewFileDirectory) {
        copyComponentScriptFiles(webFormDesigner.getWebFormUIDesignElement(), previewFileDirectory);
    }
    
    public static void copyComponentScriptFiles(WebFormUIDesignElement webFormUIDesignElement, String previewFileDirectory) {
        WebFormOptions webFormOptions = webFormUIDesignElement.getWebFormOptions();
        CustomComponentManager componentManager =  webFormOptions.getCustomComponentManager();
        List list = componentManager.getCustomComponents();
        for(int i=0; i < list.size(); i++) {
            CustomComponent customComponent =  (CustomComponent) list.get(i);
            List scriptFiles = customComponent.getScriptFiles();
            // The properties come from the nearest Cartridge ancestor, so the substituted paths
            // depend on where the form sits in the design tree.
            Map props = ComposerCoreUtils.prepareProperties(getThisCartridge(webFormUIDesignElement));
				for (int j = 0; j < scriptFiles.size(); j++) {
					ExternalScriptFile externalScriptFile = (ExternalScriptFile) scriptFiles
							.get(j);

					String baseDir = externalScriptFile.getBaseDirectory();
					baseDir = StringUtils.replacePropertyInString(baseDir,
							props);
					String fileName = externalScriptFile.getFileName();
					fileName = StringUtils.replacePropertyInString(fileName,
							props);

					// With base "scripts/lib" and no file name, the whole folder goes to
					// "<preview>/lib".
					if (StringUtils.isEmpty(fileName)) {
						// Copy complete folder
						File srcFolder = new File(baseDir);
						File destDir = new File(previewFileDirectory, srcFolder
								.getName());
						// mkdir creates only the last directory level.
						destDir.mkdir();
						IOUtil.copyFiles(srcFolder, destDir, true);
					} else {
						// Copy file from source folder
						String srcFile = new File(baseDir, fileName)
								.getAbsolutePath();
						// A file name "js/x.js" gives the output folder "<preview>/js", created
						// with its parents, so the subpath is kept.
						File outputFolder = new File(previewFileDirectory,
								fileName);
						outputFolder = outputFolder.getParentFile();
						FileUtil.mkdirs(outputFolder);
						IOUtil.copyFileToDir(srcFile, outputFolder
								.getAbsolutePath());
					}
				}
        }
    }
    
    /**
     * Searches up the design tree for the nearest element of type Cartridge.
     */
    private static Cartridge getThisCartridge(WebFormUIDesignElement webFormUIDesignElement) {
        Cartridge cartridge = (Cartridge) webFormUIDesignElement.getAncestorElement(Cartridge.class);
        return cartridge;
    }
}
