/*
 * Holds one script add-in entry and runs it. run resolves the script path and picks a language
 * from the file extension. It then wraps the Cartridge perspective's designer in a
 * VolanteComposerImpl and calls the script's run function with the active cartridge, that composer
 * and the application.
 */
package com.ixnodor.transform.design.script;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.VolanteComposerImpl;
import com.ixnodor.transform.design.ui.CartridgePerspective;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.UIUtils;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;

class ScriptInfo {
    String name;
    String scriptFileName;
    String menuName;
    boolean contextMenu;
    String description;

    ScriptInfo(String name, String scriptFileName, String menuName, boolean contextMenu) {
        this.name = name;
        this.scriptFileName = scriptFileName;
        this.menuName = menuName;
        this.contextMenu = contextMenu;
    }

    public String getName() {
        return name;
    }

    public String getScriptFileName() {
        return scriptFileName;
    }

    public String getMenuName() {
        return menuName;
    }

    public boolean isContextMenu() {
        return contextMenu;
    }

    public String getDescription() {
        return description;
    }

    public void run(IApplication app, Cartridge activeCartridge) throws Exception {
        // A relative name is resolved against the designer configuration's addin directory and
        // written back to the field, so later runs see an absolute path and skip this step.
        if (!new File(scriptFileName).isAbsolute()) {
            String homeDir = HomeUtils.getConfig("designer");
            File addinDir = new File(homeDir, "addin");
            String addinDirPath = addinDir.getAbsolutePath();
            scriptFileName = new File(addinDirPath, scriptFileName).getAbsolutePath();
        }
        String scriptType = guessScriptType(scriptFileName);
        VolanteComposerImpl volanteComposer = new VolanteComposerImpl(getCartridgeDesigner(app), app);
        try {
            // The script text is read from the file on every run, so edits take effect without
            // reloading the add-in.
            UIUtils.invokeScript(this.getClass().getClassLoader(), scriptType, IOUtil.readFileAsString(scriptFileName),
                    "run", new Object[]{activeCartridge, volanteComposer, app});
        } catch (Exception e) {
            // The error dialog is shown and the exception is still rethrown, so the caller also
            // sees the failure.
            DetailMessagePane.showDetailErrorMessage(app.getMainWindow().getFrameWindow(), "Script Error", e);
            throw e;
        }
    }

    public static String guessScriptType(String scriptFileName) {
        // Any extension other than js or bsh, compared case-insensitively, falls back to
        // JavaScript; for example report.BSH gives bsh and report.txt gives JavaScript.
        String scriptType = "JavaScript";
        String extension = IOUtil.getExtension(scriptFileName);
        if (extension.equalsIgnoreCase("js")) scriptType = "JavaScript";
        else if (extension.equalsIgnoreCase("bsh")) scriptType = "bsh";
        return scriptType;
    }

    static CartridgeDesigner getCartridgeDesigner(IApplication app) throws Exception {
        // The perspective registered as Cartridge must be a CartridgePerspective, otherwise the
        // cast fails.
        CartridgePerspective perspective = (CartridgePerspective) app.getPerspective("Cartridge");
        CartridgeDesigner designer = perspective.getCartridgeDesigner();
        return designer;
    }
}
