package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CartridgeInfo holds some information related to the cartridge, such as the
 * file name, the file format and the files generated for each platform.
 */
public class CartridgeInfo implements PropertyCollection, Serializable, GenerationInfo
{
    /**
     * These instance overloads ignore this object's own data and read the CartridgeInfo of the
     * entity passed in. The entity must be a Cartridge, or the cast throws ClassCastException.
     */
    public ModuleInfo[] getAllGeneratedAssemblies( String platform, TopLevelEntity car)
    {
        return getAllGeneratedAssemblies( platform, (Cartridge)car);
    }
    
    public ModuleInfo[] getAllGeneratedAssemblies( String platform, String type, TopLevelEntity car)
    {
        return getAllGeneratedAssemblies( platform,type, (Cartridge)car);
    }
    
    public static ModuleInfo[] getAllGeneratedAssemblies( String platform, Cartridge car)
    {
        return getAllGeneratedAssemblies( platform, (ICartridge)car);
    }
    
    public static ModuleInfo[] getAllGeneratedAssemblies( String platform, String type, Cartridge car)
    {
        return getAllGeneratedAssemblies( platform,type, (ICartridge)car);
    }
    
    /**
     * Collects this cartridge's "assembly" entries first, then those of every directly referenced
     * cartridge, recursively. The set drops repeats by ModuleInfo equality, so an assembly reached
     * through two references appears once. The recursion assumes the references form no cycle.
     */
    public static ModuleInfo[] getAllGeneratedAssemblies( String platform, ICartridge car)
    {
        CartridgeInfo cartridgeInfo = car.getCartridgeInfo();
        Set allAssemblies = new SequencedHashSet();
        allAssemblies.addAll(Arrays.asList(cartridgeInfo
                .getGeneratedAssemblies(platform)));
        ModuleInfo[] referencedAssemblies = getReferencedAssemblies(platform,
                car);
        allAssemblies.addAll(Arrays.asList(referencedAssemblies));

        return (ModuleInfo[]) allAssemblies.toArray(new ModuleInfo[allAssemblies
                .size()]);
    }
    
    /**
     * Only the type "assembly" is collected. Any other type, including null, gives an empty array.
     */
    public static ModuleInfo[] getAllGeneratedAssemblies( String platform, String type, ICartridge car)
    {
        if ("assembly".equals(type)){
            return getAllGeneratedAssemblies( platform, car);
        }
        else 
            return new ModuleInfo[0];
   }

    static class CartridgeProtectionInfo
    {
        char[] password;
        boolean protectionEnabled;
        boolean encrypt;
        int protectionType;
    }

    private CartridgeProtectionInfo cartridgeProtectionInfo;

    CartridgeProtectionInfo getProtectionInfo()
    {
        return this.cartridgeProtectionInfo;
    }
    
    public static ModuleInfo[] getReferencedAssemblies( String platform, Cartridge car)
    {
        return getReferencedAssemblies( platform, (ICartridge) car );
    }
    
    /**
     * Each direct reference adds its own assemblies plus those of its own references. The result
     * therefore covers the whole reference tree, not just one level.
     */
    public static ModuleInfo[] getReferencedAssemblies( String platform, ICartridge car)
    {
        Set allAssemblies = new SequencedHashSet();
        ICartridge[] referenceList = car.getDirectReferencedICartridges();

        for (int i = 0; i < referenceList.length; i++)
        {
            ICartridge refCat = referenceList[i];
            ModuleInfo[] generatedAssemblies = getAllGeneratedAssemblies(
                    platform, refCat);
            allAssemblies.addAll(Arrays.asList(generatedAssemblies));
        }

        return (ModuleInfo[]) allAssemblies.toArray(new ModuleInfo[allAssemblies
                .size()]);
    }

    

    // ///////////////////////////////////////////////////////////////

    /**
     * Sets the suggested file name for cartridge. The generated files are
     * cleared when the name changes.
     */
    public void setCartridgeFileName(String cartridgeFileName)
    {
        // A null previous name counts as a change, so the first assignment also clears generated
        // files. Setting the same name again keeps them.
        if (this.cartridgeFileName == null || !this.cartridgeFileName.equals(cartridgeFileName))
        {
            clearGeneratedFiles();
        }
        this.cartridgeFileName = cartridgeFileName;
    }

    /**
     * Returns the suggested file name for the cartridge.
     */
    public String getCartridgeFileName()
    {
        return cartridgeFileName;
    }
    
    /**
     * Returns the suggested file format for the cartridge.
     */
    public String getCartridgeFileFormat()
    {
        return cartridgeFileFormat;
    }
   
    

    public void setCartridgeFileFormat(String cartridgeFileFormat)
    {
        this.cartridgeFileFormat = cartridgeFileFormat;
    }

    /**
     * Map containing assemblies generated by the code generator. Map <br/>
     * PLATFORM -> Map <br/>
     * TYPE -> List<ModuleInfo>
     */
    public Map getGeneratedFiles()
    {
        // The map can be replaced with null through setGeneratedFiles, so it is recreated on
        // demand here.
        if (generatedFiles == null)
        {
            generatedFiles = new SequencedHashMap();
        }
        return generatedFiles;
    }

    public void setGeneratedFiles(Map generatedFiles)
    {
        this.generatedFiles = generatedFiles;
    }

    /**
     * For a missing type this returns a new list that is not stored in the map. Adding to it or
     * clearing it leaves the map unchanged. The per-platform map is still created and stored as a
     * side effect.
     */
    private List getGeneratedFiles0(String codeGenName, String type)
    {

        Map codeGenFiles = getGeneratedFiles(codeGenName);
        List codeGenTypeFiles = (List)codeGenFiles.get(type);
        if (codeGenTypeFiles == null)
        {
            codeGenTypeFiles = new ArrayList();
        }

        return codeGenTypeFiles;
    }
    
    public ModuleInfo[] getGeneratedFiles( String codeGenName, String type)
    {
        List codeGenTypeFiles = getGeneratedFiles0(codeGenName, type);

        return getAsModuleInfoArray(codeGenTypeFiles);
    }

    private ModuleInfo[] getAsModuleInfoArray(List codeGenTypeFiles)
    {
        List toRet = new ArrayList();
        for (int i = 0; i < codeGenTypeFiles.size(); i++)
        {
            Object o = codeGenTypeFiles.get(i);
            // Entries that are not ModuleInfo are skipped, because the whole map can be replaced
            // through setGeneratedFiles.
            if (o instanceof ModuleInfo)
                toRet.add(o);
        }
        return (ModuleInfo[]) toRet.toArray(new ModuleInfo[toRet.size()]);
    }
    
    public Set getAllDependencyNamesByCategory(TopLevelEntity cart, String cgName, String categoryName)
    {
        return getAllDependencyNamesByCategory((Cartridge)cart, cgName, categoryName);
    }

    public static Set getAllDependencyNamesByCategory(Cartridge cart, String cgName, String categoryName)
    {
        return getAllDependencyNamesByCategory( (ICartridge)cart,  cgName,  categoryName);
    }

    /**
     * Names come from ModuleInfo.toStringArray, and the set keeps one copy of each name.
     */
    public static Set getAllDependencyNamesByCategory(ICartridge cart, String cgName, String categoryName)
    {
        Set allLibraries = new SequencedHashSet();
        allLibraries.addAll(Arrays.asList( ModuleInfo.toStringArray(getAllDependenciesByCategory(cart, cgName, categoryName))));
        return allLibraries;
    }
    
    public ModuleInfo[] getAllDependenciesByCategory(TopLevelEntity entity, String cgName, String categoryName)
    {
        return getAllDependenciesByCategory((Cartridge)entity, cgName, categoryName);
    }

    public static ModuleInfo[] getAllDependenciesByCategory(Cartridge cart, String cgName, String categoryName)
    {
        return getAllDependenciesByCategory( (ICartridge)cart,  cgName,  categoryName);
    }

    /**
     * Unlike assembly collection, this does not recurse. It takes this cartridge's files for the
     * category plus those of each cartridge in getReferencedICartridges, one level only.
     */
    public static ModuleInfo[] getAllDependenciesByCategory(ICartridge cart, String cgName, String categoryName)
    {
        CartridgeInfo cartridgeInfo = cart.getCartridgeInfo();
        Set allLibraries = new SequencedHashSet();

        ModuleInfo[] dependentJars = cartridgeInfo.getGeneratedFiles(cgName,
                categoryName);
        allLibraries.addAll(Arrays.asList(dependentJars));

        ICartridge[] referencedCartridges = cart.getReferencedICartridges();

        for (int i = 0; i < referencedCartridges.length; i++)
        {
            ICartridge referencedCartridge = referencedCartridges[i];
            ModuleInfo[] subdependentJars = referencedCartridge
                    .getCartridgeInfo().getGeneratedFiles(cgName, categoryName);

            allLibraries.addAll(Arrays.asList(subdependentJars));
        }

        return (ModuleInfo[]) allLibraries.toArray(new ModuleInfo[allLibraries
                .size()]);
    }

    /**
     * Even a read creates and stores an empty map for an unknown platform, so lookups add keys to
     * the outer map.
     */
    private Map getGeneratedFiles(String platform)
    {
        Map files = getGeneratedFiles();
        Map codeGenFiles = (Map)files.get(platform);
        if (codeGenFiles == null)
        {
            codeGenFiles = new SequencedHashMap();
            files.put(platform, codeGenFiles);
        }
        return codeGenFiles;
    }

    public void clearGeneratedFiles(String platform)
    {
        // This only empties the platform's map; the platform key itself stays.
        getGeneratedFiles(platform).clear();
    }

    public void clearGeneratedFiles()
    {
        getGeneratedFiles().clear();
    }

    public ModuleInfo[] getGeneratedAssemblies(String platform)
    {
        return getGeneratedFiles(platform, "assembly");
    }
    
    public ModuleInfo[] getGeneratedAuxiliaryAssemblies(String platform)
    {
        return getGeneratedFiles(platform, "auxiliary-assembly");
    }

    public void addGeneratedAssembly( String platform, ModuleInfo module)
    {
        addGeneratedFile( platform, "assembly", module);
    }
    
    public void addGeneratedAuxiliaryAssembly( String platform, ModuleInfo module)
    {
        addGeneratedFile( platform, "auxiliary-assembly", module);
    }
    
    public void addGeneratedAssemblies( String platform, ModuleInfo[] modules)
    {
        addGeneratedFiles( platform, "assembly", modules);
    }
    
    public void addGeneratedAssemblies( String platform, String type, ModuleInfo[] modules)
    {
        addGeneratedFiles( platform, type, modules);
    }
    
    /**
     * Clears the generated assemblies and test assemblies of the given platform.
     *
     * @param platform - the code generation name
     */
    public void clearGeneratedAssemblies(String platform)
    {
        // If a type has no list yet, clearing it is a no-op, because the list returned for it is
        // detached.
        List generatedAssemblies = getGeneratedFiles0(platform,
                ("assembly"));
        generatedAssemblies.clear();

        List testGeneratedAssemblies = getGeneratedFiles0(platform,
                ("test-assembly"));
        testGeneratedAssemblies.clear();
    }

    public void addGeneratedFiles( String platform, String type, ModuleInfo[] modules)
    {
        for (int i = 0; i < modules.length; i++)
        {
            ModuleInfo module = modules[i];
            addGeneratedFile( platform, type, module);
        }
    }
    
    /**
     * The type list is created on the first add. Adding the same module twice stores it twice
     * here, although the collecting methods above drop repeats.
     */
    public void addGeneratedFile( String platform, String type, ModuleInfo module)
    {
        Map codeGenFiles = getGeneratedFiles(platform);
        List codeGenTypeFiles = (List)codeGenFiles.get(type);
        if (codeGenTypeFiles == null)
        {
            codeGenTypeFiles = new ArrayList();
            codeGenFiles.put(type, codeGenTypeFiles);
        }
        codeGenTypeFiles.add(module);
    }

    public Map getAsProperties()
    {
        Map props = new HashMap();
        props.put( CARTRIDGEFILENAME, cartridgeFileName);
        props.put( GENERATED_FILES, generatedFiles);
        return props;
    }

    public void setAsProperties(Map props)
    {
        cartridgeFileName = (String)props.get( CARTRIDGEFILENAME);
        generatedFiles = (Map)props.get( GENERATED_FILES);
        if (generatedFiles == null)
            generatedFiles = new SequencedHashMap();
    }

    public static final String GENERATED_FILES = "GeneratedFiles";
    public static final String CARTRIDGEFILENAME = "cartridgefilename";
    private String cartridgeFileName;
    /**
     * Stays "xml" until setCartridgeFileFormat is called. Changing the format does not clear
     * generated files.
     */
    private String cartridgeFileFormat = "xml";

    /**
     * Map containing assemblies generated by the code generator.
     * Map <br/> PLATFORM -> Map <br/> TYPE -> List<ModuleInfo>
     */
    Map generatedFiles = new SequencedHashMap();

    /**
     * Keyed by name. getSourceFiles returns null for a name that was never set.
     */
    Map sourceFiles = new HashMap();

    public void setSourceFiles(String name, Map generatedFiles)
    {
        sourceFiles.put(name, generatedFiles);
    }

    public Map getSourceFiles(String name)
    {
        return (Map)sourceFiles.get(name);
    }

  

    /**
     * Gets symbolic name for the given cartridge.
     * <CartridgeName> will be the name of the cartridge converted to an identifier.
     * The symbolic name of the cartridge will be in the format com.volantetech.cartridge.<CartridgeName>
     * 
     * @param car
     *            cartridge whose symbolic name should be retrieved.
     * @return String indicating symbolic name of the cartridge.
     */
    public static String getSymbolicName(Cartridge car)
    {
        return getSymbolicName(car.getCartridgeName());
    }

    /**
     * Gets symbolic name for the given cartridge name.
     * If the cartridge name is <CartridgeName>, then the symbolic name of the cartridge will be in the format
     * com.volantetech.cartridge.<CartridgeName>
     * @param carName
     *            name of the cartridge whose symbolic name should be retrieved.
     * @return String indicating symbolic name of the cartridge.
     */
    public static String getSymbolicName(String carName)
    {
        String s = StringUtils.toIdentifier(carName,true);
        return "com.volantetech.cartridge." + s;
    }
    
    /**
     * Gets artifact id for the given cartridge.
     * <CartridgeName> will be the name of the cartridge converted to an identifier.
     * The artifact id of the cartridge will be in the format cartridge-<CartridgeName>
     * 
     * @param car
     *            cartridge whose artifact id should be retrieved.
     * @return String indicating artifact id of the cartridge.
     */
    public static String getArtifactId(Cartridge car)
    {
        return getArtifactId(car.getCartridgeName());
    }

    /**
     * Gets artifact id for the given cartridge.
     * <CartridgeName> will be the name of the cartridge converted to an identifier.
     * The artifact id of the cartridge will be in the format cartridge-<CartridgeName>
     * 
     * @param car
     *            cartridge whose artifact id should be retrieved.
     * @return String indicating artifact id of the cartridge.
     */
    public static String getArtifactId(CartridgeMetaData car)
    {
        return getArtifactId(car.getName());
    }

    /**
     * Gets artifact id for the given cartridge name.
     * If the cartridge name is <CartridgeName>, then the artifact id of the cartridge will be in the format
     * cartridge-<CartridgeName>
     * @param carName
     *            name of the cartridge whose artifact id should be retrieved.
     * @return String indicating artifact id of the cartridge.
     */
    public static String getArtifactId(String carName)
    {
        String s = StringUtils.toIdentifier(carName,true);
        return "cartridge-" + s;
    }
    
    
    /**
     * Gets the Volante cartridge group id
     * @return the group id used for cartridges
     */
    public static String getVolanteGroupId() {
        return "com.volantetech.volante.cartridge";
    }
    
    private static final long serialVersionUID = 4526558438229709638L;
}
